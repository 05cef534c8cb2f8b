/*
 * Shows a window that lists product specifications from the database. It has a search field, a
 * details pane and buttons to create, change or delete a specification card. The constructor
 * builds and wires every component and then calls refresh, which reloads the table through a
 * stored function filtered by the search text. Selecting a row runs refresh_info, which caches
 * that row's fields in the list_* members; the change dialog starts from them. The create and
 * change dialogs both edit the shared jPAll panel and the list_new_* copies before calling a
 * stored function, and a right-click popup opens child forms or the AZS access actions.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myChooseProprietor;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmListSpecification {

	/**
	 * The order here must match the Object[] that refresh builds for each row. Column 0 holds the
	 * specification id, which every action reads back through the model.
	 */
	String[] columnNames = { "Ном.","Наименование","Наименование ЮЛ","Приоритет","Группа АЗС","Акстивна с","Активна по","Статус","Последнее изменение","Изменение внес" };

	Object[][] data = new Object[][] {};

	/**
	 * No cell is editable, so all changes go through the dialogs. Column 0 reports Long so the row
	 * sorter compares ids numerically: 10 sorts after 9 instead of between 1 and 2.
	 */
	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {

		//определение ячеек редактируемыми или нет
		public boolean isCellEditable(int row, int column) {
			switch (column) {
			default:
				return false;
			}
		}

		//определение типа колонки
		public Class<?> getColumnClass(int column) {
			switch (column) {
			case 0:
				return Long.class;
			default:
				return Object.class;
			}
		}
	};

	private JTable jTable = new JTable(model);
	private TableColumn column = null;
	private JScrollPane JScroll;

	/**
	 * These are preferred widths used when localConf.tablemax is true. Both arrays need one entry
	 * per model column, because the loop in the constructor indexes them by column number.
	 */
	private int[] iLenColumn1 = new int[] { 50,100,100,70,100,70,70,70,70,70 };
	/**
	 * The trailing zeros hide the last-change time and author columns when tablemax is false; a
	 * zero width makes the loop pin min, max and preferred width to 0.
	 */
	private int[] iLenColumn2 = new int[] { 50,100,100,70,100,70,70,70,0,0 };

	private JButton jBNew = new JButton("Создать");
	private JButton jBEdit = new JButton("Изменить");
	private JButton jBDel = new JButton("Удалить");

	private myJTextField jTFIndex = new myJTextField(10, 1);
	private myJTextField jTFName = new myJTextField(128, 0);
	/**
	 * The selected index is sent as the status value: index 0 is the inactive item and index 1 the
	 * active one, matching list_uses built in refresh_info.
	 */
	private JComboBox jCBEnable = new JComboBox();
	private JComboBox jCBPriority = new JComboBox();
	private JTextField jTFProprietor = new JTextField();
	private JTextField jTFDTBeg = new JTextField();
	private JTextField jTFDTEnd = new JTextField();
	private JButton btnroprietor = new JButton("...");
	private JButton btnBeg = new JButton("...");
	private JButton btnEnd = new JButton("...");

	private JLabel jLIndex = new JLabel("Номер *");
	private JLabel jLName = new JLabel("Наименование *");
	private JLabel jLIEnable = new JLabel("Статус *");
	private JLabel jLIPriority = new JLabel("Приоритет *");
	private JLabel jproprietor = new JLabel("Наименование ЮЛ");
	private JLabel Ldatabeg = new JLabel("Дата активации");
	private JLabel Ldataend = new JLabel("Дата окончания");

	/**
	 * The form has three columns: labels, value fields, and a 20px column for the "..." picker
	 * buttons. Fields without a picker span the last two columns.
	 */
	private JPanel jPInsert = new JPanel(new FormLayout(" fill:100px:grow(1), fill:80px:grow(1), 20px", " 20px, 20px, 20px, 20px, 20px, 20px, 20px"));

	private JScrollPane jInputT;

	/**
	 * This text area shows details of the selected row. refresh_info fills it, and refresh resets
	 * it to a single space.
	 */
	private JTextArea JTOut = new JTextArea();

	private JLabel lblFind = new JLabel("Поиск:");
	private JTextField tfFind = new JTextField();
	private JButton btFind = new JButton("Найти");

	private JPanel jPAll = new JPanel(new BorderLayout());


	private JLabel jText = new JLabel(" ");

	private frmLogo frmLogoInLocal;

	public ConnectDB conn;

	private ResultSet rs = null;

	public LogWriter log;

	/**
	 * ep is rebuilt by refresh with one "id title" line per loaded specification.
	 */
	private JEditorPane ep = new JEditorPane();

	/**
	 * A list_num of -1 means no row is cached. refresh sets it back to -1 so the next selection
	 * always reloads from the database in refresh_info.
	 */
	private long list_num = -1;
	private String list_name = "";
	private String list_id_proprietor = "";
	/**
	 * The list_new_* fields are the working values that the create and change dialogs send. The
	 * pickers overwrite them, while the list_* fields keep the last loaded state.
	 */
	private String list_new_id_proprietor = "";
	private String list_proprietor_title = "";
	private String list_timebeg = "";
	private String list_new_timebeg = "";
	private String list_timeend = "";
	private String list_new_timeend = "";
	private int list_uses = 0;
	private int list_priority = 0;

	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem mparams = new JMenuItem("Товар спецификации");
	private JMenuItem mgroupparams = new JMenuItem("Группы товаров спецификации");
	private JMenuItem maddinfo = new JMenuItem("Дополнительная информация");
	private JMenuItem msetazs = new JMenuItem("Установить АЗС спецификации");
	private JMenuItem mgetazs = new JMenuItem("Отобразить АЗС спецификации");

	private JFrame frm;
	private JDialog dlg;
	private Window ww;

	/**
	 * ttFrm chooses a standalone JFrame or a document-modal JDialog over parent. Either way ww
	 * refers to the window, and all later code uses ww only.
	 */
	public frmListSpecification(frmLogo frmLogoIn, final Window parent, boolean ttFrm) {
		if (ttFrm) {
			frm = new JFrame("Справочник спецификаций товаров");
			ww = frm;
		} else {
			dlg = new JDialog(parent, "Справочник спецификаций товаров",  Dialog.ModalityType.DOCUMENT_MODAL);
			ww = dlg;
		}

		//определим размеры фрейма
		Dimension r = new Dimension(950,650);

		//свяжем внутренние указатели логгера и коннектора с внешними
		frmLogoInLocal = frmLogoIn;
		// The connection and logger come from frmLogo, so they must be set before any handler or
		// the final refresh touches the database.
		conn = frmLogoIn.conn;
		log = frmLogoIn.log;

		//установим основные параметры фрейма
		ww.setLayout(new FormLayout(" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px", " 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px"));
		//параметры фрейма
		ww.setSize(r);
		//центр фрейма
		ww.setLocation(parent.getX()+parent.getWidth()/2-(int)r.getWidth()/2, parent.getY()+parent.getHeight()/2-(int)r.getHeight()/2);
		// Pressing Escape while the window itself has focus disposes it through klExit; most child
		// components below get the same listener.
		ww.addKeyListener(klExit);

		jPInsert.setSize(300, 150);

		ep.setContentType("text");

        //запуск обработчика события нажатия кнопок
		jBDel.setMargin(new Insets(1,1,1,1));
		// The handler deletes the selected card after confirmation. The view row is converted to a
		// model row because the table is sorted, so view and model indices can differ.
		jBDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//проверим, что выбрана спецификация
				if (jTable.getSelectedRow() < 0){
					JOptionPane.showMessageDialog(null, "Не выбрана спецификация товара из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				} else {
					//запросим подтверждение удаления
					if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку спецификации товара "+
							"'"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1)+
							"' ?", "Подтверждение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){ 
						try {
							// An empty warning string from the connection is taken as success and
							// replaced with a success message; otherwise the warning text itself
							// is shown.
							conn.ExecAsk("SELECT * FROM gf_do_list_specification_del('"+
									model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+"','0')");
							String error = conn.getWarninig();
							if (error.length() == 0) {
								error = "Карточка успешно удалена.";
							}
							JOptionPane.showMessageDialog(null, error, "", JOptionPane.PLAIN_MESSAGE);
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
						// The table reloads whether the delete succeeded or threw.
						refresh();
					}
				}
			}
		});

		jBDel.addKeyListener(klExit);


		jBNew.setMargin(new Insets(1,1,1,1));
		// The handler prepares the shared form with defaults and repeats the dialog until the user
		// declines or the insert succeeds.
		jBNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The suggested number comes from getmaxnum, and jTFIndex is not editable, so the
				// user cannot type a different one.
				jTFIndex.setText(String.valueOf(getmaxnum()));
				jTFName.setText("");
				jCBEnable.setSelectedIndex(1);
				jTFProprietor.setText("");
				jCBPriority.setSelectedIndex(1);
				jTFDTBeg.setText("");
				jTFDTEnd.setText("");
				// "-1" is sent as the owner id when no entry is picked with the "..." button.
				list_new_id_proprietor = "-1";
				list_new_timebeg = "";
				list_new_timeend = "";
				jText.setText("Создать новую карточку?");
				// Re-showing the same jPAll panel after a validation message keeps what the user
				// typed. The loop ends on No, or through return after a successful call.
				bloop:
					while (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки спецификации товаров", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){ 
						if ((jTFName.getText().length()==0)){
							JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
							continue bloop;
						}
						if ((jTFIndex.getText().length()==0)){
							JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
							continue bloop;
						}
						try {
							// Arguments are passed in this order: number, name with single quotes
							// doubled for the SQL literal, owner id, priority index, start and end
							// dates (empty when unset), and status index.
							conn.ExecAsk("SELECT * FROM gf_do_list_specification_add('"+
									jTFIndex.getText()+"','"+
									jTFName.getText().replace("'", "''")+"','"+
									(list_new_id_proprietor)+"','"+
									(jCBPriority.getSelectedIndex())+"','"+
									(list_new_timebeg)+"','"+
									(list_new_timeend)+"','"+
									(jCBEnable.getSelectedIndex())+"','0')");
							String error = conn.getWarninig();
							if (error.length() == 0) {
								error = "Карточка успешно создана.";
							}
							JOptionPane.showMessageDialog(null, error, "", JOptionPane.PLAIN_MESSAGE);
							refresh();
							// Returning ends the loop after success. If the call throws, control
							// falls back to the loop and the filled form is shown again.
							return;
						} catch (SQLException ex) {
							JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
					}
			}
		});

		jBNew.addKeyListener(klExit);

		jBEdit.setMargin(new Insets(1,1,1,1));
		// Editing reuses the create panel but fills it from the cache of the selected row that
		// refresh_info loaded.
		jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//проверим, что выбрана спецификация
				if (jTable.getSelectedRow() < 0){
					JOptionPane.showMessageDialog(null, "Не выбрана спецификация товара из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				} else {
					// These values are only as current as the last refresh_info call for this row.
					// list_priority and list_uses are used directly as combo indices, so they must
					// lie within each combo's item range.
					jTFIndex.setText(String.valueOf(list_num));
					jTFName.setText(list_name);
					jCBEnable.setSelectedIndex(list_uses);
					jCBPriority.setSelectedIndex(list_priority);
					jTFProprietor.setText(list_proprietor_title);
					jTFDTBeg.setText(list_timebeg);
					jTFDTEnd.setText(list_timeend);
					// The working copies start from the cached values, so a date or owner the user
					// does not touch is sent back unchanged.
					list_new_id_proprietor = list_id_proprietor;
					list_new_timebeg = list_timebeg;
					list_new_timeend = list_timeend;
					jText.setText("Сохранить изменения?");
					bloop:
						while (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки спецификации товаров", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){ 
							if ((jTFName.getText().length()==0)){
								JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								continue bloop;
							}
							if ((jTFIndex.getText().length()==0)){
								JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								continue bloop;
							}
							try {
								// This uses the same argument order as the create call. The number
								// comes from the non-editable field, so it identifies the existing
								// card.
								conn.ExecAsk("SELECT * FROM gf_do_list_specification_change('"+
										jTFIndex.getText()+"','"+
										jTFName.getText().replace("'", "''")+"','"+
										(list_new_id_proprietor)+"','"+
										(jCBPriority.getSelectedIndex())+"','"+
										(list_new_timebeg)+"','"+
										(list_new_timeend)+"','"+
										(jCBEnable.getSelectedIndex())+"','0')");
								String error = conn.getWarninig();
								if (error.length() == 0) {
									error = "Карточка успешно изменена.";
								}
								JOptionPane.showMessageDialog(null, error, "", JOptionPane.PLAIN_MESSAGE);
								refresh();
								return;
							} catch (SQLException ex) {
								JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
								log.writeOp(ex.getMessage());
							}
						}
				}
			}
		});
		jBEdit.addKeyListener(klExit);

		btnBeg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The application-modal dialog blocks this handler until one of its buttons
				// disposes it; closing it by the window frame leaves the date as it was.
				final JDialog dlgask = new JDialog(null, "Дата", Dialog.ModalityType.APPLICATION_MODAL);
				JButton OkButton = new JButton("Применить");
				JButton ResetButton = new JButton("Сбросить");
				JButton CancelButton = new JButton("Отмена");
				final myJTimer tm = new myJTimer();
				JLabel l = new JLabel("ЧЧ:ММ  День/Месяц/Год):");
				Dimension size = new Dimension(350,150);

				dlgask.setLayout(new FormLayout(" 5px, fill:0px:grow(1), 100px, 100px, 100px, 5px", " 5px, 20px, 5px, 20px, 5px, 20px, 5px"));
				dlgask.setSize(size);
				dlgask.setLocationRelativeTo(null);
				dlgask.setResizable(false);
				OkButton.setMargin(new Insets(1,1,1,1));
				CancelButton.setMargin(new Insets(1,1,1,1));
				ResetButton.setMargin(new Insets(1,1,1,1));
				// The picker is only preset when a start date is already chosen, so an unset date
				// opens with myJTimer's own default.
				if (list_new_timebeg.length() > 0){
					tm.setValue2(list_new_timebeg);
				}
				OkButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// Apply stores the picker's value both in the working copy that is sent
						// and in the visible field.
						list_new_timebeg = tm.getValue3();
						jTFDTBeg.setText(tm.getValue3());
						dlgask.dispose();
					}
				});
				ResetButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// Reset clears the start date; the create and change calls then send it as
						// an empty string.
						list_new_timebeg = "";
						jTFDTBeg.setText("");
						dlgask.dispose();
					}
				});
				CancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						dlgask.dispose();
					}
				});
				// The buttons sit in columns 3 to 5 of the bottom row, left to right: Cancel,
				// Reset, Apply.
				dlgask.add(OkButton, new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(CancelButton, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(ResetButton, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(l, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(tm, new CellConstraints(2, 4, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.setVisible(true);
			}
		});
		// This does the same as the start-date picker, but it reads and writes list_new_timeend
		// and jTFDTEnd.
		btnEnd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final JDialog dlgask = new JDialog(null, "Дата", Dialog.ModalityType.APPLICATION_MODAL);
				JButton OkButton = new JButton("Применить");
				JButton ResetButton = new JButton("Сбросить");
				JButton CancelButton = new JButton("Отмена");
				final myJTimer tm = new myJTimer();
				JLabel l = new JLabel("ЧЧ:ММ  День/Месяц/Год):");
				Dimension size = new Dimension(350,150);

				dlgask.setLayout(new FormLayout(" 5px, fill:0px:grow(1), 100px, 100px, 100px, 5px", " 5px, 20px, 5px, 20px, 5px, 20px, 5px"));
				dlgask.setSize(size);
				dlgask.setLocationRelativeTo(null);
				dlgask.setResizable(false);
				OkButton.setMargin(new Insets(1,1,1,1));
				CancelButton.setMargin(new Insets(1,1,1,1));
				ResetButton.setMargin(new Insets(1,1,1,1));
				if (list_new_timeend.length() > 0){
					tm.setValue2(list_new_timeend);
				}
				OkButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						list_new_timeend = tm.getValue3();
						jTFDTEnd.setText(tm.getValue3());
						dlgask.dispose();
					}
				});
				ResetButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						list_new_timeend = "";
						jTFDTEnd.setText("");
						dlgask.dispose();
					}
				});
				CancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						dlgask.dispose();
					}
				});
				dlgask.add(OkButton, new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(CancelButton, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(ResetButton, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(l, new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.add(tm, new CellConstraints(2, 4, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
				dlgask.setVisible(true);
			}
		});

		// The chooser's value is read right after it is built, so it is expected to block until
		// the user has chosen.
		btnroprietor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				myChooseProprietor pr = new myChooseProprietor(frmLogoIn);
				int i = pr.getVal();
				// A result of 0 leaves the current owner id and title unchanged.
				if (i!=0){
					list_new_id_proprietor = String.valueOf(i);
					jTFProprietor.setText(pr.getName());
				}
			}
		});

        // обновление информации при смене выбранной строки
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e) {
				// Events still in progress and an empty selection are ignored; refresh clears the
				// selection, which would otherwise give row -1.
				if (!e.getValueIsAdjusting() && jTable.getSelectedRow() > -1){
					refresh_info();
				}
			}
		});

		jTable.addKeyListener(klExit);

		//настроим колонки
		for (int i=0; i < jTable.getColumnCount(); i++) {
			column = jTable.getColumnModel().getColumn(i);
			if (frmLogoIn.localConf.tablemax){
				if (iLenColumn1[i]!=0){
					column.setPreferredWidth(iLenColumn1[i]);
				} else {
					// Setting max, min and preferred width all to 0 hides the column while keeping
					// its data in the model.
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
				}
			} else {
				if (iLenColumn2[i]!=0){
					column.setPreferredWidth(iLenColumn2[i]);
				}else {
					column.setMaxWidth(0);
					column.setMinWidth(0);
					column.setPreferredWidth(0);
				}
			}
		}
		//создаем и настраиваем все компоненты окна вставки
		jPInsert.add(jLIndex, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		// The arguments are column, row, column span and row span. Span 2 stretches a field over
		// the picker-button column when it has no button.
		jPInsert.add(jTFIndex, new CellConstraints(2, 1, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jLName, new CellConstraints(1, 2, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFName, new CellConstraints(2, 2, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jproprietor, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFProprietor, new CellConstraints(2, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(btnroprietor, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jLIPriority, new CellConstraints(1, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jCBPriority, new CellConstraints(2, 4, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(Ldatabeg, new CellConstraints(1, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFDTBeg, new CellConstraints(2, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(btnBeg, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(Ldataend, new CellConstraints(1, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jTFDTEnd, new CellConstraints(2, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(btnEnd, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jLIEnable, new CellConstraints(1, 7, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		jPInsert.add(jCBEnable, new CellConstraints(2, 7, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		// These fields change only through getmaxnum, the cached row or the picker buttons, which
		// keeps the list_new_* values in step with what is shown.
		jTFIndex.setEditable(false);
		jTFProprietor.setEditable(false);
		jTFDTBeg.setEditable(false);
		jTFDTEnd.setEditable(false);

		//создаем и настраиваем все компоненты окна вывода
		JTOut.setEnabled(false);

		// The area is disabled to make it read-only, so the disabled text colour is set to black
		// to keep its text readable.
		JTOut.setDisabledTextColor(Color.BLACK);
		JTOut.setBackground(new Color(231,231,231));
		JTOut.addKeyListener(klExit);

		jInputT = new JScrollPane(JTOut);
		jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		//настраиваем таблицу
		jTable.setAutoCreateRowSorter(true);
		// The table starts sorted ascending by number. From here on, selected view rows must be
		// converted with convertRowIndexToModel before reading the model.
		jTable.getRowSorter().toggleSortOrder(0);
		jTable.setRowSelectionAllowed(true);
		// Single selection keeps every action on one specification, though setAZS still loops over
		// getSelectedRows.
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(SwingConstants.CENTER);
		jText.setVerticalAlignment(SwingConstants.CENTER);

		// The same jPAll panel, with its question label below, is the message body of both the
		// create and the change confirmation dialogs.
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);

		//пункты Popup меню

		mparams.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each popup item reads the id of the selected row from model column 0 and passes
				// it as a string to the child form or method.
				new frmListSpecificationInputParam(frmLogoInLocal, ww, model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
			}
		});
		jpopup.add(mparams);

		mgroupparams.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new frmListSpecificationInputGroupParam(frmLogoInLocal, ww, model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
			}
		});
		jpopup.add(mgroupparams);


		maddinfo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new frmListSpecificationInputConf(frmLogoInLocal, ww, model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
			}
		});
		jpopup.add(maddinfo);

		//Разделитель
		jpopup.addSeparator();

		msetazs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setAZS also needs frmLogoIn for its settings and for opening the AZS chooser.
				setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
			}
		});
		jpopup.add(msetazs);

		mgetazs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
			}
		});
		jpopup.add(mgetazs);

		jTable.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { 
				// The popup opens only for a button other than the left one and only on press
				// events; 501 is MouseEvent.MOUSE_PRESSED. The row under the pointer comes from
				// integer division, for example y = 47 with a row height of 16 gives row 2, which
				// is selected before the menu appears.
				if(e.getButton() != 1) {
					if (e.getID()==501){
						//получим индекс в таблице отображения
						int intIndex = (int) (Math.round(e.getY()/jTable.getRowHeight()));
						//обновим индекс в таблице выбора
						jTable.setRowSelectionInterval(intIndex, intIndex);
						if (jTable.getSelectedRowCount()>0) {
							// The item that shows AZS is enabled only when exactly one row is
							// selected.
							mgetazs.setEnabled((jTable.getSelectedRowCount()==1));
							jpopup.show(jTable, e.getX(), e.getY()); 
						}
					}
                }
			}
		});

		//позиционируем все компоненты на конечной форме
		ww.add(jBNew, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		// The window grid puts the table in row 2, the search bar in row 4, the details area in
		// row 6 and the action buttons in row 8, all between columns 2 and 6.
		ww.add(jBEdit, new CellConstraints(5, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jBDel, new CellConstraints(6, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jInputT, new CellConstraints(2, 6, 5, 1, CellConstraints.FILL, CellConstraints.FILL));

		jCBEnable.addItem("Не активный");
		jCBEnable.addItem("Активный");

		// The selected index is sent as the priority, and refresh_info reads the stored priority
		// id back as an index, so ids 0 to 2 map to these three items in order.
		jCBPriority.addItem("Низкий");
		jCBPriority.addItem("Средний");
		jCBPriority.addItem("Высокий");
		// Index 1 is the default for both combos, and the create handler sets the same defaults
		// again.
		jCBEnable.setSelectedIndex(1);
		jCBPriority.setSelectedIndex(1);
		JScroll = new JScrollPane(jTable);
		ww.add(JScroll, new CellConstraints(2, 2, 5, 1, CellConstraints.FILL, CellConstraints.FILL));
		lblFind.addKeyListener(klExit);
		ww.add(lblFind, new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		tfFind.addKeyListener(new KeyListener() {

			// Escape (27) closes the window only when the search text is empty; otherwise it
			// clears the text and reloads the full list. Enter (10) reloads with the current
			// filter.
			public void keyPressed(KeyEvent ke) {

				int key = ke.getKeyCode(); // The keycode
				if(key == 27) {
					if (tfFind.getText().equals("")) {
						ww.dispose();
					} else {
						tfFind.setText("");
						refresh();
					}
				}
				if (key == 10) {
					refresh();
				}
			}

			public void keyReleased(KeyEvent arg0) {
			}

			public void keyTyped(KeyEvent arg0) {
			}
		});
		ww.add(tfFind, new CellConstraints(3, 4, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		btFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		btFind.addKeyListener(klExit);
		ww.add(btFind, new CellConstraints(6, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		//блокируем кнопки включения/модификации/удаления спецификаций без специальных прав
		jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[9]);
		jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[9]);

		//заполним ядро фрейма
		refresh();
		//выводим окно на экран
		ww.setVisible(true);
	}

	/**
	 * The method reloads the table from the database using the search text as a filter, then
	 * resets the details area and the cached row.
	 */
	private void refresh() {
		String spec = "";
		// The selection is cleared first so that removing rows does not fire the listener on rows
		// that are going away.
		jTable.clearSelection();
		while (model.getRowCount()>0) {
			model.removeRow(0);
		}
		try {
			ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// CTE A uses PostgreSQL DISTINCT ON with timeop DESC to keep only the newest history
			// record per specification. The LEFT JOIN keeps specifications without history, which
			// then show '-' as the author and an empty time.
			rs = conn.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_specification) "+
								              "id_specification, "+
								              "TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, "+
								              "username "+
								              " FROM gd_list_specification_history " +
								              " ORDER BY id_specification, timeop DESC)" + 
								   "SELECT id_o, "+
								           "title_o, "+
								           "id_proprietor_o, "+
								           "proprietor_title_o, "+
								           "id_priority_o, "+
								           "priority_title_o, "+
								           "list_access_o, "+
								           "timebeg_o, "+
								           "timeend_o, "+
								           "showing_o, "+
								           "COALESCE(A.username,'-'), "+
								           "COALESCE(A.t,'') "+
								      "FROM gf_get_list_specification_list('"+tfFind.getText().replace("'", "''")+"') as t " +
								      " LEFT JOIN A ON id_o=A.id_specification " +
								      " ORDER BY id_o");
			while (rs.next()) {
				// Result columns map to the table as follows: 1 is the id, 2 the name, 4 the owner
				// title, 6 the priority title, 7, 8 and 9 fill the next three columns, 10 becomes
				// the status text, 12 is the last-change time and 11 its author.
				model.addRow(new Object[] { 
						rs.getLong(1),
						rs.getString(2),
						rs.getString(4),
						rs.getString(6),
						rs.getString(7),
						rs.getString(8),
						rs.getString(9),
						rs.getBoolean(10)?"Активный":"Не активный",
						rs.getString(12),
						rs.getString(11)
						});
				spec = spec + rs.getString(1) + " " + rs.getString(2) + "\n";
			}

		} catch (SQLException ex) {
			// On a query error the message is only logged, so the table stays empty or partly
			// filled while the cursor is still reset in finally.
			log.writeErr(ex.getMessage());
		} finally {
			ww.setCursor(Cursor.getDefaultCursor());
		}
		ep.setText(spec);
		// list_num is reset so that selecting any row afterwards reloads its details instead of
		// reusing stale cached values.
		model.newRowsAdded(new TableModelEvent(model));
		JTOut.setText(" ");
		list_num = -1;
	}

	/**
	 * The method returns the highest specification id plus one, for example 8 when the highest id
	 * is 7. It returns 1 when the table is empty or the query fails.
	 */
	private int getmaxnum() {
		int intiger = 1;
		try {
			rs = conn.QueryAsk("SELECT id+1 FROM gd_list_specification ORDER BY id DESC LIMIT 1;");
			while (rs.next()) {
				intiger = rs.getInt(1);
			}
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
		return intiger;
	}
	/**
	 * The method loads the full record of the selected row into the list_* cache and the details
	 * area. When AZS transfer tracking is on, it also lists the AZS entries that have not yet
	 * received the latest change.
	 */
	private void refresh_info() {
		boolean t = true;
		long max = -1;
		// Loading is skipped when the selected id equals the cached list_num, so reselecting the
		// same row costs no query.
		if (list_num != func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString())){
			try {
				// CTE A takes the newest num_modification of this specification. The inner join
				// means a specification without any history record returns no row, and the cached
				// fields then keep their previous values.
				rs = conn.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_specification) "+
									               "id_specification, "+
									               "num_modification "+
									          "FROM gd_list_specification_history "+
									         "WHERE id_specification = "+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+" "+
									      "ORDER BY id_specification, timeop DESC)" +
								    "SELECT t.*, A.num_modification "+
								      "FROM gf_get_list_specification_list( '') as t, A "+
								     "WHERE id_o="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+" AND t.id_o=A.id_specification");
				// Columns 1 to 10 come from the stored function, and column 11 is the modification
				// number that the second query compares against.
				if (rs.next()) {
					list_num = rs.getLong(1);
					list_name = rs.getString(2);
					list_id_proprietor = rs.getString(3);
					list_proprietor_title = rs.getString(4);
					list_priority = rs.getInt(5);
					list_timebeg = rs.getString(8);
					list_timeend = rs.getString(9);
					// The boolean status becomes the combo index used by the change dialog: 1 for
					// true, 0 for false.
					list_uses = rs.getBoolean(10)?1:0;
					max  =  rs.getLong(11);
					JTOut.setText("Номер: "+list_num+"\nНаименование: "+list_name+"\n");
				}
				// Each listed entry has a transferred modification number below max, and a missing
				// transfer row counts as 0. With max 5, an entry at 3 or with no row is listed,
				// while one at 5 is not.
				if (frmLogoInLocal.localConf.bHaveSubAZS){
					//АЗС, которым ещё не передано последнее изменение
					rs = conn.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title "+
								         "FROM sd_ident "+
								         "LEFT JOIN uremote.sd_transfer_code as t "+
								           "ON sd_ident.id=t.id_shop "+
								        "WHERE id_shop_type=2 AND deleted=false AND COALESCE(t.num_modification,0) < "+max+" "+
								     "ORDER BY sd_ident.title, sd_ident.doc_num");
					while (rs.next()) {
						// The flag t makes the header line print once, before the first entry, and
						// not at all when nothing is pending.
						if (t){
							JTOut.setText(JTOut.getText() + "\nПоследнее изменение не передано:\n");
							t = false;
						}
						JTOut.setText(JTOut.getText() + rs.getString(3)+" "+rs.getString(2)+"(id:"+rs.getString(1)+")\n");
					}
				}
				// The caret moves back to the start so the area shows the top of the text after
				// the appends.
				JTOut.setCaretPosition(0);
			} catch (SQLException ex) {
				log.writeErr(ex.getMessage());
			}
		}
	}

	/**
	 * The method opens a fixed-size dialog that lists the AZS groups and the individual AZS
	 * entries granted access to specification id. It uses absolute positioning because the layout
	 * is null.
	 */
	private void showAZS(String id) {
        final JDialog dlgparamshow = new JDialog (ww,"Список АЗС спецификации товара", JDialog.ModalityType.DOCUMENT_MODAL); 
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(600,500));
        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2, ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);
        JLabel out = new JLabel();
        out.setVerticalAlignment(SwingConstants.TOP);
        JScrollPane j = new JScrollPane(out);
        j.setBounds(new Rectangle(10, 10, 580, 430));
        j.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        j.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        JButton created = new JButton("Закрыть");
        created.setBounds(new Rectangle(490, 447, 100, 20));
        created.addActionListener (new ActionListener () {
        	public void actionPerformed(ActionEvent e) {
				dlgparamshow.dispose();
			}
        });
        dlgparamshow.add(created);
        // The placeholder text stays only if both queries return no rows.
        out.setText(out.getText()+"<html>Доступные АЗС не настроены.</html>");
		//показываем АЗС, которым доступна спецификация
		try {
			// t marks that the current section has no rows yet, so its heading and table opening
			// are written once; it is reset before the second section.
			boolean t = true;
			//текст-заглушка заменяется только при выводе первого раздела
			boolean first = true;
			// Group grants are access rows where id_shop is -1 and id_matrix names a group.
			rs = conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_list_specification_access as t1 "+
								"WHERE t1.id_specification="+id+" AND t1.id_shop="+"(-1)"+" AND t1.id_matrix!=(-1) "+
							  "AND t0.id=t1.id_matrix ORDER BY t0.id");
			while (rs.next()) {
				if (t) {
					t = false;
					if (first){
						out.setText("<html>");
						first = false;
					}
					out.setText(out.getText()+"<div>Для группы АЗС: </div><br/><table>");
				}
				out.setText(out.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
			}
			if (!t){
				out.setText(out.getText()+"</table><br/><br/>");
			}
			t = true;
			// Individual grants are access rows where id_matrix is -1 and id_shop names an entry.
			rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_list_specification_access as t1 "+
								"WHERE t1.id_specification="+id+" AND t1.id_shop!="+"(-1)"+" AND t1.id_matrix=(-1) "+
							  "AND t0.id=t1.id_shop ORDER BY t0.id");
			while (rs.next()) {
				if (t) {
					t = false;
					if (first){
						out.setText("<html>");
						first = false;
					}
					out.setText(out.getText()+"<div>Для АЗС: </div><br/><table>");
				}
				out.setText(out.getText()+"<tr><td>"+rs.getString(1)+"</td></tr>");
			}
			if (!t){
				out.setText(out.getText()+"</table><br/><br/>");
			}
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
		// The closing tag is appended after both sections, and also after an error, before the
		// dialog is shown.
		out.setText(out.getText()+"</html>");
		dlgparamshow.add(j);
		dlgparamshow.setVisible(true);		
	}
	/**
	 * The method asks for AZS entries or groups and for grant or revoke. It then calls the access
	 * stored function once per selected row and reloads the table.
	 */
	void setAZS(String id, frmLogo frmLogoIn){
		String m = "1";
		String nAZS = "";
		String nGAZS = "";
		String name_list = "";
		// Only when setting 79 equals "2" may the user choose groups instead of individual
		// entries; otherwise the entry chooser opens directly.
		if (frmLogoIn.localConf.bConf[79].equals("2")) {
			final ButtonGroup bgbAZS = new ButtonGroup();
			JRadioButton rbAZS = new JRadioButton("Выбранные АЗС");
			JRadioButton rbGAZS = new JRadioButton("Выбранные группы АЗС");
			bgbAZS.add(rbAZS);
			bgbAZS.add(rbGAZS);
			JPanel inP = new JPanel();
			inP.setLayout(new GridLayout(2, 1));
			inP.add(rbAZS);
			inP.add(rbGAZS);
			rbAZS.setSelected(true);
			if (JOptionPane.showConfirmDialog(null, inP, "Изменение АЗС спецификации товара", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
				if (rbAZS.isSelected()) {
					frmShopNum azs = new frmShopNum(frmLogoIn, ww, false, false);
					nAZS = azs.Show(1);
					// A null result from the chooser means the user cancelled, so nothing is
					// changed.
					if (nAZS == null){
						return;
					}
					name_list = azs.getNameList();
				}
				if (rbGAZS.isSelected()) {
					frmShopNum azs = new frmShopNum(frmLogoIn, ww, true, false);
					nGAZS = azs.ShowGroup2(1);
					if (nGAZS == null){
						return;
					}
					name_list = azs.getNameList();
				}
			} else {
				return;
			}
		} else {
			frmShopNum azs = new frmShopNum(frmLogoIn, ww, false, false);
			nAZS = azs.Show(1);
			if (nAZS == null){
				return;
			}
			name_list = azs.getNameList();
		}
		// Grant sends "1" and revoke sends "0" as the mode argument.
		final ButtonGroup bgb = new ButtonGroup();
		JRadioButton rb1 = new JRadioButton("Дать доступ");
		JRadioButton rb2 = new JRadioButton("Отменить доступ");
		bgb.add(rb1);
		bgb.add(rb2);
		JPanel inP = new JPanel();
		inP.setLayout(new GridLayout(2, 1));
		inP.add(rb1);
		inP.add(rb2);
	    rb1.setSelected(true);
	    if (JOptionPane.showConfirmDialog(null, inP, "Изменение АЗС спецификации товара "+name_list, JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
			if (rb1.isSelected()){
				m = "1";
			}
			if (rb2.isSelected()){
				m = "0";
			}
			// An empty list is replaced by the bare word null, because these values are put into
			// the SQL call without quotes.
			if(nGAZS.length()==0){
				nGAZS = "null";
			}
			if(nAZS.length()==0){
				nAZS = "null";
			}
			// Selected rows are processed from last to first, and each one's id is converted from
			// view to model index.
			int i = jTable.getSelectedRowCount();
			String s = "";
			while (i>0){
				try {
					i = i-1;
					conn.ExecAsk("SELECT * FROM gf_do_list_specification_access_change('"+
						model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[i]), 0).toString()+"', '"+
						m+"' ,"+nAZS+","+nGAZS+",'0')");
						// Only the warning of the last call is kept and shown at the end.
						s = conn.getWarninig();
				} catch (SQLException ex) {
					JOptionPane.showMessageDialog(null, ex.getMessage(), "", JOptionPane.PLAIN_MESSAGE);
					log.writeOp(ex.getMessage());
					// On the first failure the remaining rows are skipped and the table is not
					// reloaded.
					return;
				}
			}
			if (s.length()==0){
				s = "Данные сохранены.";
			}
			JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
			refresh();
		}
	}

	int curpos=1;
	/**
	 * This shared listener disposes the window when Escape (key code 27) is pressed in any
	 * component it is attached to.
	 */
	KeyListener klExit = new KeyListener() {

		public void keyPressed(KeyEvent ke) {

			int key = ke.getKeyCode(); // The keycode
			if(key == 27) {
				ww.dispose();
			}
		}

		public void keyReleased(KeyEvent arg0) {
		}

		public void keyTyped(KeyEvent arg0) {
		}
	};
}
