/*
 * A modal product picker: a group tree on the left filters a four-column item table loaded by SQL,
 * and a checkbox column marks chosen item ids. Callers build the object, then call getlist with an
 * optional query whose first column seeds the preselected ids; getlist fills the table, shows the
 * dialog and blocks until it closes. While it is open, checkbox edits and the popup menu keep
 * three id lists in step: every chosen id, ids checked and ids unchecked. The apply button turns
 * each list into PostgreSQL numeric array literals that the getters return; cancel and Escape set
 * the main answer to an empty string.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.func.localfunc;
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
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

public class myChooseList 
{
    
    /**
     * Connection and log come from the frmLogo passed to the constructor; rs is reused by both
     * query methods.
     */
    private  ConnectDB conn;
    private  ResultSet rs = null;
    public LogWriter log;
    
    //СОЗДАЕМ ДЕРЕВО ГРУПП СЛЕВА
    private myJTreeGroup TreeGroup = null;
    
    //СОЗДАЕМ ПОЛЯ ТАБЛИЦЫ
    private Object [] columnNames = {"Артикул","Наименование", "Группа","Выбор"};
    /**
     * The table starts empty; get_list_frm_grp appends its rows.
     */
    private Object [][] rowData = {};

    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) 
    {
          private static final long serialVersionUID = 1L;
          @Override
          public boolean isCellEditable(int rowIndex, int columnIndex) 
          {
              
            // Only column 3, the checkbox, can be edited by the user.
            if(columnIndex!=3)return  false;
            return true;
          }

          @Override
          public Class<?> getColumnClass(int columnIndex) 
          {
                // Column 0 is Long, so the row sorter orders ids numerically and the (Long) casts
                // in the handlers hold; column 3 as Boolean makes the table draw and edit it as a
                // checkbox.
                switch(columnIndex) 
                {
                    case 0: return Long.class;
                    case 3: return Boolean.class;
                    default : return Object.class;
                }
          }
    };
    private  JTable Table = new JTable(model);
    private  JScrollPane Scroll = new  JScrollPane(Table);
    private  TableColumn column;
    private  myJFind EFind;
    private  JButton BSave = new JButton("Применить");
    private  JButton BCancel = new JButton("Отменить");
    
    /**
     * Preferred width per column index; a zero would hide that column by forcing its min and max
     * width to 0. The array needs at least as many entries as the table has columns.
     */
    private  int[] iLenColumn ={120,360,60,60};

    private  INIFile loadini = null;
    
    private  JPopupMenu jpopup = new JPopupMenu();
    private  JMenuItem madd = new JMenuItem("Выбрать");
    private  JMenuItem mdel = new JMenuItem("Отменить");

    /**
     * listin holds every chosen id and is seeded by readlist; listadd holds ids checked and
     * listdel ids unchecked in this dialog. Each handler adds an id to one of listadd and listdel
     * and removes it from the other, so an id is never in both, and addtolist keeps every list
     * free of duplicates.
     */
    ArrayList<Long> listin=new ArrayList<>();
    ArrayList<Long> listadd=new ArrayList<>();
    ArrayList<Long> listdel=new ArrayList<>();
    
    private JDialog dlg;
    
    /**
     * anser is what getlist returns, and an empty string means the dialog was cancelled. The add
     * and del strings are only set by the apply button.
     */
    String anser="";
    String anseradd="";
    String anserdel="";
    String anseraddparam="";
    String anserdelparam="";    
    String anseraddval="";    
    String anserdelval="";    
    
           /**
            * Shared Escape handler for the dialog, tree, table and find field; it does the same as
            * the cancel button.
            */
           KeyListener kl = new KeyListener() 
        {
            @Override
            public void keyTyped(KeyEvent arg0) 
            {
            }

            @Override
            public void keyPressed(KeyEvent arg0) 
            {
                if(arg0.getKeyCode()== KeyEvent.VK_ESCAPE)
                {
                    anser="";
                    dlg.dispose();
                }
            }
            @Override
            public void keyReleased(KeyEvent arg0) 
            {
            }
        };
        
    /**
     * view enables or disables the apply and cancel buttons. The dialog is APPLICATION_MODAL, so
     * setVisible(true) in getlist blocks until dispose is called.
     */
    public myChooseList(frmLogo fl, boolean view)
    {
        dlg = new JDialog( null, "Выбор товара",Dialog.ModalityType.APPLICATION_MODAL);
            
        loadini = fl.loadini;
        Dimension dimCform = new Dimension(1000,700);

        conn = fl.conn;
        log = fl.log;

        EFind = new myJFind(fl.loadini);

       
        dlg.setLayout(null);
        dlg.setSize(dimCform);
        dlg.setLocationRelativeTo(null);
        
        dlg.addKeyListener(kl);
        
        
        //тут ширину колонок устанавливаем
        for(int i=0;i<Table.getColumnCount();i++)
        {
            column=Table.getColumnModel().getColumn(i);
            if(iLenColumn[i]!=0)
                column.setPreferredWidth(iLenColumn[i]);
            else
            {
                column.setMaxWidth(0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
            }

        }
        

        BSave.setMargin(new Insets(1,1,1,1));
        BCancel.setMargin(new Insets(1,1,1,1));
       
        // Column 2 holds the tree, columns 4 to 8 the table and find field, columns 7 and 8 the
        // two buttons; row 2 grows, row 4 holds the find field and row 6 the buttons.
        dlg.setLayout(new FormLayout("5px,fill:100px:grow(1),5px,fill:100px:grow(2),5px,100px,100px,100px,5px",
                                     "5px,fill:1px:grow(1),5px,30px,5px, 30px, 5px"));

        TreeGroup = new myJTreeGroup(conn, fl.loadini, fl.log);
        TreeGroup.addKeyListener(kl);
        TreeGroup.addTreeSelectionListener(new TreeSelectionListener() 
        {
            @Override
            public void valueChanged(TreeSelectionEvent arg0) 
            {
                // The null check skips selection events that leave no node selected, because
                // get_list_frm_grp casts the selected node.
                if(TreeGroup.getLastSelectedPathComponent()!=null)
                {
                    get_list_frm_grp();       
                }
            }
         });
       
        Table.setRowSelectionAllowed(true);
        Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // With a row sorter, view and model row indexes differ once the user sorts, so the menu
        // handlers convert each selected row through getRowSorter before reading the model.
        Table.setAutoCreateRowSorter(true);
        Table.addKeyListener(kl);
        
        BSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {

                
                // The separator test works because "ARRAY[" has 6 characters, so a comma goes only
                // before the second and later elements. Example: listin [5, 12] gives
                // "ARRAY[5,12]::numeric[]"; an empty list gives "null::numeric[]".
                if(listin.isEmpty() )
                    anser="null::numeric[]";
                else
                {
                    String out="ARRAY[";
                    for(int i = 0; i < ((listin).toArray()).length; i++)
                    {
                        if(out.length()>6)out=out+",";
                        out=out+((listin).toArray())[i];
                    }
                    out=out+"]::numeric[]";
                    anser=out;
                }
               
                //заполняем списки для записи в базу 
                if(listadd.isEmpty())
                {
                    anseradd="null::numeric[]";
                    anseraddparam="null::numeric[]";
                    anseraddval="null::numeric[]";
                }
                else
                {
                    String out="ARRAY[";
                    String outparam="ARRAY[";
                    String outval="ARRAY[";
                    // Every checked id adds a 0 to the param array and a 1 to the value array, so
                    // all three arrays have the same length. Example: listadd [7, 9] gives
                    // ARRAY[7,9], ARRAY[0,0] and ARRAY[1,1], each cast to numeric[].
                    for(int i = 0; i < ((listadd).toArray()).length; i++)
                    {
                        if(out.length()>6)out=out+",";
                        out=out+((listadd).toArray())[i];

                        if(outparam.length()>6)outparam=outparam+",";
                        outparam=outparam+"0";
                        
                        if(outval.length()>6)outval=outval+",";
                        outval=outval+"1";
                    }
                    out=out+"]::numeric[]";
                    outparam=outparam+"]::numeric[]";
                    outval=outval+"]::numeric[]";
                    anseraddparam=outparam;
                    anseraddval=outval;
                    anseradd=out;
                }
                
                if(listdel.isEmpty())
                {
                    anserdel="null::numeric[]";
                    anserdelparam="null::numeric[]";
                    anserdelval="null::numeric[]";
                }
                else
                {
                    String out="ARRAY[";
                    String outparam="ARRAY[";
                    String outval="ARRAY[";
                    // Unchecked ids get the same shape, but their value array holds nulls, as in
                    // ARRAY[null,null]::numeric[] for two ids.
                    for(int i = 0; i < ((listdel).toArray()).length; i++)
                    {
                        if(out.length()>6)out=out+",";
                        out=out+((listdel).toArray())[i];
                        
                        if(outparam.length()>6)outparam=outparam+",";
                        outparam=outparam+"0";
                        
                        if(outval.length()>6)outval=outval+",";
                        outval=outval+"null";
                    }
                    out=out+"]::numeric[]";
                    outparam=outparam+"]::numeric[]";
                    outval=outval+"]::numeric[]";
                    anserdelparam=outparam;
                    anserdelval=outval;
                    anserdel=out; 
                }
                
                
                
                
                // Closing the dialog lets the blocked setVisible in getlist return, and getlist
                // then returns anser.
                dlg.dispose();
            }
        });
        
        BCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
               
               anser="";
               dlg.dispose();
            }
        });
        
       
        
        EFind.addKeyListener(kl);
        EFind.addActionListenerButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                get_list_frm_grp();
            }
        });

        madd.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Walks the selected rows from last to first. Setting column 3 also fires the
                // model listener below, which repeats the same list updates; this changes nothing
                // because addtolist skips duplicates and removing an absent id is a no-op.
                int i=Table.getSelectedRowCount();
                
                while(i>0)
                {
                    i--;
                    Long aa=(Long)model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[i]), 0);
                    addtolist(listin,aa);
                    addtolist(listadd,aa);
                    delfromlist(listdel,aa);
                    model.setValueAt(new Boolean(true), Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[i]), 3);
                }
            }
        });
        
        jpopup.add(madd);
        
        mdel.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                int i=Table.getSelectedRowCount();
                
                while(i>0)
                {
                    i--;
                    Long aa=(Long)model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[i]), 0);
                    delfromlist(listin,aa);
                    delfromlist(listadd,aa);
                    addtolist(listdel,aa);
                    model.setValueAt(new Boolean(false), Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[i]), 3);
                }
            }
        });
        
        jpopup.add(mdel);
        

        Table.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e)    
            {
              // Any button other than the left one opens the menu at the click point over the
              // current selection.
              if (e.getButton() != MouseEvent.BUTTON1)
              {
                 //показываем контекстное меню 
                 if(e.getID()==MouseEvent.MOUSE_PRESSED)
                 {
                   jpopup.show(Table, e.getX(), e.getY());
                 }    
              }
            }
          });

        // Checkbox edits and the menu's setValueAt calls raise UPDATE events. getFirstRow is
        // already a model index, so no conversion is needed, and only that one row is read. The
        // addRow and removeRow calls in get_list_frm_grp raise other event types, so reloading the
        // table never changes the lists.
        model.addTableModelListener(new TableModelListener() {

           @Override
           public void tableChanged(TableModelEvent tme) {
                if(tme.getType()== TableModelEvent.UPDATE)
                {
                    Long aa=(Long)model.getValueAt(tme.getFirstRow(), 0);
                    int DestRow=tme.getFirstRow();
                    if(String.valueOf(model.getValueAt(DestRow, 3)).equals("true"))
                    {
                        addtolist(listin,aa); 
                        addtolist(listadd,aa); 
                        delfromlist(listdel,aa); 
                    }
                    else
                    {
                        delfromlist(listin,aa);
                        delfromlist(listadd,aa);
                        addtolist(listdel,aa);
                    }
                }
           }
         });
        
        
        dlg.add(TreeGroup,new CellConstraints(2,2,1,3,CellConstraints.FILL,CellConstraints.FILL));
        dlg.add(Scroll,new CellConstraints(4,2,5,1,CellConstraints.FILL,CellConstraints.FILL));
        dlg.add(EFind,new CellConstraints(4,4,5,1,CellConstraints.FILL,CellConstraints.CENTER));
        dlg.add(BSave,new CellConstraints(7,6,1,1,CellConstraints.FILL,CellConstraints.CENTER));
        dlg.add(BCancel,new CellConstraints(8,6,1,1,CellConstraints.FILL,CellConstraints.CENTER));
        
        BSave.setEnabled(view);
        BCancel.setEnabled(view);
    }
    
    /**
     * Clears the table and reloads it for the selected group and the find text. findstr1 turns any
     * % into a space and findstr2 wraps each word in %: "red box" becomes "%red% %box%". For name
     * search, string_to_array splits this on spaces, and LIKE ALL requires every word in the
     * title. Empty text gives "%%", which the query treats as no text filter. The four EFind flag
     * strings are inserted directly as SQL boolean operands.
     */
    void get_list_frm_grp()
    {
        Table.clearSelection();
        while(model.getRowCount()>0)model.removeRow(0);
        // кавычки удваиваются, чтобы текст не ломал SQL-литерал
        String inpath=localfunc.get_path(((TreeNode)TreeGroup.getLastSelectedPathComponent())).replace("'","''");
        String findstring=EFind.getText().replace("'","''");
        String findbyid=EFind.getfindart();
        String findbybar=EFind.getfindbar();
        String findbyname=EFind.getfindname();
        String flaginsidegroup=EFind.getfindinsidegroup();
        String findstr1=findstring.replaceAll("%"," ");
        String findstr2="%"+findstr1.replaceAll(" ","% %")+"%";
        try 
        {
            
            // An empty group path matches every group. With the inside-group flag false only the
            // exact path matches, and with it true every path that starts with it matches, which
            // includes subgroups. The barcode branch only considers identification ids made
            // entirely of digits.
            rs=conn.QueryAsk("SELECT DISTINCT gd_list.id, gd_list.title, grp.path "+
              "FROM (SELECT id, gf_get_grp_path(id) as path FROM gd_group_list "+
"WHERE '"+inpath+"' = '' OR (gf_get_grp_path(id) = '"+inpath+"' AND "+flaginsidegroup+"=false) "
+ "OR (gf_get_grp_path(id) LIKE '"+inpath+"%' AND "+flaginsidegroup+"=true)) as grp, gf_get_list() AS gd_list "+
"LEFT JOIN gd_identification ON gd_list.id=gd_identification.id_list "+
"WHERE gd_list.id_group=grp.id AND ('"+findstr2+"'= '' OR '"+findstr2+"'= '%%'OR "
+ "("+findbyid+" = true AND gd_list.id::text LIKE '"+findstr2+"') OR "
+ "("+findbybar+" = true AND gd_identification.id::text LIKE '"+findstr2+"' AND "
+ "gd_identification.id::text SIMILAR TO '[0-9]*') OR "
+ "("+findbyname+" = true AND "
+ "UPPER(gd_list.title) like all (string_to_array(upper('"+findstr2+"'),' ')))) "
+ "ORDER BY gd_list.id;");
            
            while (rs.next()) 
            {
                // The checkbox is set from listin, so choices stay visible when the user switches
                // groups or searches again. Titles get two leading spaces.
                if(listin.contains(rs.getLong(1)))
                    model.addRow(new Object[]{rs.getLong(1),"  "+rs.getString(2),rs.getString(3),new Boolean(true)});
                else
                    model.addRow(new Object[]{rs.getLong(1),"  "+rs.getString(2),rs.getString(3),new Boolean(false)});
            }

        } 
        catch (SQLException e) 
        {
            // On an SQL error the message is logged and the table keeps whatever rows were added
            // before the failure.
            log.writeErr(e.getMessage());
        } 
    }
    
    void addtolist(ArrayList<Long> inlist,Long value)
    {
        if(!inlist.contains(value))inlist.add(value);
        
    } 
    
    void delfromlist(ArrayList<Long> inlist,Long value)
    {
        // value is a Long, so this calls remove(Object) and removes by equality rather than by
        // index.
        inlist.remove(value);
    } 
    
    /**
     * An empty string skips the query. Ids from the first column are added to listin without
     * clearing it first, so calling getlist again on the same instance keeps the earlier choices.
     */
    public void readlist(String SQLS)
    {
        try 
        {
            if(SQLS.length()>0)
            {
                rs=conn.QueryAsk(SQLS);
                while (rs.next()) 
                {
                    addtolist(listin, rs.getLong(1));
                }
            }
        } 
        catch (SQLException e) 
        {
            log.writeErr(e.getMessage());
        }  
    }
    
     /**
      * The order matters: listin must be seeded before the table is filled so that the checkboxes
      * match, and the modal setVisible blocks until the dialog closes.
      */
     public String getlist(String SQLS)
    {
        readlist(SQLS);
        get_list_frm_grp();
              
        dlg.setVisible(true);
        
        return anser;
    }
     
     public String getaddlist()
     {
         // This getter and the ones below hold meaningful values only after apply was pressed;
         // otherwise they keep their earlier values, which start as empty strings.
         return anseradd;
     }
     
     public String getdellist()
     {
         return anserdel;
     }
     
     public String getaddlistparam()
     {
         return anseraddparam;
     }
     
     public String getdellistparam()
     {
         return anserdelparam;
     }     
     
     public String getaddlistval()
     {
         return anseraddval;
     }    
     
     public String getdellistval()
     {
         return anserdelval;
     }    
     

}
