/*
 * Maintains a directory of АЗС groups: a window lists the groups with creation and last-change
 * details, lets the user create, edit and delete a group through one shared input panel, and shows
 * details of the selected group in a read-only text area. Each change is sent as a call to a
 * server-side function through conn, and refresh then reloads the table. A selection change runs
 * refresh_info, which stores the selected row's fields in the list_* variables that the edit
 * button later reads. A right-click popup opens further dialogs for the selected group: listing
 * and assigning АЗС, assigning rules, and setting user-group access. The ResultSet field rs and
 * the column field are reused by every method, so each query or sizing loop overwrites them.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myChooseProprietor;
import com.selbetor.AdminGoods.mycomp.myJTextField;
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
import javax.swing.JDialog;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Each instance builds, fills and shows one window, all from inside the constructor; the methods
 * below work on that window's table and fields.
 */
public class frmGroupIdent{

// Создание таблицы
    String[] columnNames = {"Ном.", "Наименование", "Наименование ЮЛ", "Создание", "Последнее изменение", "Изменение внес"};
    /**
     * Starts with no rows; rows are added only by refresh.
     */
    Object[][] data = new Object[0][];
    @SuppressWarnings("serial")
	private DefaultTableModel model = new DefaultTableModel(data, columnNames){
    @Override public boolean isCellEditable(int row, int column) {return false;}
    @Override public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:    return Long.class;
            default:   return Object.class;
        }
    }
    };
    private JTable jTable = new JTable (model);
    /**
     * Scratch reference, reused when sizing columns here and in setrule and setaccess.
     */
    private TableColumn column = null;
    private JScrollPane JScroll;
    // Длинная таблица
    private int[] iLenColumn1={50, 100, 100, 70, 70, 70};
    // Короткая таблица
    private int[] iLenColumn2={20, 100, 0, 0, 0, 0};
// Создание кнопок
    private JButton jBNew = new JButton("Создать");
    private JButton jBEdit = new JButton("Изменить");
    private JButton jBDel = new JButton("Удалить");
// Создание подписей полей
    private JLabel jLIndex = new JLabel("Номер *");
    private JLabel jLName = new JLabel("Наименование *");
    private JLabel jproprietor = new JLabel("Наименование ЮЛ");
// Создание полей
    private myJTextField jTFIndex=new myJTextField(10,1);
    private myJTextField jTFName=new myJTextField(128,0);
    private JTextField jTFProprietor=new JTextField();
    /**
     * Opens the proprietor chooser. The chosen id goes into list_new_id_proprietor, and the text
     * field only shows the proprietor's title.
     */
    private JButton btnroprietor = new JButton ("...");
// Создание панели с полями
    private JPanel jPInsert = new JPanel (new FormLayout(" fill:100px:grow(1), fill:80px:grow(1), 20px", " 20px, 20px, 20px"));
// Создание окна вывода примечаний
    private JScrollPane jInputT;
    /**
     * refresh_info fills this with the selected group's name, its АЗС list and, when enabled,
     * auto-order transfer times; refresh blanks it.
     */
    private JTextArea JTOut = new JTextArea();
// Список поиска
    private JLabel lblFind = new JLabel("Поиск:");
    private JTextField tfFind = new JTextField();
    private JButton btFind = new JButton("Найти");
// Создание панели для подтверждения добавления и вывода ошибок
    private JPanel jPAll = new JPanel (new BorderLayout());
    private JLabel jText = new JLabel(" ");
// Получение настроек
    private frmLogo frmLogoInLocal;

// Параметры подключения
    public ConnectDB conn;
    // Буфер для результата вопроса
    private ResultSet rs = null;
// LogWriter
    public LogWriter log;
// Переменные для хранения данных о списке
    private int list_num=-1;
    private String list_name="";
    private String list_id_proprietor="";
    /**
     * Proprietor id sent on create or edit. It is "-1" for a new card until the chooser returns an
     * id; for an edit it starts as the loaded id.
     */
    private String list_new_id_proprietor="";
    private String list_proprietor_title="";

//  Добавление команд к попап-меню
    private JPopupMenu jpopup=new JPopupMenu();
    private JMenuItem msetazs=new JMenuItem("Установить АЗС");
    private JMenuItem mgetazs=new JMenuItem("Отобразить АЗС");
    private JMenuItem msetrule=new JMenuItem("Установить назначение");
    private JMenuItem msetaccess=new JMenuItem("Установить права доступа");

// Объявление формы
    private JFrame frm;
    private JDialog dlg;
    /**
     * Refers to whichever of frm or dlg was created; all later layout, cursor and disposal calls
     * go through it.
     */
    private Window ww;
    
// Буфер массив с кодами АЗС
    private String ishopArray="";
                
