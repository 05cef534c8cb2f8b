/*
 * A window for maintaining the tax dictionary: a read-only table of number, rate and description,
 * with create, edit and delete actions carried out through database functions. Depending on
 * SeparateWindow it is either a standalone JFrame or a modal dialog over the parent, and ww refers
 * to whichever was built, so sizing, adding components and closing all go through it. Create and
 * Edit reuse a single input panel (the fields plus a prompt line) shown inside a confirm dialog,
 * which repeats until a save succeeds or the user answers No. refresh reloads the table and
 * returns the largest tax number, and that value plus one is proposed as the next number. Esc
 * closes the window through a key listener registered on the window, the buttons and the table.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/** Управление справочником "Справочник налогов"
 */
public class frmTax implements KeyListener {
	//Название колонок таблицы
	String[] columnNames = { "Ном.", "Ставка", "Описание"  };
	//Данные, составляющие таблицу
	Object[][] data = {  };

	//Таблица данных
	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
		private static final long serialVersionUID = 1L;
		//Запрещаем редактировать таблицу
		@Override
		public boolean isCellEditable(int rowIndexvalue, int ColIndexValue) { return false; }
	};
	/**
	 * Built on a model whose cells are never editable; all changes go through the input panel.
	 */
	private JTable jTable = new JTable(model);
	/* Задание размеров столбцов таблицы */
	private TableColumn column = null;
	/* возможность прокрутки окна таблицы */
	private JScrollPane JScroll;
	private JButton jBDel = new JButton(),
					jBNew = new JButton(),
					jBEdit = new JButton();
	private myJTextField jTFIndex = new myJTextField(39,1,true),
            			 jTFCount = new myJTextField(5,2,true);

	private myJTextField jTFDesc =  new myJTextField(1023,0,true);
	private JLabel  jLIndex = new JLabel("Номер *"),
	                jLName = new JLabel("Ставка *"),
	                jLIDesc = new JLabel("Описание");	//Подписи полей
	//Панели для дополнительных диалоговых окон
	private JPanel jPInsert=new JPanel(new GridLayout(3,2));
	private JPanel jPAll = new JPanel(new BorderLayout());
	// Окно с оповещением
	private JLabel jText = new JLabel(" ");

	public ConnectDB conn = null;
	//RecordSet
	private ResultSet rs = null;

	public LogWriter log;
	private JFrame frm;
	private JDialog dlg;
	/**
	 * The window actually in use, either frm or dlg, set once by the constructor.
	 */
	private Window ww;

	/**  Обработчик нажатий на клавиатуру
	 */
	@Override
	public void keyPressed(KeyEvent ke) {
		//Если нажата клавиша Esc, закрываем окно
		if (ke.getKeyCode() == 27)
			ww.dispose();
	}

	/** Обработчик отпускания клавиш на клавиатуре
	 */ 
	@Override
	public void keyReleased(KeyEvent e) { }
	/** Обработчик печатания символов на клавиатуре
	 */
	@Override
	public void keyTyped(KeyEvent e) { }

	/** Конструктор окна
	 */
	public frmTax(frmLogo l, JFrame p, boolean SeparateWindow) {
		if (SeparateWindow) {
			frm = new JFrame("Справочник налогов");
			frm.setResizable(false);
			ww = frm;
		} else {
			dlg = new JDialog(p, "Справочник налогов", Dialog.ModalityType.DOCUMENT_MODAL);
			dlg.setResizable(false);
			ww = dlg;
		}
		Dimension dFormSize = new Dimension(550, 460);
		// Configuration panel
		conn = l.conn;
		log = l.log;
		// A null layout means every component is placed with explicit setBounds coordinates.
		ww.setLayout(null);
		ww.setSize(dFormSize);
		// Centres the 550x460 window over p; p is used here even when a separate JFrame is built.
		ww.setLocation(p.getX()+p.getWidth()/2-(int)dFormSize.getWidth()/2, p.getY()+p.getHeight()/2-(int)dFormSize.getHeight()/2);
		jPInsert.setSize(300, 150);
		// The same listener is added to the window and to each focusable component, because key
		// events reach only the focused component.
		ww.addKeyListener(this);

		// Удаление карточки налога
		jBDel.setText("Удалить");
		jBDel.setBounds(new Rectangle(210, 360, 100, 25));
		jBDel.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns -1 when nothing is selected.
				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null, "Не выбран налог из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				} else {
					// A return value of 0 is the Yes answer.
					if (JOptionPane.showConfirmDialog(null,
					"Вы уверены, что хотите удалить карточку с налогом '"+ model.getValueAt(jTable.getSelectedRow(), 1) + "' ?", "Подтверждение", JOptionPane.YES_NO_OPTION)==0) {
						try {
							// The record is identified by the number in column 0 of the selected
							// row.
							conn.ExecAsk("SELECT * FROM gf_do_tax_del("+model.getValueAt(jTable.getSelectedRow(), 0)+",'0')");
							String s = conn.getWarninig();
							if (s.length()==0) {
								s = "Карточка успешно удалена.";
							}
							JOptionPane.showMessageDialog(null, s , "", JOptionPane.PLAIN_MESSAGE);
						}  catch (SQLException er) {
							JOptionPane.showMessageDialog(null, er.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(er.getMessage());
						}
						// The table is reloaded whether or not the delete succeeded, and the next
						// number is proposed; a maximum of 12 gives "13".
						jTFIndex.setText(String.valueOf(refresh()+1));
					}
				}
			}
		});
		jBDel.addKeyListener(this);
		// Delete is offered only when l.Type is 0.
		if (l.Type!=0) {
			jBDel.setVisible(false);
		}

		/* Добавление карточки налога */
		jBNew.setText("Создать");
		jBNew.setBounds(new Rectangle(10, 360, 100, 25));
		jBNew.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reloads the table first so the proposed number reflects the current maximum,
				// then clears the other fields.
				jTFIndex.setText(String.valueOf(refresh()+1));
				jTFCount.setText("");
				jTFDesc.setText("");
				jText.setText("Создать новую карточку?");
				// A validation message or an SQL error loops back and reopens the panel; only a
				// successful save or a No answer leaves the loop.
				while (true) {
					if (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки налога", JOptionPane.YES_NO_OPTION)==0) {
						// The rate is checked before the number, so only the first missing field
						// is reported.
						if (jTFCount.getText().length()==0)	{
							JOptionPane.showMessageDialog(null, "Не введен налог.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						} else if (jTFIndex.getText().length()==0) {
							JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						} else {
							try {
								conn.ExecAsk("SELECT * FROM gf_do_tax_add("+jTFIndex.getText()+",'"+
									func.StrToNumStr(jTFCount.getText())+"','"+jTFDesc.getText().replace("'", "''")+"','0')");
								String s = conn.getWarninig();
								if (s.length()==0) {
									s = "Карточка успешно создана.";
								}
								JOptionPane.showMessageDialog(null, s , "", JOptionPane.PLAIN_MESSAGE);
								jTFIndex.setText(String.valueOf(refresh()+1));
								break;
							} catch (SQLException er) {
								JOptionPane.showMessageDialog(null, er.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
								log.writeOp(er.getMessage());
								// After an error the proposed number is recomputed, which replaces
								// any number the user had typed.
								jTFIndex.setText(String.valueOf(refresh()+1));
							}
						}
					} else {
						break;
					}
				}
			}
		});
		jBNew.addKeyListener(this);

		/* Изменение карточки налога */
		jBEdit.setText("Изменить");
		jBEdit.setBounds(new Rectangle(110, 360, 100, 25));
		jBEdit.setMargin(new Insets(1,1,1,1));
		jBEdit.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (jTable.getSelectedRow() < 0) {
					JOptionPane.showMessageDialog(null, "Не выбран налог из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				} else {
					// The fields are prefilled from the selected row so that the dialog edits its
					// current values.
					jTFIndex.setText(model.getValueAt(jTable.getSelectedRow(), 0).toString());
					jTFCount.setText(model.getValueAt(jTable.getSelectedRow(), 1).toString());
					jTFDesc.setText(model.getValueAt(jTable.getSelectedRow(), 2).toString());
					jText.setText("Сохранить изменения?");
					while (true) {
						if (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки налога", JOptionPane.YES_NO_OPTION)==0) {
							if (jTFCount.getText().length()==0) {
								JOptionPane.showMessageDialog(null, "Не введен налог.", "Ошибка", JOptionPane.ERROR_MESSAGE);
							} else  if (jTFIndex.getText().length()==0) {
								JOptionPane.showMessageDialog(null,	"Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
							} else {
								try {
									// The first argument is the record's current number from the
									// table and the second is the number from the field, so the
									// number itself can be changed.
									conn.ExecAsk("SELECT * FROM gf_do_tax_change("+
										model.getValueAt(jTable.getSelectedRow(), 0)+","+jTFIndex.getText()+", '"+
										func.StrToNumStr(jTFCount.getText())+"', '"+jTFDesc.getText().replace("'", "''")+"','0');");
									String s = conn.getWarninig();
									if (s.length()==0) {
										s = "Карточка успешно изменена.";
									}
									JOptionPane.showMessageDialog(null, s , "", JOptionPane.PLAIN_MESSAGE);
									jTFIndex.setText(String.valueOf(refresh()+1));
									break;
								} catch (SQLException er) {
									JOptionPane.showMessageDialog(null, er.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
									// Unlike creation, a failed edit leaves the fields as typed
									// for the next attempt.
									log.writeOp(er.getMessage());
								}
							}
						} else {
							break;
						}
					}
				}
			}
		});
		jBEdit.addKeyListener(this);

		/* Настройки таблицы */
		jTable.addKeyListener(this);

		column = jTable.getColumnModel().getColumn(0);column.setPreferredWidth(50);
		column = jTable.getColumnModel().getColumn(1);column.setPreferredWidth(50);
		column = jTable.getColumnModel().getColumn(2);column.setPreferredWidth(220);


		/* формирование всплывающих окон для изменения и
				добавления данных */
		jPInsert.add(jLIndex);	jPInsert.add(jTFIndex);		
		jPInsert.add(jLName);		jPInsert.add(jTFCount);
		jPInsert.add(jLIDesc);	jPInsert.add(jTFDesc);

		/* Настройки таблицы */
		jTable.setRowSelectionAllowed(true);
		// Single selection ensures that getSelectedRow refers to exactly one tax card.
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Центрируем текст в текущем поле данных
		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(SwingConstants.CENTER);
		jText.setVerticalAlignment(SwingConstants.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);

		/* Добавляем в фрейм кнопки */
		ww.add(jBNew, null);
		ww.add(jBEdit, null);
		ww.add(jBDel, null);

		// The initial load also sets the proposed number for the first creation.
		jTFIndex.setText(String.valueOf(refresh()+1));
		JScroll = new JScrollPane(jTable);
		JScroll.setBounds(new Rectangle(10, 10, 525, 340));

		// set up panels on frame
		ww.add(JScroll, null);
		// All three actions are enabled or disabled together by flag 1 of the local configuration.
		jBNew.setEnabled(l.localConf.bMakeChange[1]);
		jBEdit.setEnabled(l.localConf.bMakeChange[1]);
		jBDel.setEnabled(l.localConf.bMakeChange[1]);
		// show frame
		ww.setVisible(true);
	}

	/* Заполнение таблицы данными, возвращает наибольший номер налога */
	private int refresh() {
		int m=0;
		// The selection is cleared before rows are removed, so no stale selected index remains
		// during the reload.
		jTable.clearSelection();
		while (model.getRowCount()>0) {
			model.removeRow(0);
		}
		try {
			rs = conn.QueryAsk("SELECT * FROM gf_get_tax_list()");
			while (rs.next()) {
				model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3)});
				// Tracks the largest number in column 1; with an empty list m stays 0, so the
				// proposed number is 1.
				if (m<rs.getInt(1)) { 
					m=rs.getInt(1);
				}
			}
        }
        catch (SQLException ex) { log.writeErr(ex.getMessage()); };
		// Notifies the model's listeners after the reload so the table repaints its new rows.
		model.newRowsAdded(new TableModelEvent(model));
		return m;
	}

}
