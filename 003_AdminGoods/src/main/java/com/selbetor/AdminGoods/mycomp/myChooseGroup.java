/*
 * Shows a modal table of groups read from the database, lets the user tick or untick groups, and
 * turns the choice into PostgreSQL numeric array literals for the caller. getlist fills the table
 * through get_grp_list and then blocks while the modal dialog is open. When the dialog is applied,
 * the Save handler builds the strings that getlist and the other getters return. Three lists hold
 * the shared state: listin has the ids ticked now, listadd the ids ticked and listdel the ids
 * unticked. The checkbox listener and both popup items keep these lists in step. The lists live on
 * the instance, so they carry over between repeated getlist calls.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myChooseGroup {
    private ConnectDB conn;
    private ResultSet rs=null;
    public LogWriter log;
    /**
     * Other code reads columns by index: 0 is the id and 3 is the checkbox, so reordering these
     * names breaks those lookups.
     */
    private Object[] columnNames = new Object[]{"Код", "Путь", "Наименование", "Выбор"};
    private Object[][] rowData = new Object[][]{};
    // только колонка "Выбор" редактируется
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
        private static final long serialVersionUID = 1L;
        public boolean isCellEditable(int row, int column) {
            switch (column) {
                case 3: return true;
                default: return false;
            }
        }
        // Declaring Boolean for column 3 makes JTable draw and edit it as a checkbox, and Long for
        // column 0 makes the sorter compare ids as numbers.
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:return Long.class;
                case 3:return Boolean.class;
                default:return Object.class;
            }
        }
    };
    private JTable Table = new JTable(model);
    private JScrollPane Scroll = new JScrollPane(Table);
    private TableColumn column;
    private myJFind EFind;
    private JButton BSave = new JButton("Применить"),
                    BCancel = new JButton("Отменить");

    /**
     * The widths match the columns by index; a width of 0 hides the id column instead of setting a
     * width.
     */
    private int[] iLenColumn = new int[] { 0, 120, 360, 60 };
    private INIFile loadini = null;


    private JPopupMenu jpopup = new JPopupMenu();
    private JMenuItem madd = new JMenuItem("Выбрать"),
                      mdel = new JMenuItem("Отменить");

    /**
     * The lists never hold duplicates because items go in only through addtolist; a group ticked
     * and then unticked ends up in listdel only.
     */
    ArrayList<Long> listin = new ArrayList<Long>();
    ArrayList<Long> listadd = new ArrayList<Long>();
    ArrayList<Long> listdel = new ArrayList<Long>();


    //графическая форма
    private JDialog dlg;
    /**
     * An empty anser tells the caller of getlist that the dialog was closed by Escape or Cancel
     * rather than applied.
     */
    String anser = "";
    String anseradd = "";
    String anserdel = "";
    String anseraddparam = "";
    String anserdelparam = "";
    String anseraddval = "";
    String anserdelval = "";
    KeyListener kl = new KeyListener() {
        //Закрытие формы по ESCAPE
        public void keyPressed(KeyEvent e) {
            // Escape clears only anser; the add and delete strings keep whatever an earlier apply
            // left in them.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                anser = "";
                dlg.dispose();
            }
        }

        public void keyReleased(KeyEvent e) {

        }

        public void keyTyped(KeyEvent e) {

        }
    };

    public myChooseGroup(frmLogo logo)
    {
        dlg=new JDialog(null, "Выбор групп", Dialog.ModalityType.APPLICATION_MODAL);
        loadini=logo.loadini;
        Dimension dim  = new Dimension(1000, 700);
        conn=logo.conn;
        log=logo.log;
        EFind=new myJFind(logo.loadini);

        //=======================================================================
        // Инициализация
        //=======================================================================
        dlg.setLayout(null);
        dlg.setSize(dim);
        dlg.setLocationRelativeTo(null);
        dlg.addKeyListener(kl);

        // A column with width 0 gets max, min and preferred widths of 0 so the user cannot drag it
        // back into view.
        for ( int i = 0; i < Table.getColumnCount(); i++ ) {
            column = Table.getColumnModel().getColumn(i);
            if ( iLenColumn[i] != 0 ){
                column.setPreferredWidth(iLenColumn[i]);
            } else {
                column.setMaxWidth(0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
            }
        }

        BSave.setMargin(new Insets(1, 1, 1, 1));
        BCancel.setMargin(new Insets(1, 1, 1, 1));
        //=======================================================================
        // Расположение объектов
        //=======================================================================
        dlg.setLayout(new FormLayout("5px,fill:100px:grow(2),5px,100px,100px,100px,5px",
                "5px,fill:1px:grow(1),5px,30px,5px, 30px, 5px"));
        //=======================================================================
        // Свойства объектов
        //=======================================================================
        Table.setRowSelectionAllowed(true);
        Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With a row sorter the view row order can differ from the model, so the popup handlers
        // convert selected view rows to model rows before reading ids.
        Table.setAutoCreateRowSorter(true);
        //=======================================================================
        // Обработчики событий
        //=======================================================================
        Table.addKeyListener(kl);
        BSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An empty selection is sent as a typed SQL null array instead of an empty
                // ARRAY[], which PostgreSQL cannot type without a cast.
                if(listin.isEmpty())
                    anser="null::numeric[]";
                else
                {
                    String anser1="ARRAY[";
                    for (int i=0;i< listin.toArray().length;i++)
                    {
                        // "ARRAY[" is 6 characters long, so a comma goes in only after the first
                        // element; for listin [5, 9] the result is "ARRAY[5,9]::numeric[]".
                        if(anser1.length() > 6) anser1=anser1+",";
                        anser1=anser1+listin.toArray()[i];
                    }
                    anser=anser1+"]::numeric[]";
                }
                if(listadd.isEmpty())
                {
                    anseradd="null::numeric[]";
                    anseraddparam="null::numeric[]";
                    anseraddval="null::numeric[]";
                }
                else
                {
                    String anser1="ARRAY[";
                    String param="ARRAY[";
                    String val="ARRAY[";
                    // Three arrays of equal length are built in parallel; for listadd [3, 7] this
                    // gives ids "ARRAY[3,7]::numeric[]", params "ARRAY[0,0]::numeric[]" and values
                    // "ARRAY[1,1]::numeric[]".
                    for (int i=0;i< listadd.toArray().length;i++) {
                        if(anser1.length() > 6) anser1=anser1+",";
                        anser1=anser1+listadd.toArray()[i];

                        if(param.length() > 6) param=param+",";
                        param=param+"0";

                        if(val.length() > 6) val=val+",";
                        val=val+"1";
                    }
                    anser1=anser1+"]::numeric[]";
                    param=param+"]::numeric[]";
                    val=val+"]::numeric[]";
                    anseraddparam=param;
                    anseraddval=val;
                    anseradd=anser1;
                }
                if(listdel.isEmpty())
                {
                    anserdel="null::numeric[]";
                    anserdelparam="null::numeric[]";
                    anserdelval="null::numeric[]";
                }
                else
                {
                    String anser1="ARRAY[";
                    String param="ARRAY[";
                    String val="ARRAY[";
                    // Same as the add case, except each value element is SQL null; listdel [4]
                    // gives values "ARRAY[null]::numeric[]".
                    for (int i=0;i< listdel.toArray().length;i++)
                    {
                        if(anser1.length() > 6) anser1=anser1+",";
                        anser1=anser1+listdel.toArray()[i];

                        if(param.length() > 6) param=param+",";
                        param=param+"0";

                        if(val.length() > 6) val=val+",";
                        val=val+"null";
                    }
                    anser1=anser1+"]::numeric[]";
                    param=param+"]::numeric[]";
                    val=val+"]::numeric[]";
                    anserdelparam=param;
                    anserdelval=val;
                    anserdel=anser1;
                }
                dlg.dispose();
            }
        });
        BCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel leaves the lists and the add/delete strings as they were.
                anser="";
                dlg.dispose();
            }
        });
        EFind.addKeyListener(kl);
        // The search button reloads the table with the current filter text, and get_grp_list
        // restores ticks from listin.
        EFind.addActionListenerButton(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                get_grp_list();
            }
        });
        madd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Goes through the selected rows from last to first. Each view index is converted
                // to a model index before the id is read from column 0.
                int count=Table.getSelectedRowCount();
                for (int j=0; j < count; j++) {
                    int j1=count-(j+1);
                    Long grp_id=(Long)model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[j1]), 0);
                    addtolist(listin, grp_id);
                    addtolist(listadd, grp_id);
                    delfromlist(listdel, grp_id);
                    // setValueAt fires an update event to the model listener below, which repeats
                    // the same list changes. This causes no harm because addtolist skips ids
                    // already present and removing an absent id changes nothing.
                    model.setValueAt(new Boolean(true),
                            Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[j1]), 3);
                }
            }
        });
        jpopup.add(madd);
        mdel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int count=Table.getSelectedRowCount();
                for (int j=0; j < count; j++) {
                    int j1=count-(j+1);
                    Long grp_id=(Long)model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[j1]), 0);
                    delfromlist(listin, grp_id);
                    delfromlist(listadd, grp_id);
                    addtolist(listdel, grp_id);
                    model.setValueAt(new Boolean(false),
                            Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[j1]), 3);

                }
            }
        });
        jpopup.add(mdel);

        Table.addMouseListener( new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // 501 is MouseEvent.MOUSE_PRESSED, so the popup opens on a press of any button
                // other than the left one.
                if( e.getButton() != MouseEvent.BUTTON1 && e.getID()==501 )
                {
                    jpopup.show(Table,e.getX(),e.getY());
                }
            }
        });

        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Type 0 is TableModelEvent.UPDATE. The insert events from addRow and the delete
                // events from removeRow are ignored, so reloading the table leaves the lists
                // alone.
                if(e.getType()==0)
                {
                    // The event carries a model row index, so the model is read directly without
                    // converting from the view.
                    Long grp_id=(Long)model.getValueAt(e.getFirstRow(), 0);
                    int i=e.getFirstRow();
                    // The cell is compared through its string form, so a null cell counts as
                    // unticked.
                    if(String.valueOf(model.getValueAt(i, 3)).equals("true"))
                    {
                        addtolist(listin, grp_id);
                        addtolist(listadd, grp_id);
                        delfromlist(listdel, grp_id);
                    }
                    else
                    {
                        delfromlist(listin, grp_id);
                        delfromlist(listadd, grp_id);
                        addtolist(listdel, grp_id);
                    }
                }
            }
        });

        dlg.add(Scroll, new CellConstraints(2,2,5,1, CellConstraints.FILL, CellConstraints.FILL));
        dlg.add(EFind, new CellConstraints(2,4,5,1, CellConstraints.FILL, CellConstraints.CENTER));
        dlg.add(BSave, new CellConstraints(5,6,1,1, CellConstraints.FILL, CellConstraints.CENTER));
        dlg.add(BCancel, new CellConstraints(6,6,1,1, CellConstraints.FILL, CellConstraints.CENTER));

    }

    void get_grp_list()
    {
        Table.clearSelection();
        // Rows are removed one at a time from the front until the model is empty; the selection is
        // cleared first so no stale indexes remain.
        while(model.getRowCount() > 0) {
            model.removeRow(0);
        }
        String find=EFind.getText();
        // экранирование обратной косой черты и кавычек в строке поиска (строки вида E'...')
        String findSql=String.valueOf(find).replace("\\", "\\\\").replace("'", "''");
        try {
            // An empty search text makes the first condition true, so all groups are listed;
            // otherwise titles are matched as substrings with LIKE.
            rs=conn.QueryAsk("SELECT id_o, gf_get_grp_path(id_o), title_o from gf_get_grp_list() WHERE E'"+findSql+"'='' OR title_o LIKE E'%"+findSql+"%'");
            while (rs.next()) {
                // The long is boxed to a Long, and contains compares by value, so ids ticked
                // before a reload come back ticked.
                if(listin.contains(rs.getLong(1)))
                {
                    model.addRow(new Object[]{new Long(rs.getLong(1)),"  " + rs.getString(2), rs.getString(3),Boolean.valueOf(true)});
                }
                else
                {
                    model.addRow(new Object[]{new Long(rs.getLong(1)),"  " + rs.getString(2), rs.getString(3),Boolean.valueOf(false)});
                }
            }
        }
        catch (SQLException er) { log.writeErr(er.getMessage()); }
    }

    void addtolist(ArrayList<Long> list, Long item)
    {
        // Adds the id only if it is absent, which keeps each list free of duplicates.
        if(!list.contains(item))
        {
            list.add(item);
        }
    }
    void delfromlist(ArrayList<Long> list, Long item)
    {
       // Because item is a Long, this calls remove(Object) and drops the first equal element, not
       // the element at an index.
       list.remove(item);
    }

    public String getlist() {
        get_grp_list();
        // setVisible blocks until dispose because the dialog is application-modal, so anser has
        // been set by then.
        dlg.setVisible(true);
        return anser;
    }

    /**
     * This and the getters below return values set by the last apply, so call them only after
     * getlist has returned; before any apply they are empty strings.
     */
    public String getaddlist() {
        return anseradd;
    }
    public String getdellist() {
        return anserdel;
    }

    public String getaddlistparam() {
        return anseraddparam;
    }
    public String getdellistparam() {
        return anserdelparam;
    }
    public String getaddlistval() {
        return anseraddval;
    }
    public String getdellistval() {
        return anserdelval;
    }
}
