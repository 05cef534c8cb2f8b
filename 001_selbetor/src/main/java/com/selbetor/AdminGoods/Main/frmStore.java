/*
 * Shows a paged, searchable list of stores read from the database. It lets the user create, edit
 * and delete store cards and choose which АЗС or АЗС groups may use a store. The constructor
 * builds either a top-level frame or a document-modal dialog, keeps it in ww, wires the controls
 * and finally sets a sort key. Later reloads go through refresh, which reads the row count and one
 * page using the shared search text, filter, sortCol, sortDesc and currentPage. LoggingRowSorter
 * and the filter menu both change that shared state and call refresh(1). Selecting a row calls
 * refresh_info, which caches the store's fields in the list_* members that the edit button puts
 * into the form.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class frmStore
{
    /**
     * Inserted as is after the ORDER BY column in the page query; LoggingRowSorter.sort sets it to
     * "ASC" or "DESC".
     */
    String sortDesc = "ASC"; // Порядок сортировки
    /**
     * SQL column name used in ORDER BY; LoggingRowSorter.sort maps the clicked table column index
     * to one of the names selected by refresh.
     */
    String sortCol = "title_o"; // Колонка сортировки

	/**
	 * Eleven display columns, in the order refresh adds values to each row; both width arrays
	 * below have one entry per column at the same index.
	 */
	String columnNames[] = { "Ном.", "Наименование", "Адрес", "КПП", "Gln", "Наименование ЮЛ", "ИНН ЮЛ", "КПП ЮЛ", "Статус", "Последнее изменение","Изменение внес" };
	Object[][] data = new Object[][] {};

	/**
	 * Table model for the current page only; cells are read-only, so all changes go through the
	 * create, edit and delete dialogs.
	 */
	private DefaultTableModel model = new DefaultTableModel(data, columnNames)
    {
        @Override
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
        
        // Column 0 is declared Long to match the rs.getLong value refresh puts there; the other
        // columns fall back to Object.
        @Override
        public Class <?> getColumnClass(int columnIndex){
        switch (columnIndex){
            case 0: return Long.class;
            default:
                return Object.class;
             }
         }
    };

	private JTable jTable = new JTable(model);
	private TableColumn column = null;
	private JScrollPane JScroll;
	/**
	 * Used when localConf.tablemax is true; a 0 here would hide the column the same way as in the
	 * array below.
	 */
	private int iLenColumn1[] = // Ширина колонок в расширенном режиме таблицы
	{ 50, 100, 100, 70, 70, 70, 70, 70, 70, 100, 100 };
	/**
	 * A 0 entry hides the column by forcing its min, max and preferred widths to 0, so this mode
	 * shows only number, name, address and status.
	 */
	private int iLenColumn2[] = // Ширина колонок в обычном режиме таблицы (0 - колонка скрыта)
	{ 20, 100, 100, 0,0, 0, 0, 0, 30, 0,0 };
	private JButton jBNew = new JButton("Создать"); // Кнопки создания, удаления и изменения
	private JButton jBDel = new JButton("Удалить");
	private JButton jBEdit = new JButton("Изменить");

	/**
	 * Shared by the create and edit dialogs: both fill these fields, show jPAll and read the texts
	 * back into the SQL call.
	 */
	private myJTextField jTFName = new myJTextField(39, 0); // Поля ввода наименования и номера
	private myJTextField jTFIndex = new myJTextField(5, 1);

	private myJTextField jTFAddress = new myJTextField(1023, 0);
	private myJTextField jTFphone = new myJTextField(1023, 0);
	private myJTextField jTFextra = new myJTextField(1023, 0);

	/**
	 * Index 0 is "Неактивный" and 1 is "Активный"; the selected index is sent as the status
	 * argument and matches the 0/1 held in list_uses.
	 */
	private JComboBox <String>  jCBEnable = new JComboBox <String> (); // Выбор статуса склада

	
	private JLabel jLIndex = new JLabel("Номер *");
	private JLabel jLName = new JLabel("Наименование *");

	private JLabel jLIEnable = new JLabel("Статус *"); 

	private JLabel jLAddress = new JLabel("Адрес");
	private JLabel jLphone = new JLabel("Телефон");

	private JLabel jLextra = new JLabel("Дополнительно");
	/**
	 * Six rows of label and field pairs, added in the constructor; jPAll wraps this panel with the
	 * prompt label jText below it.
	 */
	private JPanel jPInsert = new JPanel(new GridLayout(6, 2));

	private JScrollPane jInputT;

	/**
	 * Read-only details area filled by refresh_info; refresh resets it to a single space after
	 * every reload.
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
	private JEditorPane ep = new JEditorPane();

	/**
	 * Cache of the store last read by refresh_info. list_num holds -1 when nothing is cached, so
	 * the next selection always triggers a database read.
	 */
	private int list_num = -1; // Данные выбранного склада
	private String list_name = "";
	private String list_address = "";
	private String list_phone = "";
	private String list_extra = "";
	/**
	 * 1 for an active store and 0 for an inactive one, used directly as the combo box index in the
	 * edit dialog.
	 */
	private int list_uses = 0;

	private JPopupMenu jpopup = new JPopupMenu();
	private JMenuItem maddinfo = new JMenuItem("Дополнительная информация");
	private JMenuItem mprint = new JMenuItem("Распечатать данный список");
	private JMenuItem msetazs = new JMenuItem("Установить АЗС склада");
	private JMenuItem mgetazs = new JMenuItem("Отобразить АЗС склада");
	private JFrame frm; 
	private JDialog dlg;
	/**
	 * Either frm or dlg, depending on the constructor's start flag; all layout, cursor, centering
	 * and close calls go through this reference.
	 */
	private Window ww;
	/**
	 * Selection strings returned by frmShopNum in setAZS; an empty string is replaced by the
	 * literal SQL null before the access call.
	 */
	private String imasArray = "";
	private String ishopArray = "";

	JMenuBar menuBar = new JMenuBar();
	/**
	 * Menu title is rewritten by radiofn to show the chosen filter; the five radio items share
	 * directionGroup, so only one filter is selected at a time.
	 */
	JMenu fileMenu3 = new JMenu("Фильтр (Выбрано: Все склады)");
	JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все склады");
	JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Все активные склады");
	JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все неактивные склады");
	JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("Активные для АЗС");
	JRadioButtonMenuItem fileMenu315 = new JRadioButtonMenuItem("Активные для группы АЗС");
	ButtonGroup directionGroup = new ButtonGroup();

	/**
	 * Number (1 to 5) of the last filter item that was actually applied; radiofn uses it to
	 * reselect that item when the user cancels the АЗС or group choice.
	 */
	int curpos = 1;
	/**
	 * SQL fragment appended after "WHERE 1=1" in both refresh queries; an empty string means no
	 * extra condition.
	 */
	String filter = "";

	/**
	 * Holds the total number of matching rows from the COUNT query, not a page count;
	 * refreshPageButtonPanel divides it by limit.
	 */
	int count_of_pages = 0;
    private JPanel contentPanel = new JPanel();
    /**
     * Page size used both for LIMIT and for the page count; with 250 matching rows this gives
     * ceil(250 / 100) = 3 pages.
     */
    private int limit = 100;      // Кол-во строк на страницу

    private int currentPage = 1;          // Текущая страница
    private JPanel pageLinkPanel = new JPanel();
    public JPanel getContentPanel() { return contentPanel; }

    /**
     * Upper bound on page buttons before the bar switches to a condensed form with ellipses.
     */
    private static final int MaxPagingCompToShow = 9;
    private static final String Ellipses = "...";
    /**
     * Creates one toggle button labelled with the page number. The action command defaults to the
     * button text, so parsing it gives the page to load. The shared group keeps only one button
     * pressed, and the button for currentPage starts pressed.
     */
    private void addPageButton(final JPanel jpanel, ButtonGroup group, final int pageNumber) {
        JToggleButton button = new JToggleButton(Integer.toString(pageNumber));
        button.setMargin(new Insets(1, 3, 1, 3));
        group.add(button);
        jpanel.add(button);
        if(pageNumber == currentPage) {
            button.setSelected(true);
        }
        button.addActionListener(new ActionListener(){
          @Override
        	public void actionPerformed(ActionEvent event) {
            currentPage = Integer.parseInt(event.getActionCommand());
            System.out.println(currentPage+"= currentPage ="+ pageNumber);
            refresh(currentPage);
          }
        });
    }
   
    private Component createEllipsesComponent() {
        return new JLabel(Ellipses, JLabel.CENTER);
    }
    
    /**
     * Adds buttons for every page from startPage to endPage inclusive; nothing is added when
     * startPage is greater than endPage.
     */
    private void addPageButtonRange(JPanel newPanel, ButtonGroup newPageButtonGroup, int startPage, int endPage) {
        for (int i = startPage; i <= endPage; i++) {
            addPageButton(newPanel, newPageButtonGroup, i);
        }
    }

	/**
	 * With start true the form is an independent JFrame, otherwise a DOCUMENT_MODAL dialog owned
	 * by frmIn. The connection, log and settings come from frm2. No direct refresh call is made
	 * here; the first page is loaded when the sort key is set near the end.
	 */
	public frmStore(frmLogo frm2, JFrame frmIn, boolean start)
	{
		if (start==true)
		  {
		    frm=new JFrame("Справочник складов");
	  		 ww=frm;
		  }
		   else
		  {
	 	    dlg=new JDialog(frmIn,"Справочник складов", Dialog.ModalityType.DOCUMENT_MODAL );
		  ww=dlg;
		  }

		Dimension frmDefaultRmSize = new Dimension(1000, 700); // Установка размера окна
		frmLogoInLocal = frm2; // Информационное окно программы
		conn = frm2.conn;
		log = frm2.log;

		 // Columns and rows for the FormLayout cells used below: the table fills row 2, page
		 // buttons row 3, search row 5, details row 7 and the action buttons row 9.
		 ww.setLayout(new FormLayout(" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px", 
		                           " 5px, fill:1px:grow(1), 30px, 5px, 20px, 5px, 180px, 5px, 20px, 5px"));
		
		// Задание параметров формы

		ww.setSize(frmDefaultRmSize);

		// Centers the new window over frmIn. For example, frmIn at x = 100 with width 1200 gives
		// 100 + 600 - 500 = 200 for a 1000-wide window.
		ww.setLocation(frmIn.getX() + frmIn.getWidth() / 2 - (int) frmDefaultRmSize.getWidth() / 2, frmIn.getY()
				+ frmIn.getHeight() / 2 - (int) frmDefaultRmSize.getHeight() / 2); // Центр окна в центре главного
																			// окна

		// Обработчик нажатия клавиши выхода, который используется для всех компонентов
		// формы (действие при нажатии на ESC в любом месте - закрытие текущей формы)
		ww.addKeyListener(klExit); // Привязка обработчка к текущей форме

		jPInsert.setSize(300, 150);
		ep.setContentType("text");

		// Кнопка удаления

		jBDel.setMargin(new Insets(1, 1, 1, 1));
		// Deletes the selected store after confirmation by calling gf_do_str_del with the id from
		// column 0, then reloads the current page whether the call succeeded or failed.
		jBDel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (jTable.getSelectedRow() < 0)
				{
					JOptionPane.showMessageDialog(null, "Не выбран склад из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);

				}
				else
				{ // Запрос на удаление
					int responce = JOptionPane.showConfirmDialog(null,
							"Вы уверены, что хотите удалить карточку со складом '" + model.getValueAt(jTable.getSelectedRow(), 1) + "' ?", "Подтверждение",
							JOptionPane.YES_NO_OPTION);

					if (responce == JOptionPane.YES_OPTION)
					{
						String warnungString = "";
						try
						{
							conn.ExecAsk("SELECT * FROM gf_do_str_del(" + model.getValueAt(jTable.getSelectedRow(), 0).toString() + ",'0')"); // Удаляем
							// A non-empty warning from the connection is shown in place of the
							// success text, so database-side messages reach the user.
							warnungString = conn.getWarninig();
							if (warnungString.length() == 0)
							{
								warnungString = "Карточка успешно удалена.";
							}
							JOptionPane.showMessageDialog(null,warnungString , "",JOptionPane.PLAIN_MESSAGE);

						}
						catch (SQLException ex)
						{
							JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						}
						refresh(currentPage); // Обновляем данные
					} // Конец если запрос на удаление положительный
				}// Конец если строка таблицы выбрана
			}
		});
		jBDel.addKeyListener(klExit);

		// Only users whose frm2.Type is 0 see the delete button; the enabled state is set
		// separately from bMakeChange[5].
		if (frm2.Type != 0)
		{
			jBDel.setVisible(false);
		}

		// Кнопка вставки записи
		jBNew.setMargin(new Insets(1, 1, 1, 1));
		// Pre-fills the number with max id + 1 and clears the text fields. The form stays in a
		// loop: each "Yes" with a missing name or number shows an error and reopens the form with
		// the entered values. A successful insert returns, "No" ends the loop, and a database
		// error reloads the table and reopens the form.
		jBNew.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				jTFIndex.setText(String.valueOf(getmaxnum())); // Подставляем новый
																// доступный номер
				jTFName.setText("");
				jTFAddress.setText("");
				jTFextra.setText("");
				jTFphone.setText("");

				jText.setText("Создать новую карточку?");
				while (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки склада",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) // Успех
				{

				  if (jTFName.getText().length() == 0)
				  { // Если не ввели наименование
					JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				  }
				  else
				   if (jTFIndex.getText().length() == 0)
				   { // Если номер не введен
					JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				   }
				   else
				   {
					// Запись информации
					
					String warnungString = "";
					try
					{
						
						// Single quotes in each text are doubled so the value stays inside its SQL
						// string literal; the combo box index is sent as the status.
						conn.ExecAsk("SELECT * FROM gf_do_str_add('" + jTFIndex.getText().replace("'", "''") + "','" + jTFName.getText().replace("'", "''")
								+ "','" + jTFAddress.getText().replace("'", "''") + "','" + jTFphone.getText().replace("'", "''")
								+ "','" + jTFextra.getText().replace("'", "''") + "', '" + jCBEnable.getSelectedIndex() + "','0')");
						
						warnungString = conn.getWarninig();
						if (warnungString.length() == 0)
						{
							warnungString = "Карточка успешно создана.";
						}
						JOptionPane.showMessageDialog(null,warnungString , "",JOptionPane.PLAIN_MESSAGE);
						
						refresh(currentPage);// Обновляем данные на формах
						return;

					}
					catch (SQLException ex)
					{
						JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(ex.getMessage());
						refresh(currentPage);// Обновляем данные на формах
					}

				  } // Конец действий по контроля правильности ввода

				} // Конец исполнения если клиент не ответил отменил вставку
			}
		});
		jBNew.addKeyListener(klExit);

		// Кнопка изменения карточки склада
		jBEdit.setMargin(new Insets(1, 1, 1, 1));
		// Fills the form from the list_* values that refresh_info cached for the selected row and
		// runs the same validate-and-retry loop as creation. The row id from column 0 is the key,
		// and the number field is sent as a separate value, so the number can be changed.
		jBEdit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				if (jTable.getSelectedRow() < 0)
				{
					JOptionPane.showMessageDialog(null, "Не выбран склад из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);

				}
				else
				{ // Успех
					jTFIndex.setText(String.valueOf(list_num)); // Заполняем поля значениями
																// выбранного склада
					jTFName.setText(list_name);
					jTFAddress.setText(list_address);
					jTFphone.setText(list_phone);
					jTFextra.setText(list_extra);
					jCBEnable.setSelectedIndex(list_uses);

					jText.setText("Сохранить изменения?");
				   while (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки склада",
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) // Успех
				   {		

				     if (jTFName.getText().length() == 0)
				     { // Если не ввели наименование
					 JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				      }
				     else
				      if (jTFIndex.getText().length() == 0)
				      { // Если номер не введен
					  JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
				      }
				      else
				      {
						// Запись информации
				         String warnungString = "";
					     try
						 {
						
						   conn.ExecAsk("SELECT * FROM gf_do_str_change(" + model.getValueAt(jTable.getSelectedRow(), 0).toString()+","+
							"'"+jTFIndex.getText().replace("'", "''")+"',"+
						    " '"+jTFName.getText().replace("'", "''")+"',"+  
						    " '"+jTFAddress.getText().replace("'", "''")+"',"+  
						    " '"+jTFphone.getText().replace("'", "''")+"',"+  
						    " '"+jTFextra.getText().replace("'", "''") + "', '" + jCBEnable.getSelectedIndex() + "','0');"); 
						   
						    warnungString = conn.getWarninig();
							if (warnungString.length() == 0)
							{
								warnungString = "Карточка успешно изменена.";
							}
							JOptionPane.showMessageDialog(null,warnungString , "",JOptionPane.PLAIN_MESSAGE);
							
							refresh(currentPage);// Обновляем данные на формах
							return;
						   

						  }
					     catch (SQLException ex)
						  {
							JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
							log.writeOp(ex.getMessage());
						  }

				       } // Конец действий по контроля правильности ввода

				   } // Конец исполнения если клиент не ответил отменил вставку
				} // Конец если строка таблицы выбрана

			}
		});
		jBEdit.addKeyListener(klExit);

		// Изменение выбранной строки в таблице
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if ((e.getValueIsAdjusting() == false) && (jTable.getSelectedRow() > -1))
				{
					refresh_info();
				}

			}
		});

		
		jTable.addKeyListener(klExit); 
		// Applies one of the two width arrays by column index depending on localConf.tablemax; a
		// zero width hides that column completely.
		for (int i = 0; i < jTable.getColumnCount(); i++)
		{
			column = jTable.getColumnModel().getColumn(i);
			if (frmLogoInLocal.localConf.tablemax)
			{
				if (iLenColumn1[i] != 0) { column.setPreferredWidth(iLenColumn1[i]); } else 
				{ column.setMaxWidth(0); column.setMinWidth(0); column.setPreferredWidth(0); }
			}
			else
			{
			  if (iLenColumn2[i] != 0) { column.setPreferredWidth(iLenColumn2[i]); } else
			  { column.setMaxWidth(0); column.setMinWidth(0); column.setPreferredWidth(0); }
			}
		}
		jPInsert.add(jLIndex);
		jPInsert.add(jTFIndex);

		jPInsert.add(jLName);
		jPInsert.add(jTFName);

		jPInsert.add(jLAddress);
		jPInsert.add(jTFAddress);

		jPInsert.add(jLphone);
		jPInsert.add(jTFphone);

		jPInsert.add(jLextra);
		jPInsert.add(jTFextra);
		
		jPInsert.add(jLIEnable);
		jPInsert.add(jCBEnable);

		// Disabled so it cannot be edited, with black disabled text and a grey background so its
		// contents stay readable.
		JTOut.setEnabled(false);
		JTOut.setDisabledTextColor(Color.BLACK);
		JTOut.setBackground(new Color(231, 231, 231));
		JTOut.addKeyListener(klExit);

		jInputT = new JScrollPane(JTOut);
		jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER); // Нет
																						// горизонтального
																						// бегунка
		jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS); // Есть
																					// вертикальный
																					// бегунок
																					// постоянно

		// Установка сортировки таблицы
		jTable.setAutoCreateRowSorter(false); // Запрет использования собственной
										    // сортировки
		LoggingRowSorter sorter = new LoggingRowSorter(model);
		jTable.setRowSorter(sorter);

		jTable.setRowSelectionAllowed(true);
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		jText.setPreferredSize(new Dimension(0, 24)); // Текст для фона при создании новой вставки
		jText.setHorizontalAlignment(SwingConstants.CENTER);
		jText.setVerticalAlignment(SwingConstants.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);

		// Обработчик дополнительной информации по складу
		maddinfo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
              new frmStoreInputConf(frmLogoInLocal,ww, model.getValueAt(jTable.getSelectedRow(), 0).toString()); 
              refresh(currentPage); // Перерисовываем содержимое таблицы
            }
         });
        jpopup.add(maddinfo);

		mprint.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
			  	try 
			  	{ 
			      	jTable.print();
			  	} catch (PrinterException pe) { pe.printStackTrace(); }
			}
		});
		jpopup.add(mprint);

		// The menu items for setting and showing a store's АЗС access exist only when frm2.Type is
		// 2, matching the extra filter items added further down.
		if (frm2.Type == 2)
		{
			jpopup.addSeparator();
			// Обработчик установки АЗС склада
			msetazs.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{ 
					setAZS(model.getValueAt(jTable.getSelectedRow(), 0).toString(), frm2);
				}
			});
			jpopup.add(msetazs);
			// Обработчик отображения АЗС склада
			mgetazs.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					showAZS(model.getValueAt(jTable.getSelectedRow(), 0).toString());
				}
			});
			jpopup.add(mgetazs);

		}

		// Слушатель нажатия правой кнопки мыши на таблице
		jTable.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (e.getButton() != e.BUTTON1 & e.getID() == e.MOUSE_PRESSED)
				{
					int selRow = Math.round(e.getY() / jTable.getRowHeight());
					jTable.setRowSelectionInterval(selRow, selRow);
					if (jTable.getSelectedRowCount() > 0)
					{
						mgetazs.setEnabled((jTable.getSelectedRowCount() == 1)); // Список АЗС доступен только для одного склада
						jpopup.show(jTable, e.getX(), e.getY());
					}
				}
			}

		});

		ww.add(jBNew, new CellConstraints(4,9,1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jBEdit, new CellConstraints(5,9,1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jBDel, new CellConstraints(6,9,1, 1, CellConstraints.FILL, CellConstraints.FILL)); 
		ww.add(jInputT, new CellConstraints(2,7,5, 1, CellConstraints.FILL, CellConstraints.FILL)); 

		jCBEnable.addItem("Неактивный"); 
		jCBEnable.addItem("Активный");
		jCBEnable.setSelectedIndex(1); // Активный

		
		JScroll = new JScrollPane(jTable);  
		ww.add(JScroll, new CellConstraints(2,2,5, 1, CellConstraints.FILL, CellConstraints.FILL)); 
		ww.add(pageLinkPanel, new CellConstraints(2,3,4, 1, CellConstraints.FILL, CellConstraints.FILL));

		lblFind.addKeyListener(klExit);
		ww.add(lblFind, new CellConstraints(2,5,1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// Обработчик нажатия на поле для фильтра
		tfFind.addKeyListener(new KeyListener()
        {
            public void keyTyped(KeyEvent arg0) {  }
            public void keyReleased(KeyEvent arg0) {}
            public void keyPressed(KeyEvent arg0) {
               int key = arg0.getKeyCode();
               
               // Esc
               if (key == KeyEvent.VK_ESCAPE) {
            	         // Если фильтр пустой, закрываем текущую форму иначе пустой фильтр и обновление таблицы
            	         if (tfFind.getText().equals("")) {
                            ww.dispose();
            	         } else  {
                            tfFind.setText("");
                            refresh(currentPage);
                         }  
               }
               
               // Enter
               if (key == KeyEvent.VK_ENTER) {
            	 refresh(currentPage);
               }	         
            }
        });
		
		ww.add(tfFind, new CellConstraints(3,5,3, 1, CellConstraints.FILL, CellConstraints.FILL));  

		btFind.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
              refresh(currentPage);
            }
        });
        btFind.addKeyListener(klExit);
		ww.add(btFind, new CellConstraints(6,5,1, 1, CellConstraints.FILL, CellConstraints.FILL)); 

		// Setting the first sort key goes through LoggingRowSorter.sort, which stores title_o
		// ascending and loads page 1; this is where the table first gets its data.
		sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(1, SortOrder.ASCENDING))); // Сортировка по наименованию по возрастанию

		// Ограничиваем возможность внесения изменений и вставки новых записей
		jBNew.setEnabled(frm2.localConf.bMakeChange[5]);
		jBEdit.setEnabled(frm2.localConf.bMakeChange[5]);
		jBDel.setEnabled(frm2.localConf.bMakeChange[5]);
		
		directionGroup.add(fileMenu311); 
		directionGroup.add(fileMenu312); 
		directionGroup.add(fileMenu313); 
		directionGroup.add(fileMenu314); 
		directionGroup.add(fileMenu315); 
		
		fileMenu311.setSelected(true);

		fileMenu3.add(fileMenu311);
		fileMenu3.add(fileMenu312);
		fileMenu3.add(fileMenu313);
		// The per-АЗС filter needs frm2.Type 2, and the per-group filter also needs bConf[79]
		// equal to "2", the same setting setAZS checks before offering groups.
		if (frm2.Type == 2) {
		  fileMenu3.add(fileMenu314);
		
		  if (frm2.localConf.bConf[79].equals("2")) {
			 fileMenu3.add(fileMenu315);
		   }
		}	

		menuBar.add(fileMenu3);

		// Every filter item shares one listener, al, which calls radiofn to read whichever item is
		// selected now.
		fileMenu311.addActionListener(al);

		fileMenu312.addActionListener(al);
		fileMenu313.addActionListener(al);
		fileMenu314.addActionListener(al);
		fileMenu315.addActionListener(al);
		  
		if (start==true)
		{ frm.setJMenuBar(menuBar); } else { dlg.setJMenuBar(menuBar); }
		
		ww.setVisible(true);

	}


	/**
	 * Rebuilds the page bar from count_of_pages and currentPage; the event argument is not read.
	 * Up to 9 pages get one button each. Otherwise page 1 and the last page are always shown with
	 * ellipses around a window. For example, 10 pages with page 8 gives 1 … 4–10, and page 3 gives
	 * 1–7 … 10. With 20 pages and page 10, pageRangeSize is 3, so centerMin is 8, centerMax is 12,
	 * and the bar shows 1 … 8–12 … 20.
	 */
	private void refreshPageButtonPanel(TableModelEvent ts){
    pageLinkPanel.removeAll();
    int pages = (int)Math.ceil((double) count_of_pages / limit);
    ButtonGroup group = new ButtonGroup();
    if (pages > MaxPagingCompToShow){
      addPageButton(pageLinkPanel,group,1);
      if (currentPage > pages - 5){
        pageLinkPanel.add(createEllipsesComponent());
        addPageButtonRange(pageLinkPanel,group,(pages-MaxPagingCompToShow)+3,pages);
      } else if( currentPage <= 5 ) {
        addPageButtonRange(pageLinkPanel,group,2,7);
        pageLinkPanel.add(createEllipsesComponent());
        addPageButton(pageLinkPanel,group,pages);
      } else {
        pageLinkPanel.add(createEllipsesComponent()); 
        int pageRangeSize = 1 + ((MaxPagingCompToShow-5)/2);
        int centerMin = currentPage - pageRangeSize + 1;
        int centerMax = centerMin + MaxPagingCompToShow - 5;
        addPageButtonRange(pageLinkPanel,group,centerMin,centerMax);
        pageLinkPanel.add(createEllipsesComponent()); 
        addPageButton(pageLinkPanel,group,pages);
      }
    } else {
      addPageButtonRange(pageLinkPanel,group,1,pages);
    }
    // The panel is emptied and refilled, so its parent must be revalidated and repainted for the
    // new buttons to be laid out and shown.
    pageLinkPanel.getParent().validate();
    pageLinkPanel.getParent().repaint();
  }
	
  /**
   * Loads the page numbered by the argument. First the rows are cleared, then the matching rows
   * are counted with the same search text and filter, the page bar is rebuilt, and finally the
   * page is read with LIMIT and OFFSET. Page 3 with limit 100 reads rows 201 to 300.
   */
  private void refresh(int pages)
	{ 
		int multiple = 0;
		currentPage=pages;
		
	  count_of_pages = 0;	
		ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		String text = "";
		// The selection is cleared before rows are removed, and list_num is reset at the end, so
		// the details area and cache never refer to a row from the previous page.
		jTable.clearSelection();
		while (model.getRowCount() > 0)
		{ // Удаление старых значений
			model.removeRow(0);
		}
		String shname = "";

		try
		{

		 multiple = 0;
		
		 // Counts the rows that gf_get_str_list returns for the search text after the current
		 // filter; this total drives the number of page buttons.
		 rs = conn.QueryAsk("SELECT COUNT(t.*) from gf_get_str_list('"+tfFind.getText().replace("'", "''")+"') as t WHERE 1=1 "+filter+";");

	      while (rs.next())
		   {
		 	 count_of_pages=rs.getInt(1);
		 	 System.out.println("Количество записей="+count_of_pages);
		   }
		   System.out.println("sortCol="+sortCol+" sortDesc="+sortDesc);
		   refreshPageButtonPanel(null);
		} catch (SQLException ex)  { 
		   log.writeErr(ex.getMessage());
		} finally {
		  ww.setCursor(Cursor.getDefaultCursor());
		}  
             int selected_page = currentPage;
    		 int off_set = (limit * (selected_page-1));
    		    
    	     System.out.println("selected_page= "+selected_page+" current_page="+currentPage+" off_set ="+off_set);

		 try
		 {
			// CTE A keeps, for each store, only the newest gd_store_history row (DISTINCT ON with
			// timeop DESC). The LEFT JOIN gives "-" as the editor and an empty time for stores
			// without history.
			rs = conn.QueryAsk("WITH A AS (SELECT DISTINCT ON (id_store) id_store, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "+   
		            " FROM gd_store_history "+   
		            " ORDER BY id_store, timeop DESC)"+
		            "SELECT id_o, title_o, address_o, kpp_o, Gln_o, ownname_o, owntin_o, ownkpp_o, showing_o, COALESCE(username,'-') as o_edit, COALESCE(t,'') as o_timefix "+   
		            "  FROM gf_get_str_list('"+tfFind.getText().replace("'", "''")+"') as g LEFT JOIN A ON id_o=A.id_store "+ 
		            " WHERE 1=1 "+filter+
		        	"ORDER BY "+sortCol+" "+sortDesc+" LIMIT '"+limit+"' OFFSET '"+off_set+"'  ;");
		       
		       
			while (rs.next())
			{ 
				  // Values 11 and 10 are added in swapped order so the time goes under "Последнее
				  // изменение" and the user under "Изменение внес"; showing_o becomes a status
				  // word.
				  model.addRow(new Object[]
				  { rs.getLong(1), rs.getString(2), rs.getString(3),
					rs.getString(4), rs.getString(5), rs.getString(6),
					rs.getString(7), rs.getString(8), 
					(rs.getBoolean(9))?("Активный"):("Неактивный"), 
					rs.getString(11), rs.getString(10)});

                if (multiple < rs.getInt(1))
				{
					multiple = rs.getInt(1);
				}

					// Builds one "id name" line per row in text, which is put into the editor pane
					// ep after the loop.
					shname = rs.getString(1) + " " + rs.getString(2);
					text = text + shname + "\n"; // Добавляем построчно
			}
		}
		catch (SQLException ex)
		{
			log.writeErr(ex.getMessage());
		} finally {
		  ww.setCursor(Cursor.getDefaultCursor());
		}
		
		ep.setText(text);
		JTOut.setText(" ");
		list_num = -1;
	}

	/**
	 * Returns the largest store id plus one, so an empty list gives 0 + 1 = 1. If the query fails
	 * the error is logged and the initial 1 is returned.
	 */
	private long getmaxnum()
	{
		long num1 = 1; // Получаем доступный номер
		try
		{
			rs = conn.QueryAsk("SELECT COALESCE(max(id_o),0)+1 FROM gf_get_str_list('')");
			while (rs.next())
			{
				num1 = rs.getLong(1);
			}
		}
		catch (SQLException ex)
		{
			log.writeErr(ex.getMessage());
		}
		return num1;
	}

	/**
	 * Reads details only when the selected id differs from list_num, so reselecting the same store
	 * reuses the cached fields. It writes list_* and the text of JTOut, then optionally appends
	 * sections for delivery to АЗС and auto-order systems.
	 */
	private void refresh_info()
	{ // Обработчик чтения таблицы
		long id_modification = -1; // Номер модификации склада
		int id_colum = 1; // Для формирования выведения сообщения
		if (list_num != func.StrToInt(model.getValueAt(jTable.getSelectedRow(), 0).toString())) // Если действительно
																						// данные изменились
		{ // Необходима заливка данных

			try
			{

				// Joins the store list with gd_store to get num_modification as the 12th column;
				// the earlier columns are read by position from gf_get_str_list.
				rs = conn.QueryAsk("SELECT t.*, gd_store.num_modification " + " FROM gf_get_str_list('') as t, gd_store "
						+ " WHERE id_o=" + model.getValueAt(jTable.getSelectedRow(), 0).toString()
						+ " AND t.id_o=gd_store.id");

				if (rs.next())
				{ // Читаем справочник

					list_num = rs.getInt(1);
					list_name = rs.getString(2);
                  
					list_address = rs.getString(5);
					list_phone = rs.getString(3);

					list_extra = rs.getString(6);
					list_uses = (rs.getBoolean(4)?1:0);
					id_modification = rs.getLong(12);
					JTOut.setText("Наименование: " + list_name + "\n" 
							+ "Адрес: "+list_address+"\n" 
							+ "Телефон: " + list_phone+ "\n"
							+ "Дополнительно: " + list_extra + "\n");
				}
               
				// Определяем возможно ли отображение информации по нескольким номерам АЗС для
				// данного справочника
				if (frmLogoInLocal.localConf.bHaveSubAZS)
				{ // Выводим список АЗС по которым нет последней модификации
					// When bHaveSubAZS is set, lists every non-deleted sd_ident of type 2 whose
					// transferred modification number, or 0 if none, is below this store's. The
					// id_colum flag prints the section header once, before the first such row.
					rs = conn.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title "
							+ " FROM sd_ident LEFT JOIN uremote.sd_transfer_code as t " + "   ON sd_ident.id=t.id_shop "
							+ "WHERE id_shop_type=2 AND deleted=false AND COALESCE(t.num_modification,0) < " + id_modification
							+ " ORDER BY sd_ident.title, sd_ident.doc_num");

					while (rs.next())
					{ // Заполняем
													// список
						if (id_colum == 1)
						{
							JTOut.setText(JTOut.getText() + "\nПоследнее изменение не передано:\n");
							id_colum = 0; // Созданы значения списка
						}
						JTOut.setText(JTOut.getText() + rs.getString(3) + " " + rs.getString(2) + "(id:"+rs.getString(1)+")\n");
					}
				}

				/////// Выводим информацию о последнем обновлении для автозаказа
				if (frmLogoInLocal.localConf.bHaveAutoOrder)
				{ // Выводим системы автозаказа и время выгрузки в них последней модификации
					int id_colum2 = 1;

					// When bHaveAutoOrder is set, A lists active type 9 sd_ident entries not
					// switched off by the typ 15 setting. B takes the earliest transfer time with
					// a modification at least as new as this store's. Entries without such a
					// transfer show "Не передано".
					rs = conn.QueryAsk(
							"WITH A AS (SELECT id, title FROM sd_ident LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15 "
									+ "WHERE id_shop_type=9 AND deleted=false AND COALESCE(f.tvalue,'0')='0'), "
									+ "    B AS (SELECT DISTINCT ON (A.id) A.id, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t "
									+ "            FROM A, uremote.sj_transfer_code as t "
									+ "           WHERE A.id=t.id_shop AND num_modification>=" + id_modification
									+ "            ORDER BY A.id, t.timeop) "
									+ "SELECT A.title, COALESCE(B.t, 'Не передано' ) "
									+ " FROM A LEFT JOIN B ON A.id=B.id");
					while (rs.next())
					{ // Заполняем
													  // список
						if (id_colum2 == 1)
						{
							JTOut.setText(JTOut.getText() + "\nВыгрузка в систему автозаказа:\n");
							id_colum2 = 0; // Созданы значения списка
						}
						JTOut.setText(JTOut.getText() + rs.getString(1) + " " + rs.getString(2) + "\n");
					}
				}
				// Moves the caret to the start so the scroll pane shows the top of the text after
				// the appends.
				JTOut.setCaretPosition(0);

			}
			catch (SQLException ex)
			{
				log.writeErr(ex.getMessage());
			}
		}
	}

	/**
	 * Builds an HTML label listing the groups and individual АЗС that have access rows for the
	 * store. The label starts with the "available to all" text; the first row from either query
	 * replaces it with an opening html tag, and each non-empty section adds its own header and
	 * table.
	 */
	void showAZS(String store_id)
	{ // Отображение списка АЗС и групп АЗС, имеющих доступ к складу
		final JDialog dlgparamshow = new JDialog(ww, "Список АЗС склада", Dialog.ModalityType.DOCUMENT_MODAL);

		dlgparamshow.setLayout(new FormLayout(" 5px, fill:100px:grow(1), 100px, 5px", 
		                                   " 5px, fill:1px:grow(1), 5px, 20px, 5px"));
		dlgparamshow.setSize(new Dimension(600,500));
		
		dlgparamshow.setResizable(false); 
		dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2, ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);

		JLabel infotextLabel = new JLabel();
		infotextLabel.setVerticalAlignment(SwingConstants.TOP);

		JScrollPane JScroll = new JScrollPane(infotextLabel);
		JScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		JScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		// Кнопка закрытия окна
		JButton jOK1 = new JButton("Закрыть");
		jOK1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dlgparamshow.dispose();
			}
		});
		
		dlgparamshow.add(jOK1,   new CellConstraints(3,4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		
 		infotextLabel.setText(infotextLabel.getText() + "<html>Доступно всем АЗС.</html>");

		try
		{

			boolean TableHead = true; // Отображение полей
			boolean writenum = true;

			// Group access rows carry id_shop = -1 and a real id_matrix; the second query takes
			// the opposite pattern for single АЗС.
			rs = conn.QueryAsk(
					"SELECT t0.title FROM sd_group_ident AS t0, gd_store_access as t1 WHERE t1.id_store=" + store_id
							+ " AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
			while (rs.next())
			{ // Проходим по группам АЗС
				if (TableHead == true)
				{ // Выводим заголовок таблицы
					if (writenum == true)
					{ // Первый раз запускается
						infotextLabel.setText("<html>");
						writenum = false;
					}

					infotextLabel.setText(infotextLabel.getText() + "<div>Для группы АЗС: </div>" + "<br/>" + "<table>");
					TableHead = false;
				}

				infotextLabel.setText(infotextLabel.getText() + "<tr>" + "<td>" + rs.getString(1) + "</td>" + "</tr>");

			}
			if (TableHead == false)
			{
				infotextLabel.setText(infotextLabel.getText() + "</table>" + "<br/>" + "<br/>");
			}

			TableHead = true; // Отображение полей

			rs = conn.QueryAsk(
					"SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_store_access as t1 WHERE t1.id_store="
							+ store_id + " AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
			while (rs.next())
			{ // Проходим по АЗС
				if (TableHead == true)
				{ // Выводим заголовок таблицы
					if (writenum == true)
					{ // Первый раз запускается
						infotextLabel.setText("<html>");
						writenum = false;
					}

					infotextLabel.setText(infotextLabel.getText() + "<div>Для АЗС: </div>" + "<br/>" + "<table>");
					TableHead = false;
				}

				infotextLabel.setText(infotextLabel.getText() + "<tr>" + "<td>" + rs.getString(1) + "</td>" + "</tr>");

			}
			if (TableHead == false)
			{
				infotextLabel.setText(infotextLabel.getText() + "</table>" + "<br/>" + "<br/>");
			}

		}
		catch (SQLException ex)
		{
			log.writeErr(ex.getMessage());
		}
		infotextLabel.setText(infotextLabel.getText() + "</html>");
		dlgparamshow.add(JScroll,   new CellConstraints(2,2,3, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.setVisible(true);
	}

	/**
	 * Lets the user pick АЗС, or АЗС groups when bConf[79] is "2", then grant or revoke access for
	 * them on every selected store. frmShopNum returns null on cancel, which ends the method
	 * without any change. An empty choice on one side is sent as SQL null.
	 */
	void setAZS(String store_id, frmLogo frm2)
	{ // Установка или отмена доступа АЗС (групп АЗС) к выбранным складам

		imasArray = "";
		ishopArray = "";
		boolean porg = false;

		if (frm2.localConf.bConf[79].equals("2"))
		{

			final ButtonGroup group1 = new ButtonGroup();
			final JRadioButton jRB1 = new JRadioButton("Выбранные АЗС"); // Создаю кнопки переключения
			final JRadioButton jRB2 = new JRadioButton("Выбранные группы АЗС");

			group1.add(jRB1);
			group1.add(jRB2);
			final JPanel jPanel1 = new JPanel();
			jPanel1.setLayout(new GridLayout(2, 1));
			jPanel1.add(jRB1);
			jPanel1.add(jRB2);
			jRB1.setSelected(true);

			if (JOptionPane.showConfirmDialog(null, jPanel1, "Изменение АЗС склада",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				porg = true;
			}
			else
			{ // Отменено
				return;
			}

			if (jRB1.isSelected()) // АЗС
			{
				ishopArray = new frmShopNum(frm2, ww, false, false).Show(3);
				if (ishopArray == null)
				{
					return;
				}
			}
			if (jRB2.isSelected()) // Группы АЗС
			{
				imasArray = new frmShopNum(frm2, ww, true, false).ShowGroup2(3);
				if (imasArray == null)
				{
					return;
				}
			}

		}
		else
		{

			ishopArray = new frmShopNum(frm2, ww, false, false).Show(3);
			if (ishopArray == null)
			{
				return;
			} // Отменено выбрали неверно
			porg = true; // Анализировать массив

		}

		if (porg)
		{ // Устанавливаем или удаляем

			final ButtonGroup group = new ButtonGroup();
			final JRadioButton jRB1 = new JRadioButton("Дать доступ"); // Создаю кнопки переключения
			final JRadioButton jRB2 = new JRadioButton("Отменить доступ");
			group.add(jRB1);
			group.add(jRB2);
			final JPanel jPanel = new JPanel();
			jPanel.setLayout(new GridLayout(2, 1));
			jPanel.add(jRB1);
			jPanel.add(jRB2);
			jRB1.setSelected(true);
			String id_access = "1";

			if (JOptionPane.showConfirmDialog(null, jPanel, "Изменение АЗС склада",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{

				if (jRB1.isSelected()) // Да
				{
					id_access = "1";
				}
				if (jRB2.isSelected()) // Нет
				{ // Удаление
					id_access = "0";
				}

			}
			else
			{ // Отменено
				return;
			}

			String warnungString = "";
			// The selection strings are put into the call without quotes, so the literal null
			// turns an unused side into a SQL null argument.
			if (imasArray.length() == 0)
			{
				imasArray = "null";
			}
			if (ishopArray.length() == 0)
			{
				ishopArray = "null";
			}

			boolean failed = false;
			// Walks the selected rows from last to first. Only the warning from the last call is
			// kept, and any SQL error sets failed so the success text is not shown.
			int jcount_item = jTable.getSelectedRowCount();
			while (jcount_item > 0)
			{ // Изменяем доступ для всех выбранных складов
				try
				{
					jcount_item -= 1;

					conn.ExecAsk("SELECT * FROM gf_do_str_access_change('" + model.getValueAt(jTable.getSelectedRows()[jcount_item], 0).toString() + "', '" + id_access
							+ "' ," + ishopArray + "," + imasArray + ",'0')");

					warnungString = conn.getWarninig();

				}
				catch (SQLException ex)
				{
					JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
					log.writeErr(ex.getMessage());
					failed = true;
				}
			}

			if (warnungString.length() == 0 && !failed)
			{
				warnungString = "Данные сохранены.";
			}
			if (warnungString.length() != 0)
			{
				JOptionPane.showMessageDialog(null, warnungString, "", JOptionPane.PLAIN_MESSAGE);
			}

			// Reloads from page 1 rather than the current page after access changes.
			refresh(1);// Обновляем данные на формах
		} // Конец если Да или Нет

		return;
	}

	/**
	 * Shared Escape handler added to the window and most controls; key code 27 is Escape, and it
	 * disposes ww.
	 */
	KeyListener klExit = new KeyListener()
	{
		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode() == 27)
			{
				ww.dispose();
			}

		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void keyTyped(KeyEvent e)
		{

		}
	};

	/**
	 * Applies the selected filter item. Items 1 to 3 set a fixed showing_o condition and reload
	 * page 1. Items 4 and 5 first ask for one АЗС or group; a result of -1 means cancel, and the
	 * item recorded in curpos is reselected without changing the filter. Each branch also resets
	 * the menu captions and stores its own number in curpos.
	 */
	void radiofn()
	{ // Установка параметров отображения набора данных для справочника
	  // Определяем, какой пункт фильтра выбран в меню

		if (fileMenu311.isSelected()) 
		{ // 1

			filter = "";
			refresh(1);
			fileMenu3.setText("Фильтр (Выбрано: Все склады)");
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС");
			curpos = 1;
			return;
		}
		if (fileMenu312.isSelected()) 
		{ 

		  filter = " AND showing_o=true ";  
		  refresh(1);
		  fileMenu3.setText("Фильтр (Выбрано: Все активные склады)");
		  fileMenu314.setText("Активные для АЗС");
		  fileMenu315.setText("Активные для группы АЗС");
		  curpos = 2;
		  return;
	    }
		if (fileMenu313.isSelected()) 
		{ 

		 filter = " AND showing_o=false ";  
		 refresh(1);
		 fileMenu3.setText("Фильтр (Выбрано: Все неактивные склады)");
		 fileMenu314.setText("Активные для АЗС");
		 fileMenu315.setText("Активные для группы АЗС");
		 curpos = 3;
		 return;
	    }
		
		if (fileMenu314.isSelected()) 
		{ 
			int shnum = 0;
			frmShopNum sel_store = new frmShopNum(frmLogoInLocal, ww, false, false);
			shnum = sel_store.ShowOne(3); //  Выбираем одну АЗС

			String shopname = "";
			if (shnum == -1)
			{ // Выбор отменён - восстанавливаем прежний пункт фильтра
				if (curpos == 1)
				{
					fileMenu311.setSelected(true);
				}
				if (curpos == 2)
				{
					fileMenu312.setSelected(true);
				}
				if (curpos == 3)
				{
					fileMenu313.setSelected(true);
				}
				if (curpos == 5)
				{
					fileMenu315.setSelected(true);
				}
				return;
			}
			else
			{
				shopname = sel_store.getName();
			}

			// Keeps active stores that have no access rows at all, or that are reachable through a
			// group containing the chosen АЗС, or that are granted to that АЗС directly.
			filter = " AND showing_o = true " 
					+ " AND (id_o NOT IN (SELECT DISTINCT id_store FROM gd_store_access) OR " 
					+ "   id_o IN (SELECT DISTINCT id_store FROM gd_store_access, sd_group_ident_list WHERE sd_group_ident_list.id_group_ident=gd_store_access.id_matrix AND sd_group_ident_list.id_shop="
					+ shnum + ")" + " OR " 
				    + "   id_o IN (SELECT DISTINCT id_store FROM gd_store_access WHERE id_shop=" + shnum + ")) ";  

			refresh(1);
			fileMenu3.setText("Фильтр (Выбрано: Активные для АЗС " + shopname + ")");
			curpos = 4;
			fileMenu314.setText("Активные для АЗС" + "(" + sel_store.getName() + ")");
			fileMenu315.setText("Активные для группы АЗС");

			return;
		}

		if (fileMenu315.isSelected()) 
		{
			int shnum = 0;
			frmShopNum sel_group = new frmShopNum(frmLogoInLocal, ww, true, false);
			shnum = sel_group.ShowOne(3);
			if (shnum == -1)
			{ // Выбор отменён - восстанавливаем прежний пункт фильтра
				if (curpos == 1)
				{
					fileMenu311.setSelected(true);
				}
				if (curpos == 2)
				{
					fileMenu312.setSelected(true);
				}
				if (curpos == 3)
				{
					fileMenu313.setSelected(true);
				}
				if (curpos == 4)
				{
					fileMenu314.setSelected(true);
				}
				return;
			}
			// Keeps active stores with no access rows, or with a row whose id_matrix equals the
			// chosen group.
			filter = " AND showing_o = true " + " AND (id_o NOT IN (SELECT DISTINCT id_store FROM gd_store_access) OR "
					+ "   id_o IN (SELECT DISTINCT id_store FROM gd_store_access WHERE id_matrix=" + shnum + ")) ";

			refresh(1);

			curpos = 5;
			fileMenu314.setText("Активные для АЗС");
			fileMenu315.setText("Активные для группы АЗС" + "(" + sel_group.getName() + ")");

			return;
		}

	}
		 
	ActionListener al = new ActionListener()
	{
		public void actionPerformed(ActionEvent ae)
		{
          radiofn();
		}

	};

    // Сортировщик, который вместо локальной сортировки запоминает колонку и порядок
    // и перечитывает данные с сервера
    public class LoggingRowSorter extends TableRowSorter<TableModel> {
        /**
         * Never calls the inherited sorting, so rows keep the order the server returned and only
         * the first sort key is used.
         */
        public LoggingRowSorter(TableModel model) { super(model); }

        public void sort() {
            // 1. Get current sort keys (read-only)
            List<? extends SortKey> keys = getSortKeys();
            if (keys == null || keys.isEmpty()) {
                System.out.println("Sort cleared (no sort)");
            }
            else {
                SortKey key = keys.get(0);
                int colIndex = key.getColumn();
                SortOrder order = key.getSortOrder();

                // 2. Map column index to column name for readability
                String columnName = ((TableModel)getModel()).getColumnName(colIndex);

                // 3. Log
                System.out.printf("Sort requested: col=%d (%s), order=%s%n", colIndex, columnName, order);
                
                // Any order other than DESCENDING, including UNSORTED, is treated as ascending.
                if (order.toString().equals("DESCENDING")) { sortDesc="DESC"; } else 
                {  sortDesc="ASC"; }
                
                // Index to column mapping follows columnNames; indices 9 and 10 map to the time
                // and user aliases from the page query. An index outside 0 to 10 leaves sortCol
                // unchanged.
                switch (colIndex) { 
                	case 0 : { sortCol="id_o";  break; }
                	case 1 : { sortCol="title_o";  break; }
                	case 2 : { sortCol="address_o";  break; }
                	case 3 : { sortCol="kpp_o";   break; }
                	case 4 : { sortCol="Gln_o"; break; }
                    case 5 : { sortCol="ownname_o"; break; }
                    case 6 : { sortCol="owntin_o";  break; }
                    case 7 : { sortCol="ownkpp_o"; break; }
                    case 8 : { sortCol="showing_o"; break; }
                    case 9 : { sortCol="o_timefix"; break; }
                    case 10 : { sortCol="o_edit";  break; }
                }
                // A new sort order restarts at page 1, because the previous page number would
                // point at different rows.
                refresh(1);

            }
        }
    }
}
