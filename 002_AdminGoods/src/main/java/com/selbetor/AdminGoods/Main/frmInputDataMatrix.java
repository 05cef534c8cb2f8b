/*
 * Shows a modal dialog where DataMatrix codes are entered for one position (tmpPos) of one
 * document (iDeskNum), and lists, adds and deletes them in uaction.gd_manager_list_addinfo. Single
 * codes are stored as typ 2 rows. A package is stored as one typ 2 row per nested unit, each
 * paired with a typ 3 row that has the same subtyp and holds the package code. Adding runs a chain
 * of steps: normalise the input, check the database for a duplicate, then ask the DataMatrix
 * server over a plain socket line. It then applies the bConf[272] error policy, inserts rows and
 * calls refresh. refresh rebuilds the list and the counter cc, which caps how many codes may be
 * added.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

//
// Форма ввода DATAMATRIX кодов
//

public class frmInputDataMatrix implements KeyListener {

	private JDialog JDDialog;

	/**
	 * Holds the display strings built by refresh; the delete handler parses the selected string
	 * back into a code.
	 */
	private DefaultListModel model = new DefaultListModel();
	private JList jlst = new JList(model);
	private JScrollPane sp = new JScrollPane(jlst);
	private JTextField tf = new JTextField();
	private JButton jAdd = new JButton("Добавить");
	private JButton jDel = new JButton("Удалить");
	private JButton jClose = new JButton("Закрыть");


	public ConnectDB conn;
	private ResultSet rs = null;
	/**
	 * Total number of typ 2 rows (unit codes) counted by the last refresh; compared with tmpCount
	 * before each add.
	 */
	private int cc = 0;
	public LogWriter log;

	/**
	 * Registered on the dialog, the text field and the Add and Close buttons, so Escape closes the
	 * dialog from any of them.
	 */
	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			JDDialog.dispose();
		}
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	/**
	 * The dialog is DOCUMENT_MODAL, so the final setVisible(true) blocks until it is disposed, and
	 * the constructor returns only after the dialog closes. tmpPos is pasted into SQL unquoted, so
	 * it must be text the database accepts as a literal.
	 */
	public frmInputDataMatrix(final ConnectDB conn, LogWriter log, Window pWindow, myGetConfig localconf ,
							  String sOrderName, String tmpPos, int iDeskNum, int iOptype, int tmpCount) {
		

		JDDialog = new JDialog(pWindow, "Ввод DataMatrix", Dialog.ModalityType.DOCUMENT_MODAL);
		Dimension size = new Dimension(383, 440);
		this.conn = conn;
		this.log = log;
		// Columns are margin, growing field, Add, Delete, margin; rows are margin, growing list,
		// gap, input row, gap, Close row, margin.
		JDDialog.setLayout(new FormLayout("5px,1px:grow(1),100px,100px,5px", "5px,100px:grow(1),5px,20px,5px,20px,5px"));
		JDDialog.setSize(size);
		// Centres the dialog on its parent: a parent at x=100 with width 800 gives 100 + 400 - 191
		// = 309.
		JDDialog.setLocation(pWindow.getX() + (int)pWindow.getWidth() / 2 - (int)size.getWidth() / 2,
				pWindow.getY() + (int)pWindow.getHeight() / 2 - (int)size.getHeight() / 2);
		JDDialog.setResizable(false);
		JDDialog.addKeyListener(this);


		jAdd.setMargin(new Insets(1, 1, 1, 1));
		jDel.setMargin(new Insets(1, 1, 1, 1));
		jClose.setMargin(new Insets(1, 1, 1, 1));
		
		refresh(iDeskNum, tmpPos);
		
		
		jAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String sTemp = "";
				String sResult = "";
				boolean sendFail = false;

				// Проверяем заполнение
				if (tf.getText().length() == 0) {
					JOptionPane.showMessageDialog(null, "Не введен DataMatrix код."
							, "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// cc counts every stored unit, including those inside packages, so once it reaches
				// tmpCount no more codes are accepted.
				if (cc >= tmpCount) {
					JOptionPane.showMessageDialog(null, "Введены DataMatrix для всех единиц товара"
							, "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}

				String sDataMatrixOrig = tf.getText();
				String sDataMatrixWork = "";

				// Кодируем русские символы в коды DataMatrix.
				if (sDataMatrixOrig.charAt(0) == (char)34) {
					String sDataMatrixLatin = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"%&'*+-./_,:;=<>?()";
					String sDataMatrixRussian = "ФИСВУАПРШОЛДЬТЩЗЙКЫЕГМЦЧНЯфисвуапршолдьтщзйкыегмцчня0123456789!Э%?э*+-ю._бЖж=БЮ,()";
					for (int chari=1; chari<sDataMatrixOrig.length(); chari++) {
						int iCharPos = sDataMatrixRussian.indexOf(sDataMatrixOrig.charAt(chari));
						sDataMatrixWork = sDataMatrixWork + (iCharPos < 0 ? sDataMatrixOrig.charAt(chari) : sDataMatrixLatin.charAt(iCharPos));
					}
				} else if (sDataMatrixOrig.charAt(0) == '@') {
					// A leading '@' is only stripped; any other input is used as typed.
					sDataMatrixWork = sDataMatrixOrig.substring(1);
				} else {
					sDataMatrixWork = sDataMatrixOrig;
				}
				// Single quotes are doubled so the code can sit inside a SQL string literal; this
				// escaped form is also what is stored and sent.
				sDataMatrixWork = sDataMatrixWork.replaceAll("'", "''");

				// Проверяем дублирование
				try {
					// Both unit codes (typ 2) and package codes (typ 3) count as duplicates. If
					// the query throws, the error is only logged and the add goes on.
					rs = frmInputDataMatrix.this.conn.QueryAsk("SELECT 1 FROM uaction.gd_manager_list_addinfo as a1 " +
							"  WHERE a1.id_desk = " + iDeskNum + " AND a1.pos=" + tmpPos + " AND a1.typ IN (2,3) AND tvalue = '" + sDataMatrixWork + "'");
					if (rs.next()) {
						JOptionPane.showMessageDialog(null, "Введен DataMatrix повторно."
								, "Ошибка", JOptionPane.ERROR_MESSAGE);
						return;
					}
				} catch (SQLException ex) {
					frmInputDataMatrix.this.log.writeErr(ex.getMessage());
				}

				// Проверяем конфигурацию
				if (localconf.bConf[172].trim().length() == 0) {
					JOptionPane.showMessageDialog(null, "Не настроен сервер DataMatrix(172)."
							, "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Параметры для подключения
				String DMServer = localconf.bConf[172].substring(0, localconf.bConf[172].indexOf(":"));
				int DMPort = Integer.valueOf(localconf.bConf[172].substring(localconf.bConf[172].indexOf(":") + 1)).intValue();
				// bConf[173] is in seconds; setSoTimeout needs milliseconds, so 5 becomes 5000 and
				// limits the wait in readLine.
				int DMTimoutConnect = Integer.valueOf(localconf.bConf[173]).intValue();

				// Формируем запрос
				String sRequest = "";
				// The shop id and the code are joined with no separator: shop 12 and code ABC give
				// "test_for_income:12ABC".
				if (iOptype == 10) {
					sRequest = "test_for_income:" + Integer.toString(localconf.iIdShop) + sDataMatrixWork;
				} else {
					sRequest = "test_for_return:" + Integer.toString(localconf.iIdShop) + sDataMatrixWork;
				}

				// Сокет
				Socket sock = null;
				BufferedReader in = null;
				BufferedWriter out = null;
				try {
					try {
						// Подключаемся
						sock = new Socket(DMServer, DMPort);

						// Ждем
						sock.setSoTimeout(DMTimoutConnect * 1000);
						in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
						out = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));

						// Пишем
						frmInputDataMatrix.this.log.writeOp(">>" + sRequest);
						out.write(sRequest + "\n");
						out.flush();

						// Читаем
						sTemp = in.readLine();
						frmInputDataMatrix.this.log.writeOp("<<" + sTemp);

					} finally { // В любом случае необходимо закрыть сокет и потоки
						if (sock != null) { sock.close();}
						if (in != null) { in.close();}
						if (out != null) { out.close();}
					}
				} catch (UnknownHostException e1) {
					sTemp = "Ошибка соединения с сервером DataMatrix.";
					sendFail = true;
				} catch (IOException e1) {
					sTemp = "Ошибка соединения с сервером DataMatrix.";
					sendFail = true;
				}

				// Обработка ошибок
				if (sendFail && localconf.bConf[272].equals("0")) {
					JOptionPane.showMessageDialog(null, sTemp, "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				} else if (sendFail && localconf.bConf[272].equals("1")) {
					int n = JOptionPane.showConfirmDialog(
							null, sTemp + " Продолжить?",
							"Подтверждение", JOptionPane.YES_NO_OPTION);
					if (n != JOptionPane.YES_OPTION) {
						return;
					}
				}

				// Парсим ответ: статус#режим#данные
				String[] DMInfo = null;
				String sMode = "";
				String sMessage = "";
				if (!sendFail) {
					// A reply needs at least three '#' fields; a null or shorter reply becomes
					// result ERR, with the raw text as the message.
					DMInfo = (sTemp == null ? "" : sTemp).split("#");
					if (DMInfo.length >= 3) {
						sResult = DMInfo[0];
						sMode = DMInfo[1];
						sMessage = DMInfo[2];
					} else {
						sResult = "ERR";
						sMessage = (sTemp == null ? "" : sTemp);
					}
				} else {
					// When the server could not be reached and the user chose to go on, the typed
					// code is stored as a single unit.
					sResult = "OK";
					sMode = "0";
					sMessage = sDataMatrixWork;
				}

				// Обработка ответа
				if (!sResult.equals("OK")) {
					if (localconf.bConf[272].equals("0")) {
						JOptionPane.showMessageDialog(null, "Сервер вернул ошибку: " + sMessage, "Ошибка", JOptionPane.ERROR_MESSAGE);
						return;
					} else if (localconf.bConf[272].equals("1")) {
						int n = JOptionPane.showConfirmDialog(
								null, "Сервер вернул ошибку: " + sMessage + " Продолжить?",
								"Подтверждение", JOptionPane.YES_NO_OPTION);
						if (n != JOptionPane.YES_OPTION) {
							return;
						}
					}
					// An accepted server error is stored as a single unit, so package data from
					// the reply is ignored.
					sMode = "0";
				}

				try {
					// subtyp is the next free number for typ 2 rows at this desk and position,
					// computed inside the INSERT.
					if (sMode.equals("0")) {
						frmInputDataMatrix.this.conn.Exec("INSERT INTO uaction.gd_manager_list_addinfo ( id_desk, pos, typ, subtyp, value, tvalue) VALUES ("
								+ iDeskNum + "," + tmpPos + ",2, (SELECT COALESCE(max(subtyp),0)+1 FROM uaction.gd_manager_list_addinfo " +
								"WHERE id_desk=" + iDeskNum + " AND pos=" + tmpPos + " AND typ=2),0,'" + sDataMatrixWork + "')");
					}
					if (sMode.equals("1")) {
						// Упаковка: сохраняем коды вложенных единиц и привязываем к каждому код упаковки
						for (int i=2; i<DMInfo.length; i++){
							frmInputDataMatrix.this.conn.Exec("INSERT INTO uaction.gd_manager_list_addinfo ( id_desk, pos, typ, subtyp, value, tvalue) VALUES ("
									+ iDeskNum + "," + tmpPos + ",2, (SELECT COALESCE(max(subtyp),0)+1 FROM uaction.gd_manager_list_addinfo " +
									"WHERE id_desk=" + iDeskNum + " AND pos=" + tmpPos + " AND typ=2),0,'" + DMInfo[i].replaceAll("'", "''") + "')");
							// Runs after the typ 2 insert, so max(subtyp) without +1 is the subtyp
							// just assigned, which links this package row to that unit.
							frmInputDataMatrix.this.conn.Exec("INSERT INTO uaction.gd_manager_list_addinfo ( id_desk, pos, typ, subtyp, value, tvalue) VALUES ("
									+ iDeskNum + "," + tmpPos + ",3, (SELECT COALESCE(max(subtyp),0) FROM uaction.gd_manager_list_addinfo " +
									"WHERE id_desk=" + iDeskNum + " AND pos=" + tmpPos + " AND typ=2),0,'" + sDataMatrixWork + "')");
						}
					}
				} catch (SQLException ex2) {
					JOptionPane.showMessageDialog(null, "Ошибка сохранения введенных данных" + ex2.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
				}

				// Runs after a save error too, so the field is cleared even when nothing was
				// stored.
				tf.setText("");
				refresh(iDeskNum, tmpPos);
			}
		});

		jAdd.addKeyListener(this);

		jDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String sTemp = "";
				boolean iPackMode = false;

				// Проверяем заполнение
				if (jlst.getSelectedIndex() < 0) {
					JOptionPane.showMessageDialog(null, "Не выбран элемент для удаления."
							, "Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// refresh adds " (Количество: n)" only to grouped lines, so a space marks a
				// package line and the code is the text before it.
				if (((String)jlst.getSelectedValue()).indexOf(" ") < 0) {
					sTemp = (String)jlst.getSelectedValue();
				} else {
					sTemp = ((String)jlst.getSelectedValue()).substring(0, ((String)jlst.getSelectedValue()).indexOf(" "));
					iPackMode = true;
				}
				sTemp = sTemp.replaceAll("'", "''");

				// Удаляем
				try {
					if (!iPackMode) {
						frmInputDataMatrix.this.conn.Exec("DELETE FROM uaction.gd_manager_list_addinfo WHERE " +
								"id_desk=" + iDeskNum + " AND pos=" + tmpPos + " AND typ=2 AND tvalue='" + sTemp + "';");
					} else {
						// The nested typ 2 rows are deleted first because the subquery finds them
						// through the typ 3 rows, which are removed only afterwards.
						frmInputDataMatrix.this.conn.Exec("DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk=" + iDeskNum + " AND pos=" + tmpPos + " AND typ=2 AND subtyp IN " +
								"(SELECT subtyp FROM uaction.gd_manager_list_addinfo WHERE id_desk=" + iDeskNum + " AND pos=" + tmpPos + " AND typ=3 AND tvalue='" + sTemp + "');");
						frmInputDataMatrix.this.conn.Exec("DELETE FROM uaction.gd_manager_list_addinfo WHERE " +
								"id_desk=" + iDeskNum + " AND pos=" + tmpPos + " AND typ=3 AND tvalue='" + sTemp + "';");
					}
				} catch (SQLException ex2) {
					JOptionPane.showMessageDialog(null, "Ошибка удаления " + ex2.toString()
							, "Ошибка", JOptionPane.ERROR_MESSAGE);
				}
				refresh(iDeskNum, tmpPos);
			}
		});

		jClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDDialog.dispose();
			}
		});
		jClose.addKeyListener(this);

		tf.addKeyListener(this);

		JDDialog.add(sp, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(tf, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(jAdd, new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(jDel, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.add(jClose, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		JDDialog.setVisible(true);
	}

	/**
	 * Every typ 2 row is left-joined to a typ 3 row with the same subtyp, then grouped by the
	 * package code, or by its own code when no package row exists. Groups are ordered by their
	 * highest subtyp, so the newest entries come last.
	 */
	void refresh(int iDeskNum, String tmpPos) {

		model.clear();
		cc = 0;
		try {
			rs = conn.QueryAsk("SELECT COALESCE(a2.tvalue, a1.tvalue) as t, count(*) as c " +
					" FROM uaction.gd_manager_list_addinfo as a1 " +
					" 	LEFT JOIN uaction.gd_manager_list_addinfo as a2 ON a2.id_desk = " + iDeskNum + " AND a2.pos=" + tmpPos + " AND a2.typ=3 AND a1.subtyp=a2.subtyp " +
					"  WHERE a1.id_desk = " + iDeskNum + " AND a1.pos=" + tmpPos + " AND a1.typ=2 " +
					" GROUP BY t " +
					" ORDER BY max(a1.subtyp)");
			while (rs.next()) {
				// A package holding 3 units shows as "code (Количество: 3)"; a group of one shows
				// the bare code.
				if (rs.getInt(2) > 1) {
					model.addElement(rs.getString(1) + " (Количество: " + rs.getString(2) + ")");
				} else {
					model.addElement(rs.getString(1));
				}
				// Adds the group's row count, so a 3-unit package raises cc by 3.
				cc = cc + rs.getInt(2);
			}
		} catch (SQLException ex1) {
			log.writeErr(ex1.getMessage());
		}
	}
}
