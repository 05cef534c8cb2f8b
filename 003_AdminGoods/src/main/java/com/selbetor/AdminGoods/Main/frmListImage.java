package com.selbetor.AdminGoods.Main;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/** Изображение товара (typ=1), кнопки группы кафе (typ=0) или промоакции (typ=2)
 */
public class frmListImage implements KeyListener {
	String[] columnNames = { "Ном.", "Наименование", "Изображение" };
	Object[][] data = {  };

	private DefaultTableModel model = frmImages.imageModel(data, columnNames, 2);
	private JTable jTable = new JTable(model);
	private JScrollPane JScroll;
	private JLabel jLCur = new JLabel("Текущее изображение:");
	private JLabel jLView = new JLabel("", SwingConstants.CENTER);
	private JLabel jLTitle = new JLabel(" ");
	private JButton jBSet = new JButton("Назначить"),
					jBDel = new JButton("Убрать"),
					jBClose = new JButton("Закрыть");

	public ConnectDB conn = null;
	private ResultSet rs = null;
	public LogWriter log;
	private JDialog dlg;
	private int typ;
	private String id;
	private String table;
	private String field;
	private boolean bHasImage = false;

	@Override
	public void keyPressed(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
			dlg.dispose();
	}

	@Override
	public void keyReleased(KeyEvent e) { }

	@Override
	public void keyTyped(KeyEvent e) { }

	public frmListImage(frmLogo l, Window p, int typ, String id) {
		String title;
		switch (typ) {
			case 0:
				title = "Изображение кнопки группы кафе";
				table = "gd_cafe_keys_img";
				field = "id";
				break;
			case 1:
				title = "Изображение товара " + id;
				table = "gd_list_img";
				field = "id_list";
				break;
			case 2:
				title = "Изображение промоакции " + id;
				table = "sd_discount_img";
				field = "id";
				break;
			default:
				JOptionPane.showMessageDialog(null, "Неизвестный тип объекта.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				return;
		}
		this.typ = typ;
		this.id = id;
		conn = l.conn;
		log = l.log;

		dlg = new JDialog(p, title, Dialog.ModalityType.DOCUMENT_MODAL);
		dlg.setResizable(false);
		frmImages.setWindow(dlg, p, this);

		// Назначение выбранного изображения
		jBSet.setBounds(new Rectangle(270, 400, 110, 25));
		jBSet.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null, "Не выбрано изображение из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				changeImage("SELECT * FROM gf_do_images_link("+frmListImage.this.typ+", '"+
						frmListImage.this.id.replace("'", "''")+"', "+model.getValueAt(jTable.getSelectedRow(), 0)+")");
			}
		});
		jBSet.addKeyListener(this);

		// Снятие текущего изображения
		jBDel.setBounds(new Rectangle(10, 400, 110, 25));
		jBDel.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!bHasImage) {
					JOptionPane.showMessageDialog(null, "Изображение не назначено.", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (JOptionPane.showConfirmDialog(null, "Убрать изображение '"+jLTitle.getText()+"' ?", "Подтверждение",
						JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
					return;
				changeImage("SELECT * FROM gf_do_images_unlink("+frmListImage.this.typ+", '"+
						frmListImage.this.id.replace("'", "''")+"')");
			}
		});
		jBDel.addKeyListener(this);

		jBClose.setBounds(new Rectangle(635, 400, 110, 25));
		jBClose.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dlg.dispose();
			}
		});
		jBClose.addKeyListener(this);

		frmImages.setTable(jTable, this, new int[] { 50, 240, 100 });

		jLCur.setBounds(new Rectangle(10, 10, 250, 20));
		jLView.setBorder(BorderFactory.createEtchedBorder());
		jLView.setBounds(new Rectangle(10, 35, 250, 325));
		jLTitle.setBounds(new Rectangle(10, 365, 250, 20));
		JScroll = new JScrollPane(jTable);
		JScroll.setBounds(new Rectangle(270, 10, 475, 380));

		dlg.add(jLCur, null);
		dlg.add(jLView, null);
		dlg.add(jLTitle, null);
		dlg.add(JScroll, null);
		dlg.add(jBDel, null);
		dlg.add(jBSet, null);
		dlg.add(jBClose, null);

		refresh();
		refreshCur();
		dlg.setVisible(true);
	}

	/* Назначение или снятие изображения объекта */
	private void changeImage(String sql) {
		try {
			conn.ExecAsk(sql);
			String s = conn.getWarninig();
			if (s.length()>0)
				JOptionPane.showMessageDialog(null, s , "", JOptionPane.PLAIN_MESSAGE);
		} catch (SQLException er) {
			frmImages.showError(er, log);
		}
		refreshCur();
	}

	/* Список изображений справочника */
	private void refresh() {
		jTable.clearSelection();
		while (model.getRowCount()>0) {
			model.removeRow(0);
		}
		try {
			rs = conn.QueryAsk("SELECT id, title, img FROM sd_images WHERE full_del=false ORDER BY id");
			while (rs.next()) {
				model.addRow(new Object[]{rs.getString(1), rs.getString(2), frmImages.scaleImage(rs.getBytes(3), 96, 64)});
			}
		}
		catch (SQLException ex) { log.writeErr(ex.getMessage()); }
		model.newRowsAdded(new TableModelEvent(model));
	}

	/* Текущее изображение объекта */
	private void refreshCur() {
		bHasImage = false;
		jLView.setIcon(null);
		jLView.setText("Изображение не назначено");
		jLTitle.setText(" ");
		try {
			rs = conn.QueryAsk("SELECT sd_images.id, sd_images.title, sd_images.img FROM "+table+", sd_images " +
					" WHERE "+table+"."+field+"='"+id.replace("'", "''")+"' AND "+table+".full_del=false AND sd_images.id="+table+".id_image");
			if (rs.next()) {
				bHasImage = true;
				jLView.setText("");
				jLView.setIcon(frmImages.scaleImage(rs.getBytes(3), 250, 325));
				jLTitle.setText(rs.getString(2));
				for (int i = 0; i < model.getRowCount(); i++) {
					if (model.getValueAt(i, 0).toString().equals(rs.getString(1))) {
						jTable.setRowSelectionInterval(i, i);
						jTable.scrollRectToVisible(jTable.getCellRect(i, 0, true));
					}
				}
			}
		}
		catch (SQLException ex) { log.writeErr(ex.getMessage()); }
	}

}