// Конструктор
    public frmGroupIdent(frmLogo frmLogoIn, JFrame jfrm, boolean bMainForm){
    if(bMainForm){frm=new JFrame ("Справочник групп АЗС");ww=frm;}
    else{dlg=new JDialog (jfrm, "Справочник групп АЗС", Dialog.ModalityType.DOCUMENT_MODAL);ww=dlg;};
// Установка размеров формы
    Dimension dim = new Dimension (1000,700);
    frmLogoInLocal = frmLogoIn;
// Подключение к базе
    conn=frmLogoIn.conn;
// Инициализируем логирование
    log=frmLogoIn.log;
// Создаем форму
    ww.setLayout(new FormLayout (" 5px, 100px, fill:100px:grow(1), 100px, 100px, 100px, 5px", " 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px"));
    ww.setSize (dim);
// Позиция диалогового окна
    ww.setLocation(jfrm.getX()+jfrm.getWidth()/2-(int)dim.getWidth()/2,jfrm.getY()+jfrm.getHeight()/2-(int)dim.getHeight()/2);

// Закрытие окна по Escape
    ww.addKeyListener(klExit);

// Устанавливаем размеры панели
    jPInsert.setSize(300, 150);
// Назначаем действие на кнопку удаления
    jBDel.setMargin(new Insets(1,1,1,1));
    jBDel.addActionListener(new ActionListener(){
        @SuppressWarnings("static-access")
		public void actionPerformed(ActionEvent ae){
            // The model index is taken through the row sorter because the sorted view order can
            // differ from the model order.
            if(jTable.getSelectedRow()<0) JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
            else{
                int result;
                result=JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить карточку с группой '"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1)+"' ?","Подтверждение",JOptionPane.YES_NO_OPTION);
                // A YES_NO_OPTION dialog returns YES_OPTION, which has the same value as
                // OK_OPTION, so this branch runs on Yes.
                if (result==JOptionPane.OK_OPTION){
                    try{
                        // Passes the group number from model column 0. If the server raises a
                        // warning, getWarninig returns it and it is shown in place of the success
                        // text.
                        conn.ExecAsk("SELECT * FROM sf_do_group_ident_del("+(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString()+");");
                        String sWarning=conn.getWarninig();if(sWarning.length()==0){sWarning="Карточка успешно удалена.";}
                        JOptionPane.showMessageDialog(null, sWarning,"",JOptionPane.PLAIN_MESSAGE);
                    }catch(SQLException err){
                        JOptionPane.showMessageDialog(null, err.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                        log.writeOp(err.getMessage());
                    }
                    // Runs after both success and failure, so the table matches the database
                    // either way.
                    refresh();
                };
            }
        }
    });
    jBDel.addKeyListener(klExit);
// Назначаем действие на кнопку добавления
    jBNew.setMargin(new Insets(1,1,1,1));    
    jBNew.addActionListener(new ActionListener(){
        @SuppressWarnings("static-access")
		public void actionPerformed(ActionEvent ae){
            // getmaxnum suggests the number as the largest existing number plus one. The field is
            // read-only, so the user keeps this value.
            jTFIndex.setText(String.valueOf(getmaxnum()));
            jTFName.setText("");
            jTFProprietor.setText("");
            // "-1" is what gets sent as the proprietor argument when the chooser is never used.
            list_new_id_proprietor="-1";
            jText.setText("Создать новую карточку?");
            // The dialog reappears after each validation or server error with the entered values
            // kept. Only a successful insert, or answering No or closing the dialog, ends the
            // loop.
            while(JOptionPane.showConfirmDialog(null,jPAll,"Создание карточки группы АЗС",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION){
                if(jTFName.getText().length()==0)JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
                else if(jTFIndex.getText().length()==0)JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                else{
                    try {
//Добавляем запись в базу
                        conn.ExecAsk("SELECT * FROM sf_do_group_ident_add("+jTFIndex.getText()+",'"+jTFName.getText().replace("'", "''")+"',"+list_new_id_proprietor+");");
                        String sWarning=conn.getWarninig();if(sWarning.length()==0){sWarning="Карточка успешно создана.";}
                        JOptionPane.showMessageDialog(null, sWarning,"",JOptionPane.PLAIN_MESSAGE);
                        refresh();
                        break;
                    } catch (SQLException err) {
                        JOptionPane.showMessageDialog(null, err.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                        // After a failure the table is reloaded and the loop shows the dialog
                        // again.
                        log.writeOp(err.getMessage());refresh();
                    }
                }
            }
        }
    });
    jBNew.addKeyListener(klExit);

// Назначаем действие на кнопку изменения
    jBEdit.setMargin(new Insets(1,1,1,1));
    jBEdit.addActionListener(new ActionListener(){
        @SuppressWarnings("static-access")
		public void actionPerformed(ActionEvent ae){
            if(jTable.getSelectedRow()<0) JOptionPane.showMessageDialog(null, "Не выбрана группа АЗС из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
            else{
                // The inputs are filled from the values that refresh_info stored for the selected
                // row.
                jTFIndex.setText(String.valueOf(list_num));
                jTFName.setText(list_name);
                jTFProprietor.setText(list_proprietor_title);
                // Starts from the current proprietor, so saving without using the chooser keeps it
                // unchanged.
                list_new_id_proprietor=list_id_proprietor;
                jText.setText("Сохранить изменения?");
                while(JOptionPane.showConfirmDialog(null,jPAll,"Изменение карточки грурры АЗС",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION){
                    if(jTFName.getText().length()==0)JOptionPane.showMessageDialog(null, "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
                    else if(jTFIndex.getText().length()==0)JOptionPane.showMessageDialog(null, "Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                    else{
                        try {
//Изменяем запись в базе
                            conn.ExecAsk("SELECT * FROM sf_do_group_ident_change('"+jTFIndex.getText()+"', '"+jTFName.getText().replace("'", "''")+"', '"+list_new_id_proprietor+"');");
                            String sWarning=conn.getWarninig();if(sWarning.length()==0){sWarning="Карточка успешно изменена.";}
                            JOptionPane.showMessageDialog(null, sWarning,"",JOptionPane.PLAIN_MESSAGE);
                            refresh();
                            break;
                        } catch (SQLException err) {
                            JOptionPane.showMessageDialog(null, err.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                            log.writeOp(err.getMessage());
                        }
                    }
                }
            }
        }
    });
     jBEdit.addKeyListener(klExit);

// Слушатель на выбор значения из списка
    jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e){
            // Only the final event of a selection change is handled, and only while a row is
            // selected. The clearSelection call in refresh therefore triggers no query.
            if(!e.getValueIsAdjusting()){if(jTable.getSelectedRow()>-1){refresh_info();}}
        }
    });
    jTable.addKeyListener(klExit);
// Задаем ширину столбцов
    for(int tmpint=0;tmpint<jTable.getColumnCount();tmpint++){
        column=jTable.getColumnModel().getColumn(tmpint);
        if(frmLogoInLocal.localConf.tablemax){if(iLenColumn1[tmpint]!=0){column.setPreferredWidth(iLenColumn1[tmpint]);}else{column.setMaxWidth(0);column.setMinWidth(0);column.setPreferredWidth(0);}}
        else{if(iLenColumn2[tmpint]!=0){column.setPreferredWidth(iLenColumn2[tmpint]);}else{column.setMaxWidth(0);column.setMinWidth(0);column.setPreferredWidth(0);}}
    }

    btnroprietor.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent ae){
            myChooseProprietor myCPr=null;
            // A returned 0 counts as no choice and leaves both the proprietor id and its title
            // unchanged.
            int tid = (myCPr=new myChooseProprietor(frmLogoIn)).getVal();
            if(tid!=0){list_new_id_proprietor=String.valueOf(tid);jTFProprietor.setText(myCPr.getName());};
        }
    });

// Добавление компонентов на основные панели
    jPInsert.add(jLIndex, new CellConstraints(1,1,1,1,CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFIndex, new CellConstraints(2,1,2,1,CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jLName, new CellConstraints(1,2,1,1,CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFName, new CellConstraints(2,2,2,1,CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jproprietor, new CellConstraints(1,3,1,1,CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(jTFProprietor, new CellConstraints(2,3,1,1,CellConstraints.FILL, CellConstraints.FILL));
    jPInsert.add(btnroprietor, new CellConstraints(3,3,1,1,CellConstraints.FILL, CellConstraints.FILL));
// Запрещаем редактировать определенные поля
    jTFIndex.setEditable(false);
    jTFProprietor.setEditable(false);

// Запрещаем редактировать информационное поле
    JTOut.setEnabled(false);
    JTOut.setDisabledTextColor(Color.black);JTOut.setBackground(new Color(231,231,231));
    JTOut.addKeyListener(klExit);
// Добавление JTextArea на JScrollPane
    jInputT=new JScrollPane(JTOut);
    jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
// Устанавливаем режим сортировки
    jTable.setAutoCreateRowSorter(true);
    // Sorts the view by group number, ascending, from the start. The title ordering in refresh's
    // query only sets the model order underneath.
    jTable.getRowSorter().toggleSortOrder(0);
// Только для одной строки
    jTable.setRowSelectionAllowed(true);
    // With single selection, handlers that read getSelectedRow or getSelectedRows see at most one
    // row.
    jTable.getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
// Добавление компонентов на основную панель
    jText.setPreferredSize(new Dimension(0,24));
    jText.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jText.setVerticalAlignment(javax.swing.SwingConstants.CENTER);
    jPAll.add(jText,BorderLayout.SOUTH);
    jPAll.add(jPInsert,BorderLayout.CENTER);

// Интерфейс попап-меню
    msetazs.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){setAZS((model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString(), frmLogoIn);}});jpopup.add(msetazs);
    mgetazs.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){showAZS((model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString());}});jpopup.add(mgetazs);    
    jpopup.addSeparator();
    msetrule.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){setrule((model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString());}});jpopup.add(msetrule);
    msetaccess.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){setaccess((model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString());}});jpopup.add(msetaccess);
// Добавление события вызова попап-меню
    jTable.addMouseListener(new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            // Any button other than the first opens the menu. The row under the pointer is
            // selected first, so the menu acts on that row.
            if(e.getButton()!=1&&e.getID()==MouseEvent.MOUSE_PRESSED){
                    // Integer division gives the view row. For example, y=45 with 16-pixel rows
                    // selects row 2.
                    int irow= Math.round(e.getY()/jTable.getRowHeight()); 
                    jTable.setRowSelectionInterval(irow,irow);
                    if(jTable.getSelectedRowCount()>0){
                        // Showing the АЗС list is enabled only when exactly one row is selected.
                        mgetazs.setEnabled(jTable.getSelectedRowCount()==1);
                        jpopup.show(jTable, e.getX(), e.getY());
                    }
            }
        }
    });
