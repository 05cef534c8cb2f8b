package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads quantities scanned by a data collection terminal from a chosen file into the current desk.
 * The file extension picks the format: .txt or .tsd (type 1), .xml (type 2), .dmU (type 3).
 */
public class myTSDLoader {

	private JFileChooser chooser;
	private ResultSet rs = null;
	private String lastbar;
	private int type = 1;
	private String SupNum = "NULL";

	private static String sqlText(String value) {
		// Builds a PostgreSQL escape-string literal by doubling backslashes and single quotes, so
		// a'b\c becomes E'a''b\\c'. A null value throws NullPointerException.
		return "E'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Asks for confirmation, then sets the real count to '0' for every item that has a nonzero
	 * gd_count total and is not in gd_actions_adm for this desk. The view is refreshed even when
	 * the user answers No.
	 */
	public static void myTSDLoaderDelClean(frmLogo logo, frmMain form,
			boolean mbManager) {
		int r = JOptionPane.showConfirmDialog(null,
				"Вы уверены, что хотите сбросить товар не из накладной?",
				"Подтверждение", JOptionPane.YES_NO_OPTION);
		if (r == JOptionPane.YES_OPTION) {
			try {
				// If gd_inv_block lists no ids, every item qualifies. Otherwise only the listed
				// ids are reset.
				logo.conn.QueryAsk("SELECT gf_mod_real_count(a.id_list,'0','"
						+ logo.iDeskNum
						+ "') FROM "
						+ " (SELECT id_list, sum(count) as c FROM gd_count "
						+ " WHERE id_list NOT IN (SELECT id_list FROM gd_actions_adm WHERE id_desk="
						+ logo.iDeskNum
						+ ")"
						+ "        AND ((SELECT count(*) FROM (SELECT unnest(id_list) FROM gd_inv_block) as a)=0"
						+ " OR id_list IN (SELECT unnest(id_list) FROM gd_inv_block)) GROUP by id_list) "
						+ " as a WHERE a.c!=0");
				JOptionPane
						.showMessageDialog(null,
								"Данные для товара не в накладной сброшены",
								"Ok", JOptionPane.INFORMATION_MESSAGE);
			} catch (SQLException e) {
				// An SQL failure is only logged. No message is shown and the refresh below still
				// runs.
				logo.log.writeErr("Ошибка сброса остатков"
						+ e.getMessage());
			}
		}
		if (mbManager) {
			form.refresh_bill();
		} else {
			form.piget_list_frm_grp();
		}
	}

	/**
	 * Each recognised line or item is written to the database as soon as it is read. The first
	 * exception ends the loop, and its message names the last barcode read.
	 */
	public myTSDLoader(frmLogo logo, frmMain form, boolean mbManager) {
		// создаем файловый выборщик

		BufferedReader br = null;

		// The starting folder comes from the "dirintsd" key in the "server" section, falling back
		// to the working directory.
		chooser = new JFileChooser(
				form.loadini.getProperty("server", "dirintsd", "."));
		chooser.setApproveButtonText("Выбрать");
		chooser.setDialogTitle("Выбери файл с ТСД");
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String sTSDFile = chooser.getSelectedFile().getAbsolutePath();
			// проверяем расширение
			if (chooser.getSelectedFile().getName().length() < 5) {
				JOptionPane.showMessageDialog(null,
						"Ошибка разрешения файла", "Ошибка",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (chooser
					.getSelectedFile()
					.getName()
					.substring(
							chooser.getSelectedFile().getName().length() - 4)
					.equals(".xml")) {
				type = 2;
			} else if (chooser
					.getSelectedFile()
					.getName()
					.substring(
							chooser.getSelectedFile().getName().length() - 4)
					.equals(".txt")
					|| (chooser
							.getSelectedFile()
							.getName()
							.substring(
									chooser.getSelectedFile().getName()
											.length() - 4).equals(".tsd"))) {
				type = 1;
			} else if (chooser
					.getSelectedFile()
					.getName()
					.substring(
							chooser.getSelectedFile().getName().length() - 4)
					.equals(".dmU")) {
				type = 3;
			} else {
				JOptionPane.showMessageDialog(null,
						"Ошибка разрешения файла", "Ошибка",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			// A supplier is passed only when one is picked (index above 0) and both the type and
			// subtype filters are at their first entry. Otherwise the SQL literal NULL is passed.
			if (form.IFrom.getSelectedIndex() > 0
					&& form.IType.getSelectedIndex() == 0
					&& form.ISybType.getSelectedIndex() == 0) {
				SupNum = "'"
						+ String.valueOf(form.imasSupplier[form.IFrom
								.getSelectedIndex()]) + "'";
			} else {
				SupNum = "NULL";
			}
			// thirst variant
			if (type == 1) {
				try {
					br = new BufferedReader(new InputStreamReader(
							new FileInputStream(sTSDFile)));
				} catch (FileNotFoundException e) {
					logo.log.writeErr("Ошибка открытия файла ТСД: "
							+ sTSDFile);
				}
				try {
					// читаем со сканера
					String time = "0";
					String user = "0";
					String barcode = "";
					String state = "";
					while ((state = br.readLine()) != null) {
						String info = "";
						// Only lines with a ';' after the first character are used. Example:
						// "10:00;7;4601234567890;3;" gives barcode 4601234567890 and quantity 3. A
						// line with fewer than four ';' throws and stops the whole file.
						if (state.indexOf(';') > 0) {
							// вытаскиваем время
							info = state.substring(0, state.indexOf(';'))
									.trim();
							state = state.substring(state.indexOf(';') + 1)
									.trim();
							// вытаскиваем номер пользователя
							state = state.substring(state.indexOf(';') + 1)
									.trim();
							// вытаскиваем штрих-код
							barcode = state.substring(0, state.indexOf(';'))
									.trim();
							state = state.substring(state.indexOf(';') + 1)
									.trim();
							info = state.substring(0, state.indexOf(';'))
									.trim();
							// Kept in a field so the error dialog can name the item being
							// processed when a failure happens.
							lastbar = barcode;
							String suid = "";
							// Matches the barcode left-padded with zeros to 13 characters ("12345"
							// becomes "0000000012345"), or matches the value directly as a gd_list
							// id. Either way the item must have a gd_count row, and only the first
							// row returned is used.
							rs = logo.conn
									.QueryAsk("SELECT gd_identification.id_list FROM gd_identification, gd_count "
											+ "WHERE gd_identification.id_list=gd_count.id_list AND "
											+ "gd_identification.id=lpad("
											+ sqlText(barcode)
											+ ", 13, '0') "
											+ "UNION select gd_list.id from gd_list, gd_count where "
											+ "gd_list.id=gd_count.id_list AND gd_list.id="
											+ sqlText(barcode) + ";");

							if (rs.next()) {
								suid = rs.getString(1);
							} else {
								JOptionPane
										.showMessageDialog(
												null,
												"Штрих-код " + barcode + " не найден"
														+ " и будет пропущен",
												"Ошибка",
												JOptionPane.ERROR_MESSAGE);
							}

							String countp = "0";
							String selectcount = "NULL";

							if (suid.length() > 0) {
								// Manager mode: if the desk has no list row for the item, an
								// action is added with code 10 and the scanned quantity is set.
								// Otherwise the scanned quantity is added to the existing list
								// count.
								if (mbManager) {

									rs = logo.conn
											.QueryAsk("SELECT count FROM uaction.gd_manager_list "
													+ "WHERE id_desk="
													+ logo.iDeskNum
													+ " AND "
													+ "id_list="
													+ suid
													+ " LIMIT 1;");
									if (rs.next()) {
										selectcount = rs.getString(1);
									} else {
										selectcount = "0";
									}
									if (selectcount == "0") {
										logo.conn
												.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('"
														+ logo.iDeskNum
														+ "','"
														+ suid
														+ "', 10, "
														+ SupNum
														+ ")");
										logo.conn
												.ExecAsk("SELECT * FROM uaction.gf_manager_mod_count('"
														+ logo.iDeskNum
														+ "', "
														+ "(SELECT max(pos) FROM uaction.gd_manager_list WHERE "
														+ "id_desk="
														+ logo.iDeskNum
														+ " AND id_list="
														+ suid
														+ ")," + sqlText(info) + ")");
									} else {

										logo.conn
												.ExecAsk("SELECT * FROM uaction.gf_manager_mod_count('"
														+ logo.iDeskNum
														+ "', "
														+ "(SELECT max(pos) FROM uaction.gd_manager_list WHERE id_desk="
														+ logo.iDeskNum
														+ " AND id_list="
														+ suid
														+ "),"
														+ sqlText(info)
														+ "::integer+'"
														+ selectcount
														+ "'::integer)");
									}
								} // bmanager
								else {
									// прибавляем количество по ТСД к тому, что у нас в gd_count

									// получаем то, что у нас лежит на складе
									rs = logo.conn
											.QueryAsk("SELECT count FROM uaction.gd_manager_list WHERE "
													+ "id_desk="
													+ logo.iDeskNum
													+ " AND "
													+ "id_list="
													+ suid
													+ " LIMIT 1;");
									if (rs.next()) {
										selectcount = rs.getString(1);
									} else {
										selectcount = "0";
									}

									// Stock total, restricted to the selected store when store
									// filtering is on. A NULL sum, meaning no gd_count rows,
									// counts as "0".
									String str_in_store = "";
									// то, что лежит в бд
									if (form.bInStore) {
										str_in_store = "SELECT sum(count) FROM gd_count WHERE id_list="
												+ suid
												+ " AND id_instore="
												+ form.iInStore;
									} else {
										str_in_store = "SELECT sum(count) FROM gd_count WHERE id_list="
												+ suid;
									}
									rs = logo.conn.QueryAsk(str_in_store);
									if (rs.next() && rs.getString(1) != null) {
										countp = rs.getString(1);
									} else {
										countp = "0";
									}
									if (selectcount == "0") {

										String sActStr;
										if (form.bInStore) {
											sActStr = "SELECT uaction.gf_manager_mod_real_count_instore('"
													+ suid
													+ "',"
													+ sqlText(info)
													+ ",'"
													+ logo.iDeskNum
													+ "','"
													+ form.iInStore
													+ "')";
										} else {
											sActStr = "SELECT uaction.gf_manager_mod_real_count('"
													+ suid
													+ "',"
													+ sqlText(info)
													+ ",'"
													+ logo.iDeskNum + "')";
										}
										logo.conn.ExecAsk(sActStr);
									} else {
										String sActStr;
										if (form.bInStore) {
											// The new real count is scanned plus stock plus list
											// count. For example 3 + 10 + 2 gives "15", sent as
											// text.
											sActStr = "SELECT uaction.gf_manager_mod_real_count_instore('"
													+ suid + "',(" + sqlText(info) + "::integer+'" + countp
													+ "'::integer+'" + selectcount + "'::integer)::text"
													+ ",'" + logo.iDeskNum + "','" + form.iInStore + "')";
										} else {
											sActStr = "SELECT uaction.gf_manager_mod_real_count('"
													+ suid + "',(" + sqlText(info) + "::integer+'" + countp
													+ "'::integer+'" + selectcount + "'::integer)::text"
													+ ",'" + logo.iDeskNum + "')";
										}
										logo.conn.ExecAsk(sActStr);
									}
								} // not bmanager
							} // if suid > 0
						}
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null,
							"Товар со штрих-кодом " + lastbar + ". "
									+ e.getMessage(), "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					logo.log.writeErr("Ошибка файла ТСД: "
							+ sTSDFile);

				} finally {
					try {
						// This runs in finally, so the success message appears even after an error
						// dialog.
						JOptionPane.showMessageDialog(null,
								"Данные загружены из файла " + sTSDFile,
								"Ok", JOptionPane.INFORMATION_MESSAGE);
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						logo.log.writeErr("Ошибка закрытие файла ТСД: "
								+ sTSDFile);
					}
				}
			}

			if (type == 2) {

				// try second variant
				File xmlFile = new File(sTSDFile);
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				try {
					// внешние сущности не подгружаем
					dbFactory.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					dbFactory.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
					dbFactory.setExpandEntityReferences(false);
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(xmlFile);
					doc.getDocumentElement().normalize();
					System.out.println("Root element ["
							+ doc.getDocumentElement().getNodeName() + "]");
					NodeList nList = doc.getElementsByTagName("DocumentItem");
					for (int i = 0; i < nList.getLength(); i++) {
						String barcode = "";
						Element element = (Element) nList.item(i);
						// getAttribute returns "" when currentQuantity is missing.
						String info = element.getAttribute("currentQuantity");
						NodeList subList = element
								.getElementsByTagName("Value");
						// When an item has several Value elements, the barcode is the text of the
						// last one.
						for (int j = 0; j < subList.getLength(); j++) {
							Element subelement = (Element) subList.item(j);
							barcode = subelement.getTextContent();
						}
						lastbar = barcode;
						String suid = "";
						// Unlike the text format, only gd_identification is searched here; a
						// gd_list id is not matched directly.
						rs = logo.conn
								.QueryAsk("SELECT id_list FROM gd_identification WHERE id=lpad("
										+ sqlText(barcode) + ", 13, '0') LIMIT 1");
						if (rs.next()) {
							suid = rs.getString(1);
						} else {
							JOptionPane.showMessageDialog(null, "Штрих-код "
									+ barcode + " не найден"
									+ " и будет пропущен", "Ошибка",
									JOptionPane.ERROR_MESSAGE);
						}

						if (suid.length() > 0) {
							// Nothing is merged in this format. Manager mode always adds a new
							// action, and the other mode passes the file quantity alone as the
							// real count.
							if (mbManager) {

								logo.conn
										.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('"
												+ logo.iDeskNum
												+ "','"
												+ suid
												+ "', 10, "
												+ SupNum
												+ ")");
								logo.conn
										.ExecAsk("SELECT * FROM uaction.gf_manager_mod_count('"
												+ logo.iDeskNum
												+ "', "
												+ "(SELECT max(pos) FROM uaction.gd_manager_list WHERE id_desk="
												+ logo.iDeskNum
												+ " AND id_list="
												+ suid
												+ ")," + sqlText(info) + ")");
							} // bmanager
							else {
								logo.conn
										.ExecAsk("SELECT uaction.gf_manager_mod_real_count('"
												+ suid + "'," + sqlText(info) + ",'"
												+ logo.iDeskNum + "')");
							} // not bmanager
						} // if suid > 0
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null,
							"Товар со штрих-кодом " + lastbar + ". "
									+ e.getMessage(), "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					logo.log.writeErr("Ошибка файла ТСД: "
							+ sTSDFile);
				}
			}

			if (type == 3) {
				try {
					br = new BufferedReader(new InputStreamReader(
							new FileInputStream(sTSDFile)));
				} catch (FileNotFoundException e) {
					logo.log.writeErr("Ошибка открытия файла ТСД: "
							+ sTSDFile);
				}
				try {
					// читаем из файла
					String time = "0";
					String user = "0";
					String barcode = "";
					String state = "";
					// Declared outside the loop, so the quantity from one line is still held when
					// the next line is read.
					String info = "";

					while ((state = br.readLine()) != null) {
						String suid = "";
						// A line starting with ';' holds a barcode. Example:
						// ";4601234567890;1;5.000" gives barcode 4601234567890 and quantity 5. The
						// +3 skips the ';' and the two characters after it. The rest must contain
						// a '.', or the line throws.
						if (state.indexOf(';') == 0) {

							state = state.substring(1).trim();
							barcode = state.substring(0, state.indexOf(';'))
									.trim();
							state = state.substring(state.indexOf(';') + 3)
									.trim();
							info = state.substring(0, state.indexOf('.'))
									.trim();
							lastbar = barcode;
							rs = logo.conn
									.QueryAsk("SELECT id_list FROM gd_identification WHERE id=lpad("
											+ sqlText(barcode)
											+ ", "
											+ "13, '0') LIMIT 1");
							if (rs.next()) {
								suid = rs.getString(1);
							} else {
								JOptionPane
										.showMessageDialog(
												null,
												"Штрих-код " + barcode + " не найден"
														+ " и будет пропущен",
												"Ошибка",
												JOptionPane.ERROR_MESSAGE);
							}
						} else if (state.indexOf('S') == 0) {

							state = state.substring(2).trim();
							suid = state.substring(0, state.indexOf(';'))
									.trim();
							state = state.substring(state.indexOf(';') + 1)
									.trim();
							state = state.substring(state.indexOf(';') + 1)
									.trim();
							state = state.substring(state.indexOf(';') + 1)
									.trim();
							state = state.substring(state.indexOf(';') + 1)
									.trim();
							info = state.substring(0, state.indexOf(';'))
									.trim();
							if (info.indexOf('.') > 0) {
								info = info.substring(0, state.indexOf('.'))
										.trim();
							}
							if (info.indexOf(',') > 0) {
								info = info.substring(0, state.indexOf(','))
										.trim();
							}
							System.out.print(info);
						}

						// Lines matching neither prefix, and barcodes not found, leave suid empty
						// and are skipped.
						if (suid.length() > 0) {
							String selectcount;
							if (mbManager) {

								rs = logo.conn
										.QueryAsk("SELECT count FROM uaction.gd_manager_list WHERE "
												+ "id_desk="
												+ logo.iDeskNum
												+ " AND id_list="
												+ sqlText(suid)
												+ " LIMIT 1;");
								if (rs.next()) {
									selectcount = rs.getString(1);
								} else {
									selectcount = "0";
								}
								// Same merge rule as the text format. The id comes from the file
								// here, so it is quoted as a literal.
								if (selectcount == "0") {
									logo.conn
											.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('"
													+ logo.iDeskNum
													+ "',"
													+ sqlText(suid)
													+ ", 10, " + SupNum + ")");
									logo.conn
											.ExecAsk("SELECT * FROM uaction.gf_manager_mod_count('"
													+ logo.iDeskNum
													+ "', "
													+ "(SELECT max(pos) FROM uaction.gd_manager_list WHERE id_desk="
													+ logo.iDeskNum
													+ " AND id_list="
													+ sqlText(suid)
													+ ")," + sqlText(info) + ")");
								} else {

									logo.conn
											.ExecAsk("SELECT * FROM uaction.gf_manager_mod_count('"
													+ logo.iDeskNum
													+ "', "
													+ "(SELECT max(pos) FROM uaction.gd_manager_list WHERE id_desk="
													+ logo.iDeskNum
													+ " AND id_list="
													+ sqlText(suid)
													+ "),"
													+ sqlText(info)
													+ "::integer+'"
													+ selectcount
													+ "'::integer)");
								}
							} // bmanager
								// на остаток
							else {
								// прибавляем количество по ТСД к тому, что у нас в gd_count

								// получаем то, что у нас лежит на складе
								rs = logo.conn
										.QueryAsk("SELECT count FROM uaction.gd_manager_list WHERE "
												+ "id_desk="
												+ logo.iDeskNum
												+ " AND id_list="
												+ sqlText(suid)
												+ " LIMIT 1;");
								if (rs.next()) {
									selectcount = rs.getString(1);
								} else {
									selectcount = "0";
								}

								String countp = "0";
								String str_in_store = "";

								// то, что лежит в бд
								if (form.bInStore) {
									str_in_store = "SELECT sum(count) FROM gd_count WHERE id_list="
											+ sqlText(suid)
											+ " AND id_instore="
											+ form.iInStore;
								} else {
									str_in_store = "SELECT sum(count) FROM gd_count WHERE id_list="
											+ sqlText(suid);
								}

								rs = logo.conn.QueryAsk(str_in_store);
								if (rs.next() && rs.getString(1) != null) {
									countp = rs.getString(1);
								} else {
									countp = "0";
								}
								if (selectcount == "0") {
									String sActStr;
									if (form.bInStore) {
										sActStr = "SELECT uaction.gf_manager_mod_real_count_instore("
												+ sqlText(suid)
												+ ","
												+ sqlText(info)
												+ ",'"
												+ logo.iDeskNum
												+ "','"
												+ form.iInStore
												+ "')";
									} else {
										sActStr = "SELECT uaction.gf_manager_mod_real_count("
												+ sqlText(suid)
												+ ","
												+ sqlText(info)
												+ ",'"
												+ logo.iDeskNum + "')";
									}
									logo.conn.ExecAsk(sActStr);

								} else {
									String sActStr;
									if (form.bInStore) {
										sActStr = "SELECT uaction.gf_manager_mod_real_count_instore("
												+ sqlText(suid)
												+ ",("
												+ sqlText(info)
												+ "::integer+'"
												+ countp
												+ "'::integer+'"
												+ selectcount
												+ "'::integer)::text"
												+ ",'"
												+ logo.iDeskNum
												+ "','"
												+ form.iInStore + "')";
									} else {
										sActStr = "SELECT uaction.gf_manager_mod_real_count("
												+ sqlText(suid) + ",(" + sqlText(info) + "::integer+'" + countp
												+ "'::integer+'" + selectcount + "'::integer)::text"
												+ ",'" + logo.iDeskNum + "')";
									}
									logo.conn.ExecAsk(sActStr);
								}
							} // not bmanager
						} // if suid > 0
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null,
							"Товар со штрих-кодом " + lastbar + ". "
									+ e.getMessage(), "Ошибка",
							JOptionPane.ERROR_MESSAGE);
					logo.log.writeErr("Ошибка файла ТСД: "
							+ sTSDFile);

				} finally {
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						logo.log.writeErr("Ошибка закрытие файла ТСД: "
								+ sTSDFile);
					}
				}
			}

			// Runs whenever a file was chosen, even after an error: manager mode reloads the bill,
			// the other mode reloads the group list.
			if (mbManager) {
				form.refresh_bill();
			} else {
				form.piget_list_frm_grp();
			}
		}

	}
}
