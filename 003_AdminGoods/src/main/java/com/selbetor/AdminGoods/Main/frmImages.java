package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

/** Управление справочником "Справочник изображений"
 */
public class frmImages implements KeyListener {
	//Название колонок таблицы
	String[] columnNames = { "Ном.", "Наименование", "Стикер", "Изображение", "Данные" };
	//Данные, составляющие таблицу
	Object[][] data = {  };

	//Таблица данных
	private DefaultTableModel model = imageModel(data, columnNames, 3);
	private JTable jTable = new JTable(model);
	private JScrollPane JScroll;
	private JLabel jLView = new JLabel("", SwingConstants.CENTER);
	private JButton jBDel = new JButton(),
					jBNew = new JButton();

	//Поля диалога создания изображения
	private myJTextField jTFTitle = new myJTextField(128, 0);
	private JTextField jTFFile = new JTextField();
	private JButton jBFile = new JButton("Выбор");
	private JCheckBox jCBSticker = new JCheckBox("Стикер");
	private JLabel jLPreview = new JLabel("", SwingConstants.CENTER);
	private JPanel jPInsert = new JPanel(new FormLayout("120px,5px,250px,5px,80px",
			"20px,5px,20px,5px,20px,5px,160px"));
	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel(" ");
	private JFileChooser fc = new JFileChooser();

	public ConnectDB conn = null;
	//RecordSet
	private ResultSet rs = null;

	public LogWriter log;
	private JFrame frm;
	private JDialog dlg;
	private Window ww;

	/**  Обработчик нажатий на клавиатуру
	 */
	@Override
	public void keyPressed(KeyEvent ke) {
		//Если нажата клавиша Esc, закрываем окно
		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
			ww.dispose();
	}

	@Override
	public void keyReleased(KeyEvent e) { }

	@Override
	public void keyTyped(KeyEvent e) { }