// Добавление компонентов на главную панель
    ww.add(jBNew, new CellConstraints(4,8,1,1,CellConstraints.FILL, CellConstraints.FILL));
    ww.add(jBEdit, new CellConstraints(5,8,1,1,CellConstraints.FILL, CellConstraints.FILL));
    ww.add(jBDel, new CellConstraints(6,8,1,1,CellConstraints.FILL, CellConstraints.FILL));
    // The info area spans columns 2 to 6 in the fixed 180px row. The table above it takes the row
    // that grows with the window.
    ww.add(jInputT, new CellConstraints(2,6,5,1,CellConstraints.FILL, CellConstraints.FILL));
    JScroll=new JScrollPane(jTable);
    ww.add(JScroll, new CellConstraints(2,2,5,1,CellConstraints.FILL, CellConstraints.FILL));
    lblFind.addKeyListener(klExit);
    ww.add(lblFind, new CellConstraints(2,4,1,1,CellConstraints.FILL, CellConstraints.FILL));
    tfFind.addKeyListener(new KeyListener(){
        public void keyTyped(KeyEvent arg0){;}
        public void keyReleased(KeyEvent arg0){;}
        public void keyPressed(KeyEvent arg0){
            int code = arg0.getKeyCode();
            // Key code 27 is Escape. With an empty search it closes the window; otherwise it
            // clears the search and reloads every group.
            if(code==27){
                    if(tfFind.getText().equals("")){ww.dispose();}
                    else{tfFind.setText("");refresh();}
            }
            // Key code 10 is Enter, which runs the search, the same as the Find button.
            if(code==10){refresh();}
        }
    });
    ww.add(tfFind, new CellConstraints(3,4,3,1,CellConstraints.FILL, CellConstraints.FILL));
    btFind.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent arg0){refresh();;}
    });
    btFind.addKeyListener(klExit);
    ww.add(btFind, new CellConstraints(6,4,1,1,CellConstraints.FILL, CellConstraints.FILL));

// Установка доступностей
    jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[18]);
    jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[18]);
    jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[18]);
// Обновление данных
    refresh();
// Установка видимости
    ww.setVisible (true);
    }

///////////////////////////////////////////////////////////////////
// Обновление данных
    private void refresh(){
        // Reloads every row from sf_get_group_ident, filtered by the search text, and resets the
        // info area and the cached selection.
        int tmp=0;
        // The wait cursor stays set until the finally block. Selection is cleared before the rows
        // are removed one by one.
        ww.setCursor (Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));jTable.clearSelection();while (model.getRowCount() > 0) {model.removeRow(0);}
//  формирование SQL-запроса
        try{
            // A1 keeps the latest history row for each group (timeop descending) and A2 keeps the
            // earliest (timeop ascending). They give the last change with its user, and the
            // creation time.
            rs = conn.QueryAsk("WITH A1 AS (SELECT DISTINCT ON (id_group_ident) id_group_ident, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t, username "+
            " FROM sd_group_ident_history "+
            " ORDER BY id_group_ident, timeop DESC), "+
            "A2 AS (SELECT DISTINCT ON (id_group_ident) id_group_ident, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t "+
            " FROM sd_group_ident_history "+
            " ORDER BY id_group_ident, timeop)"+
            "SELECT id_o, title_o, id_proprietor_o, proprietor_title_o, COALESCE(A1.username,'-'), COALESCE(A1.t,''), COALESCE(A2.t,'')  "+
            " FROM sf_get_group_ident('"+tfFind.getText().replace("'", "''")+"') as g "+
            " LEFT JOIN A1 ON id_o=A1.id_group_ident "+
            " LEFT JOIN A2 ON id_o=A2.id_group_ident "+
            "ORDER BY title_o"
                );
            while(rs.next()){
                // Maps into the table columns as: number, name, proprietor title, creation (7),
                // last change (6), user (5). The proprietor id (3) is not shown.
                model.addRow (new Object [] {rs.getLong(1), rs.getString(2), rs.getString(4), rs.getString(7), rs.getString(6), rs.getString(5)});
                if(tmp<rs.getInt(1))tmp=rs.getInt(1);
            }
        }catch (SQLException err) {
            // Errors are only logged, so the table may stay empty or partly filled.
            log.writeErr(err.getMessage());
        }finally{
            // Restores the normal cursor on success and on failure.
            ww.setCursor (Cursor.getDefaultCursor());
        }
        model.newRowsAdded(new TableModelEvent(model));
        JTOut.setText(" ");
        // Clears the cached group number so the next selection reloads its details, even for the
        // same group.
        list_num=-1;
    }