	/** Конструктор окна
	 */
	public frmImages(frmLogo l, JFrame p, boolean SeparateWindow) {
		if (SeparateWindow) {
			frm = new JFrame("Справочник изображений");
			frm.setResizable(false);
			ww = frm;
		} else {
			dlg = new JDialog(p, "Справочник изображений", Dialog.ModalityType.DOCUMENT_MODAL);
			dlg.setResizable(false);
			ww = dlg;
		}
		conn = l.conn;
		log = l.log;
		setWindow(ww, p, this);

		// Удаление изображения
		jBDel.setText("Удалить");
		jBDel.setBounds(new Rectangle(110, 400, 100, 25));
		jBDel.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null, "Не выбрано изображение из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (JOptionPane.showConfirmDialog(null,
						"Вы уверены, что хотите удалить изображение '"+ model.getValueAt(jTable.getSelectedRow(), 1) + "' ?", "Подтверждение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					try {
						conn.ExecAsk("SELECT * FROM gf_do_images_del("+model.getValueAt(jTable.getSelectedRow(), 0)+")");
						String s = conn.getWarninig();
						if (s.length()==0) {
							s = "Изображение успешно удалено.";
						}
						JOptionPane.showMessageDialog(null, s , "", JOptionPane.PLAIN_MESSAGE);
					} catch (SQLException er) {
						showError(er, log);
					}
					refresh();
				}
			}
		});
		jBDel.addKeyListener(this);
		if (l.Type!=0) {
			jBDel.setVisible(false);
		}

		// Добавление изображения из файла
		jBNew.setText("Создать");
		jBNew.setBounds(new Rectangle(10, 400, 100, 25));
		jBNew.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jTFTitle.setText("");
				jTFFile.setText("");
				jCBSticker.setSelected(false);
				jLPreview.setIcon(null);
				jText.setText("Создать новое изображение?");
				while (JOptionPane.showConfirmDialog(null, jPAll, "Создание изображения", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					if (jTFTitle.getText().trim().length()==0) {
						JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					if (jTFFile.getText().length()==0) {
						JOptionPane.showMessageDialog(null, "Не выбран файл изображения.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					byte[] img;
					try {
						img = Files.readAllBytes(new File(jTFFile.getText()).toPath());
					} catch (IOException er) {
						JOptionPane.showMessageDialog(null, "Не удалось прочитать файл "+jTFFile.getText(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeErr(er.toString());
						continue;
					}
					if (scaleImage(img, 1, 1)==null) {
						JOptionPane.showMessageDialog(null, "Файл не является изображением.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						continue;
					}
					try {
						String s = addImage(jTFTitle.getText().trim(), img, jCBSticker.isSelected());
						if (s.length()==0) {
							s = "Изображение успешно добавлено.";
						}
						JOptionPane.showMessageDialog(null, s , "", JOptionPane.PLAIN_MESSAGE);
						refresh();
						break;
					} catch (SQLException er) {
						showError(er, log);
					}
				}
			}
		});
		jBNew.addKeyListener(this);

		// Выбор файла изображения
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new FileNameExtensionFilter("Изображения (png, jpg, gif, bmp)", "png", "jpg", "jpeg", "gif", "bmp"));
		jBFile.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (fc.showOpenDialog(jPAll)!=JFileChooser.APPROVE_OPTION)
					return;
				File f = fc.getSelectedFile();
				jTFFile.setText(f.getAbsolutePath());
				if (jTFTitle.getText().length()==0) {
					String name = f.getName();
					if (name.lastIndexOf('.')>0)
						name = name.substring(0, name.lastIndexOf('.'));
					if (name.length()>128)
						name = name.substring(0, 128);
					jTFTitle.setText(name);
				}
				try {
					jLPreview.setIcon(scaleImage(Files.readAllBytes(f.toPath()), 250, 160));
				} catch (IOException er) {
					jLPreview.setIcon(null);
					log.writeErr(er.toString());
				}
			}
		});
		jTFFile.setEditable(false);

		jPInsert.add(new JLabel("Наименование *"), new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFTitle, new CellConstraints(3, 1, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(new JLabel("Файл *"), new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFFile, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jBFile, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jCBSticker, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jLPreview.setBorder(BorderFactory.createEtchedBorder());
		jPInsert.add(jLPreview, new CellConstraints(3, 7, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(SwingConstants.CENTER);
		jText.setVerticalAlignment(SwingConstants.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);

		/* Настройки таблицы */
		setTable(jTable, this, new int[] { 50, 220, 60, 100 });
		// данные изображения хранятся в модели, но не показываются
		jTable.removeColumn(jTable.getColumnModel().getColumn(4));
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (jTable.getSelectedRow()<0)
					jLView.setIcon(null);
				else
					jLView.setIcon(scaleImage((byte[]) model.getValueAt(jTable.getSelectedRow(), 4), 250, 370));
			}
		});

		ww.add(jBNew, null);
		ww.add(jBDel, null);

		JScroll = new JScrollPane(jTable);
		JScroll.setBounds(new Rectangle(10, 10, 475, 380));
		ww.add(JScroll, null);
		jLView.setBorder(BorderFactory.createEtchedBorder());
		jLView.setBounds(new Rectangle(495, 10, 250, 380));
		ww.add(jLView, null);

		refresh();
		ww.setVisible(true);
	}

	/* Заполнение таблицы данными */
	private void refresh() {
		jTable.clearSelection();
		while (model.getRowCount()>0) {
			model.removeRow(0);
		}
		try {
			rs = conn.QueryAsk("SELECT sd_images.id, sd_images.title, CASE WHEN p.id_image IS NULL THEN '' ELSE 'Да' END, sd_images.img " +
					" FROM sd_images LEFT JOIN sd_images_param AS p ON sd_images.id=p.id_image AND p.param_id=9 " +
					" WHERE sd_images.full_del=false ORDER BY sd_images.id");
			while (rs.next()) {
				byte[] img = rs.getBytes(4);
				model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), scaleImage(img, 96, 64), img});
			}
		}
		catch (SQLException ex) { log.writeErr(ex.getMessage()); }
		model.newRowsAdded(new TableModelEvent(model));
	}

	/* Запись изображения в базу, возвращает предупреждение базы */
	private String addImage(String title, byte[] img, boolean sticker) throws SQLException {
		log.writeOp("SELECT * FROM gf_do_images_add('"+title.replace("'", "''")+"', <"+img.length+" байт>, "+sticker+")");
		if (conn.getConn().isClosed()) {
			conn.reconnect();
		}
		PreparedStatement ps = conn.getConn().prepareStatement("SELECT * FROM gf_do_images_add(?, ?, ?)");
		try {
			ps.setString(1, title);
			ps.setBytes(2, img);
			ps.setBoolean(3, sticker);
			ps.executeQuery();
			SQLWarning warn = ps.getWarnings();
			return warn==null ? "" : warn.getMessage();
		} finally {
			ps.close();
		}
	}

	/* Таблица изображений без редактирования, в столбце iImage - изображение */
	static DefaultTableModel imageModel(Object[][] data, String[] columnNames, final int iImage) {
		return new DefaultTableModel(data, columnNames) {
			private static final long serialVersionUID = 1L;
			//Запрещаем редактировать таблицу
			@Override
			public boolean isCellEditable(int rowIndexvalue, int ColIndexValue) { return false; }
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return columnIndex == iImage ? ImageIcon.class : Object.class;
			}
		};
	}

	/* Размер окна изображений и его положение по центру окна p */
	static void setWindow(Window ww, Window p, KeyListener kl) {
		Dimension dFormSize = new Dimension(760, 470);
		ww.setLayout(null);
		ww.setSize(dFormSize);
		ww.setLocation(p.getX()+p.getWidth()/2-(int)dFormSize.getWidth()/2, p.getY()+p.getHeight()/2-(int)dFormSize.getHeight()/2);
		ww.addKeyListener(kl);
	}

	/* Настройки таблицы изображений: выбор одной строки, ширина столбцов */
	static void setTable(JTable jTable, KeyListener kl, int[] iLenColumn) {
		jTable.addKeyListener(kl);
		jTable.setRowHeight(68);
		jTable.setRowSelectionAllowed(true);
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		for (int i = 0; i < iLenColumn.length; i++)
			jTable.getColumnModel().getColumn(i).setPreferredWidth(iLenColumn[i]);
	}

	/* Сообщение об ошибке базы */
	static void showError(SQLException er, LogWriter log) {
		if (er.getMessage().length()>7)
			JOptionPane.showMessageDialog(null, er.getMessage().substring(7), "Ошибка", JOptionPane.ERROR_MESSAGE);
		log.writeOp(er.getMessage());
	}

	/* Уменьшенная копия изображения, null если данные не являются изображением */
	static ImageIcon scaleImage(byte[] img, int w, int h) {
		if (img==null) {
			return null;
		}
		try {
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(img));
			if (bi==null) {
				return null;
			}
			double k = Math.min(1.0, Math.min((double) w/bi.getWidth(), (double) h/bi.getHeight()));
			return new ImageIcon(bi.getScaledInstance(Math.max(1, (int) (bi.getWidth()*k)), Math.max(1, (int) (bi.getHeight()*k)), Image.SCALE_SMOOTH));
		} catch (IOException e) {
			return null;
		}
	}

}