// Получение следующего номера группы
	private long getmaxnum(){
        // Defaults to 1 when the query returns no row or fails. With existing numbers up to 7 the
        // query returns 8.
        long tmp=1;
        try{
            rs = conn.QueryAsk("SELECT id_o+1 FROM sf_get_group_ident('') ORDER BY id_o DESC LIMIT 1;");
            while(rs.next())tmp=rs.getLong(1);
        }catch (SQLException err){log.writeErr(err.getMessage());}
        return tmp;
    }
// Обновление данных для информационной строки
    private void refresh_info(){
        long num_modification=-1;
        // Queries only when the selected group differs from the one already loaded, so repeated
        // events for the same row cost nothing.
        if (list_num != func.StrToInt((model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString())){
            try{
                boolean bas100=true;
                // Joins sd_group_ident to read num_modification, which is used below as the lower
                // bound for transfer times.
                rs = conn.QueryAsk("SELECT t.*, sd_group_ident.num_modification  FROM sf_get_group_ident('') as t, sd_group_ident "+
                " WHERE id_o="+(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString()+" AND t.id_o=sd_group_ident.id");
                if(rs.next()){
                    list_num=rs.getInt(1);
                    list_name=rs.getString(2);
                    list_id_proprietor=rs.getString(3);
                    list_proprietor_title=rs.getString(4);
                    num_modification=rs.getLong(5);
                    JTOut.setText("Наименование: "+list_name+"\n");
                }
                // The АЗС header is appended even when no group row was found.
                JTOut.setText(JTOut.getText()+"\nСписок АЗС\n");
                // Lists only АЗС that are not deleted and have reserv 5 or null, ordered by title
                // and then doc_num. Each line reads "title doc_num(id:N)".
                rs = conn.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title  FROM sd_ident, sd_group_ident_list as t WHERE sd_ident.id=t.id_shop"+
                "       AND sd_ident.deleted=false AND (sd_ident.reserv=5 OR sd_ident.reserv IS NULL) AND t.id_group_ident="+(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString()+" ORDER BY sd_ident.title, sd_ident.doc_num");
                while(rs.next()){
                    JTOut.setText(JTOut.getText()+rs.getString(3)+" "+rs.getString(2)+"(id:"+rs.getString(1)+")\n");
                }
                // The auto-order section appears only when localConf.bHaveAutoOrder is set.
                if(frmLogoInLocal.localConf.bHaveAutoOrder){
                    boolean bflgfirst=true;
                    // A: non-deleted type-9 АЗС whose remote setting of typ 15 is absent or '0'.
                    // B: the earliest transfer time for each of them at or after the group's
                    // num_modification. An АЗС with no such transfer shows "Не передано".
                    rs = conn.QueryAsk("WITH A AS (SELECT id, title FROM sd_ident LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15 WHERE id_shop_type=9 AND deleted=false AND COALESCE(f.tvalue,'0')='0'),"+
                    "     B AS (SELECT DISTINCT ON (A.id) A.id, TO_CHAR(timeop,'YYYY-MM-DD HH24:MI') as t "+
                         "          FROM A, uremote.sj_transfer_code as t "+
                         "         WHERE A.id=t.id_shop AND num_modification>="+num_modification+" "+
                         "         ORDER BY A.id, t.timeop) SELECT A.title, COALESCE(B.t, 'Не передано' )  FROM A LEFT JOIN B ON A.id=B.id");
                    while(rs.next()){
                        // The section header is written once, before the first row, and not at all
                        // when there are no rows.
                        if(bflgfirst){bflgfirst=false;JTOut.setText(JTOut.getText()+"\nВыгрузка в систему автозаказа:\n");}
                        JTOut.setText(JTOut.getText()+rs.getString(1)+" "+rs.getString(2)+"\n");
                    }
                }
                // Moves the caret to the start so the area shows the top of the text.
                JTOut.setCaretPosition(0);
            }catch (SQLException err){log.writeErr(err.getMessage());}
        }
    }
    
    @SuppressWarnings("static-access")
	void showAZS(String idlist){
        JDialog dlgparamshow=new JDialog(ww,"Список АЗС группы АЗС", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(new FormLayout(" 5px, fill:100px:grow(1), 100px, 5px", " 5px, fill:1px:grow(1), 5px, 20px, 5px"));
        dlgparamshow.setSize(new Dimension(600,500));dlgparamshow.setResizable(false);dlgparamshow.setLocation(ww.getX()+ww.getWidth()/2-dlgparamshow.getWidth()/2, ww.getY()+ww.getHeight()/2-dlgparamshow.getHeight()/2);
// Добавляем поля
        JLabel jLPrim=new JLabel();jLPrim.setVerticalAlignment(JLabel.TOP);
        JScrollPane jIns = new JScrollPane(jLPrim);
        jIns.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jIns.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
// Добавляем кнопки управления
      JButton jbOk = new JButton("Закрыть");
      jbOk.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent ae){dlgparamshow.dispose();}
      });
// Добавляем главные панели
    dlgparamshow.add(jbOk, new CellConstraints(3,4,1,1,CellConstraints.FILL, CellConstraints.FILL));
    // The label text is built up piece by piece as HTML so the table markup renders. The table
    // tags are opened and closed only when at least one row exists.
    jLPrim.setText(jLPrim.getText()+"<html>");
    try{
        boolean bfirst=true;
        rs = conn.QueryAsk("SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title  FROM sd_ident, sd_group_ident_list as t WHERE sd_ident.id=t.id_shop"+
                "       AND sd_ident.deleted=false AND (sd_ident.reserv=5 OR sd_ident.reserv IS NULL) AND t.id_group_ident="+(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0)).toString()+" ORDER BY sd_ident.title, sd_ident.doc_num");
        while(rs.next()){
            if(bfirst){bfirst=false;jLPrim.setText(jLPrim.getText()+"<div>Список АЗС: </div><br/><table>");}
            jLPrim.setText(jLPrim.getText()+"<tr><td>"+rs.getString(3)+" "+rs.getString(2)+"(id:"+rs.getString(1)+")</td></tr>");
        }
        if(!bfirst){jLPrim.setText(jLPrim.getText()+"</table><br/><br/>");}
    }catch (SQLException erra){log.writeErr(erra.getMessage());}
    jLPrim.setText( jLPrim.getText()+"</html>");
    dlgparamshow.add(jIns, new CellConstraints(2,2,3,1,CellConstraints.FILL, CellConstraints.FILL));
    // The dialog is document-modal, so this call blocks until Закрыть disposes it.
    dlgparamshow.setVisible(true);
    }

// Назначение АЗС для группы
    @SuppressWarnings("static-access")
	void setAZS(String idlist, frmLogo frlg){
        ishopArray="";ishopArray= (new frmShopNum( frlg, ww, false, false)).Show(-1);
        // A null result ends the method before any dialog or change.
        if(ishopArray==null) return;

        int rc=0;
        ButtonGroup bgr=new ButtonGroup();
        JRadioButton rdr1=new JRadioButton("Дать доступ");
        JRadioButton rdr2=new JRadioButton("Отменить доступ");
        bgr.add(rdr1);bgr.add(rdr2);
        JPanel jrdPan=new JPanel();jrdPan.setLayout(new GridLayout(2,1));jrdPan.add(rdr1);jrdPan.add(rdr2);
        rdr1.setSelected(true);
        rc=JOptionPane.showConfirmDialog(null,jrdPan,"Изменение АЗС склада",JOptionPane.YES_NO_OPTION);
        if(rc==JOptionPane.OK_OPTION){
            // sp is sent unquoted as the boolean argument: true to grant, false to revoke. The
            // starting "1" is always replaced, because the button group keeps one of the two
            // selected.
            int i;String sp="1";String sz="";boolean berr=false;if(rdr1.isSelected())sp="true";if(rdr2.isSelected())sp="false";
            // Counts down over the selected rows. An error on one row is shown and logged, and the
            // loop goes on to the next.
            for(i=jTable.getSelectedRowCount();i>0;){
                try {
                    i--;
                    // UNNEST gives one row per element of the shop array, so the function runs
                    // once for each АЗС id.
                    conn.ExecAsk("SELECT sf_do_group_ident_list_change('"+(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[i]), 0)).toString()+"', "+sp+", a) FROM UNNEST("+ishopArray+"::integer[]) as a");
                    sz=conn.getWarninig();
                } catch (SQLException err) {log.writeErr(err.getMessage());JOptionPane.showMessageDialog(null, err.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);berr=true;}
            }
            // The success text is shown only with no warning and no error. A warning, which is
            // only the one from the last call, is shown even after an error.
            if(sz.length()==0&&!berr){sz="Данные сохранены.";}
            if(sz.length()>0)JOptionPane.showMessageDialog(null, sz,"",JOptionPane.PLAIN_MESSAGE);
            refresh();
        }
    }

// Назначение группы АЗС
    @SuppressWarnings({ "unchecked", "static-access" })
	void setrule(String idlist){
        JDialog dl;
        dl=new JDialog (null,"Параметры группы АЗС "+idlist, Dialog.ModalityType.DOCUMENT_MODAL);
        Object[] columnNames={"Идентификатор","Наименование","Значение"};
        // This local model hides the class field of the same name inside this method. Only the
        // third column, a Boolean shown as a checkbox, is editable.
        Object[][] data=new Object[0][];final DefaultTableModel model=new DefaultTableModel(data,columnNames){
            @Override public boolean isCellEditable(int row,int column){if(column==2){return true;}else{return false;}}
        @Override public Class<?> getColumnClass(int columnIndex){
            switch(columnIndex) {
                case 0:return Long.class;
                case 2: return Boolean.class;
                default:return Object.class;}
            }
        };
        final JTable tbl=new JTable(model){};
        JScrollPane jI=new JScrollPane(tbl);
        JButton jb=new JButton("Применить");
        dl.setSize(new Dimension(640,580));
        dl.setLayout(new FormLayout("5px,fill:1px:grow(1),5px,120px,5px", "5px,fill:1px:grow(1),5px,20px,5px"));
        dl.setLocationRelativeTo(null);dl.setResizable(false);
        jb.setMargin(new Insets(1,1,1,1));
        dl.add(jI, new CellConstraints(2,2,3,1,CellConstraints.FILL, CellConstraints.FILL));dl.add(jb, new CellConstraints(4,4,1,1,CellConstraints.FILL, CellConstraints.FILL));
        // A width of 0 hides the id column while its values stay in the model for saving.
        int[] iLenColumn={0,300,100};for (int i=0;i<3;i++) {column=tbl.getColumnModel().getColumn(i);if(iLenColumn[i]==0){column.setMaxWidth(0);column.setMinWidth(0);column.setPreferredWidth(0);}else{column.setMaxWidth(Integer.MAX_VALUE);column.setMinWidth(15);column.setPreferredWidth(iLenColumn[i]);}}
        jb.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Stopping any active edit commits a checkbox the user has just clicked; without
                // it the last change could be missing from the model.
                TableCellEditor editor = tbl.getCellEditor();if (editor != null) {editor.stopCellEditing();}
                String sparams="",sl ="";
                for(int i=0;i<tbl.getRowCount();i++){
                    // Collects the ids of the checked rows into a comma list. For example, rows 3
                    // and 7 checked give "3,7".
                    if(tbl.getModel().getValueAt(i, 2).toString().equals("true")){
                        sl= tbl.getModel().getValueAt(i, 0).toString();sparams += ((sparams.length()>0)?",":"")+sl;
                    }
                }
                try {
                    // The list becomes ARRAY[3,7]::integer[]; with nothing checked it is
                    // ARRAY[]::integer[], an empty integer array.
                    conn.ExecAsk("SELECT * FROM sf_do_group_ident_rule_change('"+idlist+"',ARRAY["+sparams+"]::integer[])");
                    sl=conn.getWarninig();if(sl.length()==0){sl="Данные сохранены.";}
                    // The dialog closes only after a successful save; on an error it stays open
                    // with the user's choices.
                    JOptionPane.showMessageDialog(null, sl,"",JOptionPane.PLAIN_MESSAGE);dl.setVisible(false);
                }catch (SQLException e3) {
                    JOptionPane.showMessageDialog(null, e3.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e3.getMessage());
                }
            }
        });jb.setEnabled(frmLogoInLocal.localConf.bMakeChange[18]);
//Обновляем данные
        while (model.getRowCount() > 0) {model.removeRow(0);}
        try{
            rs = conn.QueryAsk("SELECT id_o, title_o, value_o FROM sf_get_group_ident_rule("+idlist+") ORDER BY id_o");
            while(rs.next()){
                // A rule is checked when value_o is the text "1".
                model.addRow (new Object [] {new Long(rs.getLong(1)), rs.getString(2), rs.getString(3).equals("1")});
            }
        }catch (SQLException err) {
            log.writeErr(err.getMessage());
        }
        dl.setVisible(true);
    }

// Доступ к группе АЗС
    @SuppressWarnings({ "unchecked", "static-access" })
	void setaccess(String idlist){
        JDialog dl;
        dl=new JDialog (null,"Параметры доступа к группе АЗС "+idlist, Dialog.ModalityType.DOCUMENT_MODAL);
        Object[] columnNames={"Идентификатор группы","Наименование группы","Значение"};
        Object[][] data=new Object[0][];final DefaultTableModel model=new DefaultTableModel(data,columnNames){
            @Override public boolean isCellEditable(int row,int column){if(column==2){return true;}else{return false;}}
            @Override public Class<?> getColumnClass(int columnIndex) {
            switch(columnIndex) {
                case 0:return Long.class;
                case 2: return Boolean.class;
                default:return Object.class;}
            }
        };
        final JTable tbl=new JTable(model){};
        JScrollPane jI=new JScrollPane(tbl);
        JButton jb=new JButton("Применить");
        dl.setSize(new Dimension(640,580));
        dl.setLayout(new FormLayout("5px,fill:1px:grow(1),5px,120px,5px", "5px,fill:1px:grow(1),5px,20px,5px"));
        dl.setLocationRelativeTo(null);dl.setResizable(false);
        jb.setMargin(new Insets(1,1,1,1));
        dl.add(jI, new CellConstraints(2,2,3,1,CellConstraints.FILL, CellConstraints.FILL));dl.add(jb, new CellConstraints(4,4,1,1,CellConstraints.FILL, CellConstraints.FILL));
        int[] iLenColumn={0,300,100};for (int i=0;i<3;i++) {column=tbl.getColumnModel().getColumn(i);if(iLenColumn[i]==0){column.setMaxWidth(0);column.setMinWidth(0);column.setPreferredWidth(0);}else{column.setMaxWidth(Integer.MAX_VALUE);column.setMinWidth(15);column.setPreferredWidth(iLenColumn[i]);}}
        jb.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                TableCellEditor editor = tbl.getCellEditor();if (editor != null) {editor.stopCellEditing();}
                String sparams="",sl ="";
                for(int i=0;i<tbl.getRowCount();i++){
                        if(tbl.getModel().getValueAt(i, 2).toString().equals("true")){
                                sl= tbl.getModel().getValueAt(i, 0).toString();sparams += ((sparams.length()>0)?",":"")+sl;
                        }
                }
                try {
                    conn.ExecAsk("SELECT * FROM sf_do_group_ident_access_change('"+idlist+"',ARRAY["+sparams+"]::integer[])");
                    sl=conn.getWarninig();if(sl.length()==0){sl="Данные сохранены.";}
                    JOptionPane.showMessageDialog(null, sl,"",JOptionPane.PLAIN_MESSAGE);dl.setVisible(false);
                }catch (SQLException e3) {
                    JOptionPane.showMessageDialog(null, e3.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                    log.writeOp(e3.getMessage());
                }
            }
        });jb.setEnabled(frmLogoInLocal.localConf.bMakeChange[19]);
//Обновляем данные
        while (model.getRowCount() > 0) {model.removeRow(0);}
        try{
            // A holds the current shop id. B holds the user groups of that shop that already have
            // access to this group. The result lists every user group of the shop, with 1 for
            // those in B and 0 otherwise.
            rs = conn.QueryAsk(
                    "WITH A AS (SELECT sf_get_cur_id_shop() as id_shop), "+
" B AS (SELECT id "+
"         FROM A, sd_group_user_azsgrouplist "+
"         WHERE A.id_shop=sd_group_user_azsgrouplist.id_shop AND id_shopgroupaccess="+idlist+") "+
"SELECT sd_group_user.id, sd_group_user.title,  "+
"       CASE WHEN B.id IS NULL THEN 0 ELSE 1 END   "+
"  FROM A, sd_group_user LEFT JOIN B ON sd_group_user.id=B.id  "+
" WHERE sd_group_user.id_shop=A.id_shop  "+
" ORDER BY sd_group_user.id; " 
            );
            while(rs.next()){
                // A user group is checked when the CASE result is "1", meaning it already has
                // access.
                model.addRow (new Object [] {new Long(rs.getLong(1)), rs.getString(2), rs.getString(3).equals("1")});
            }
        }catch (SQLException err) {
            log.writeErr(err.getMessage());
        }
        dl.setVisible(true);
    }


// Прослушиватель на escape
    KeyListener klExit=new KeyListener(){
        public void keyTyped(KeyEvent arg0){;}
        public void keyReleased(KeyEvent arg0){;}
        public void keyPressed(KeyEvent arg0){
            int code = arg0.getKeyCode();
            if(code==27){ww.dispose();}
        }
    };

}
