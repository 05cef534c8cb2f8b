/*
 * Shows a modal dialog with two tabs that list message rows from gj_messages (pending, with an
 * income time already past) and from gj_messages_old (archived). Confirming the selected pending
 * rows reads each row's query column and splits it on semicolons. Each part is run as SQL, opens a
 * myBrowser window, or adds ids to one of two report lists. Each row is then copied into
 * gj_messages_old and deleted from gj_messages. Switching tabs reloads the chosen table through
 * refresh1 or refresh2 and enables the button only on the first tab, and Escape on any component
 * with a key listener disposes the dialog.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmIncomeMsgPrice extends JDialog implements KeyListener{
    private static final long serialVersionUID = 1L;
    //грид
    String[] columnNames = {"Идент.", "Описание", "Дата"};
    /**
     * Same headers as columnNames, so column indices 0..2 line up with iLenColumn for both tables.
     */
    String[] columnNames2 = {"Идент.", "Описание", "Дата"};
    
    /**
     * Both tables start empty; rows come only from refresh1 and refresh2.
     */
    Object[][] data = new Object[0][];
    Object[][] data2 = new Object[0][];    
    
    private JTabbedPane jTabbedPane1 = new JTabbedPane();
    
    /**
     * Read-only model; its rows change only through the removeRow and addRow calls in refresh1.
     */
    private DefaultTableModel model = new DefaultTableModel(data, columnNames) {
        private static final long serialVersionUID = 1L;
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false; // so user can't edit any cell on tbl
        }
    };
    private JTable jTable = new JTable(model);
    private JScrollPane JScroll;
    
    private DefaultTableModel model2 = new DefaultTableModel(data2, columnNames2) {
        private static final long serialVersionUID = 1L;
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false; // so user can't edit any cell on tbl
        }
    };
    private JTable jTable2 = new JTable(model2);
    private JScrollPane JScroll2;
    
    public ConnectDB conn;
    
    /**
     * Shared result holder, reassigned by the confirm handler, refresh1 and refresh2.
     */
    private ResultSet rs = null;
    private ResultSet rs2 = null;
    
    public LogWriter log;
    
    /**
     * Field used as the loop counter for the constructor's column setup loops.
     */
    public int i;
        
    /**
     * Per-column widths shared by both tables and read by vHideColumn: 0 hides the id column, and
     * the others are preferred widths for description and date.
     */
    int[] iLenColumn = {0 ,  520, 50};
    
    private InputMap im;
    private KeyStroke key;
    private Action tabAction;
    
    private TableColumn column = null;
    
    private JButton jBNew = new JButton("Подтвердить");
    
    private int DeskNum;
    
    
    /**
     * Colours a row orange when it is among the table's current selection, and white otherwise,
     * ignoring isSelected and focus. For example, with rows {2,5} selected and row 5 painting, i
     * starts at 2, --i gives 1, getSelectedRows()[1] is 5, so the row is orange.
     */
    private DefaultTableCellRenderer render1 = new DefaultTableCellRenderer() {
        
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
            
            // getSelectedRow returns -1 when nothing is selected, so every row falls back to
            // white.
            if (jTable.getSelectedRow()!=-1)  {
                int i = jTable.getSelectedRowCount();
                while (i>0) {
                    if (row == jTable.getSelectedRows()[--i]) {
                        cell.setBackground(Color.ORANGE);
                        return cell;                        
                    }
                }
                
                cell.setBackground(Color.WHITE);
            } else {
                cell.setBackground(Color.WHITE);
            }
  
            return cell;
        }
    };

    
    /**
     * Only the single selected row is coloured: orange while jTable2 owns focus, yellow otherwise.
     * The focus listeners repaint on focus changes so the colour switches at once.
     */
    private DefaultTableCellRenderer render2 = new DefaultTableCellRenderer() {
        
        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
            Component cell = super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);
            
            if (jTable2.getSelectedRow()!=-1)  {
                if (row == jTable2.getSelectedRow()) {
                    if (jTable2.isFocusOwner()) {
                        cell.setBackground(Color.ORANGE);
                    } else {
                        cell.setBackground(Color.YELLOW);
                    }
                } else {
                    cell.setBackground(Color.WHITE);
                }
            } else {
                cell.setBackground(Color.WHITE);
            }
  
            return cell;
        }
    };

    /**
     * Takes the connection, log and desk number from frmLogo and centres on parentFrame. The final
     * setVisible(true) on this modal dialog blocks, so the constructor returns only after the
     * dialog is disposed.
     */
    public frmIncomeMsgPrice(frmLogo frmLogoin, Window parentFrame) {
        super(parentFrame, "Справочник документов", Dialog.ModalityType.DOCUMENT_MODAL);
        Dimension DSize = new Dimension(800, 420);
        
        jBNew.setMargin(new Insets(1, 1, 1, 1));
        
        conn = frmLogoin.conn;
        log = frmLogoin.log;
        DeskNum = frmLogoin.iDeskNum;
        
        // With a null layout every component must be placed by setBounds.
        this.setLayout(null);
        this.setSize(DSize);
        // Centring example: a parent at x=100 with width 1000 gives 100+500-400=200 for the
        // 800-wide dialog.
        this.setLocation(parentFrame.getX()+parentFrame.getWidth()/2-(int)DSize.getWidth()/2,parentFrame.getY()+parentFrame.getHeight()/2-(int)DSize.getHeight()/2);
        this.setResizable(false);
        
        this.addKeyListener(this);
        
        jBNew.setBounds(new Rectangle(10, 360, 140, 25));
        jBNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //удаление сообщений
                if (jTable.getSelectedRow() < 0) {
                    // Shown when no row of the first table is selected.
                    JOptionPane.showMessageDialog(null, "Не выбраны сообщения из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                } else {


                    
                    // Selected rows are walked from the last index down to the first through --i.
                    int i = jTable.getSelectedRowCount();
                    String sMsgID = "";
                    String[] aQueries;
                    String lstCen2 = "", lstCen3 = "";
                    
                    while (i>0) {
                        // The id comes from the hidden column 0; no row sorter is installed here,
                        // so selected view rows equal model rows.
                        sMsgID = model.getValueAt(jTable.getSelectedRows()[--i], 0).toString();
                        try {
                            rs = conn.QueryAsk("SELECT query FROM gj_messages WHERE id="+sMsgID+";");
                            if (rs.next()) {
                                // The stored query text is trimmed and split on ';', and each part
                                // is handled in order. For example, "BROWSER:PRICE:17;UPDATE t SET
                                // a=1" yields two parts.
                                aQueries = rs.getString(1).trim().split(";");
                                for (String sMsgQry: aQueries) {
                                    System.out.println(sMsgQry);
                                
                                    // Dispatch by prefix: "BROWSER:PRICE:" appends ":<rest>" to
                                    // lstCen2, "BROWSER:REPRICE:" appends to lstCen3, and any
                                    // other "BROWSER:" part opens myBrowser with the text after
                                    // the prefix. Trimming happens only after the prefix test, so
                                    // a part with leading spaces does not match.
                                    if (sMsgQry.length() > 8 && sMsgQry.substring(0,8).equals("BROWSER:")) {
                                        if (sMsgQry.length() >= 14 && sMsgQry.substring(0,14).equals("BROWSER:PRICE:")) {
                                            lstCen2 += ":"+sMsgQry.trim().substring(14);
                                        } else if (sMsgQry.length() >= 16 && sMsgQry.substring(0,16).equals("BROWSER:REPRICE:")) {
                                            lstCen3 += ":"+sMsgQry.trim().substring(16);
                                        } else {
                                            myBrowser cat = new myBrowser(frmLogoin, sMsgQry.trim().substring(8), "", true);
                                        }
                                    } else {
                                        // Parts starting with UPDATE run unchanged; any other part
                                        // is prefixed, so "f(3)" runs as "SELECT f(3)".
                                        sMsgQry = (sMsgQry.length() > 6 && sMsgQry.substring(0,6).equals("UPDATE"))?sMsgQry:"SELECT "+sMsgQry;
                                        conn.Exec(sMsgQry);
                                    }
                                }
                            }
                        } catch (SQLException ex) {
                            JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            log.writeErr(ex.getMessage());
                        }
                        // Runs even when the query step threw, because the first catch does not
                        // leave the loop.
                        try {
                                // The row is copied with its status forced to 2 before the DELETE;
                                // reversing the two statements would leave nothing to copy.
                                conn.Exec("INSERT INTO gj_messages_old (id, title, toread, query, income, status) "+
                                        "(SELECT id, title, toread, query, income, 2 FROM gj_messages WHERE id ="+sMsgID+");");
                                
                                conn.Exec("DELETE FROM gj_messages WHERE id ="+sMsgID+";");
                        } catch (SQLException ex) {
                            JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            log.writeErr(ex.getMessage());
                        }
                    }//while
                    
                    // Each report opens once after all messages are handled, with the ids joined.
                    // Rows go last-selected first, so PRICE:17 in row 1 and PRICE:20 in row 3 give
                    // lst=":20:17".
                    if (lstCen2.length()>0) {
                        myBrowser cat = new myBrowser(frmLogoin, "local/ldoc/cen2/report2.cgi?lst="+lstCen2);
                    }
                    
                    if (lstCen3.length()>0) {
                        myBrowser cat = new myBrowser(frmLogoin,"local/ldoc/cen2/report3.cgi?lst="+lstCen3);
                    }
                    //обновляем грид и селект
                    refresh1(); 
                }
            }
        });
        // Key listeners let Escape close the dialog from whichever of these components has focus.
        jBNew.addKeyListener(this);
        jTable.addKeyListener(this);
        jTable2.addKeyListener(this);
        jTabbedPane1.addKeyListener(this);
        //ширина колонок 1
        for (i = 0; i < 3; i++) {
            // vHideColumn sets the width from iLenColumn, and the renderer is set per column
            // because JTable has no single row renderer.
            vHideColumn(jTable, i);
            jTable.getColumnModel().getColumn(i).setCellRenderer(render1);
        }
        //ширина колонок 2
        for (i = 0; i < 3; i++) {
            vHideColumn(jTable2, i);
            jTable2.getColumnModel().getColumn(i).setCellRenderer(render2);
        }
        
        // Replaces the action that the ancestor input map binds to Tab, so Tab inside jTable moves
        // focus to the confirm button instead of to the next cell.
        im = jTable.getInputMap(jTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        tabAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                jBNew.requestFocus();
            }
        };
        jTable.getActionMap().put(im.get(key), tabAction);
   
        im = jTable2.getInputMap(jTable2.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        tabAction = new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                //тащим фокус для отработки keyListener на tabbedpane
                jTabbedPane1.requestFocus();
            }
        };
        jTable2.getActionMap().put(im.get(key), tabAction);
        // On focus gain the first row is selected if rows exist and none is selected, so a
        // selection is always shown. The repaint refreshes the renderer colours.
        jTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent focusEvent) {
                if ((jTable.getRowCount()>0) && (jTable.getSelectedRow()==-1)) jTable.setRowSelectionInterval(0,0);
                jTable.repaint();
            }
            public void focusLost(FocusEvent focusEvent) {
                jTable.repaint();
            }
        });  
        jTable2.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent focusEvent) {
                if ((jTable2.getRowCount()>0) && (jTable2.getSelectedRow()==-1)) jTable2.setRowSelectionInterval(0,0);
                jTable2.repaint();
            }
            public void focusLost(FocusEvent focusEvent) {
                jTable2.repaint();
            }
        });  
        jTable.setRowSelectionAllowed(true);
        // Multiple intervals let several pending messages be confirmed at once; the archive table
        // allows one row.
        jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        jTable2.setRowSelectionAllowed(true);
        jTable2.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        jTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent mouseEvent) {
                // 501 is MouseEvent.MOUSE_PRESSED. The row is y divided by the row height in
                // integers (y=47, height 16 gives row 2), and the full description from column 1
                // is shown in a message box.
                if ((mouseEvent.getButton()!=1) && (mouseEvent.getID()==501)) { //не левая кнопка
                    int row = Math.round(mouseEvent.getY()/jTable.getRowHeight());
                    JOptionPane.showMessageDialog( null, model.getValueAt(row, 1).toString(), "Сообщение", JOptionPane.INFORMATION_MESSAGE);

                }
                return;
            }
        });
        jTable2.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent mouseEvent) {
                if ((mouseEvent.getButton()!=1) && (mouseEvent.getID()==501)) { //не левая кнопка
                    int row = Math.round(mouseEvent.getY()/jTable2.getRowHeight());
                    JOptionPane.showMessageDialog(null, model2.getValueAt(row, 1).toString(), "Сообщение", JOptionPane.INFORMATION_MESSAGE);

                }
                return;
              }
        });
        
        
        this.add(jBNew, null);
        
        // Scroll panes give the tables headers and scrolling inside the fixed-size tabs.
        JScroll = new JScrollPane(jTable);
        JScroll2 = new JScrollPane(jTable2);
        
        jTabbedPane1.addTab("Новые документы", JScroll);
        jTabbedPane1.addTab("Прочитанные документы", JScroll2);
        jTabbedPane1.setBounds(new Rectangle(10, 10, 775, 340));
        this.add(jTabbedPane1, null);
        
        // Tab 0 enables confirming and reloads pending messages. Tab 1 disables it, because
        // archived rows cannot be confirmed again, and reloads the archive.
        jTabbedPane1.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JTabbedPane cn=(JTabbedPane)e.getSource();
                
                if (jTabbedPane1.getSelectedIndex()==0) {
                    jBNew.setEnabled(true);
                    refresh1(); //новые документы
                } 
                if (jTabbedPane1.getSelectedIndex()==1) {
                    jBNew.setEnabled(false);
                    refresh2(); //прочитанные документы
                }                   
            }
        });
        
        // Must load before setVisible, which blocks until the dialog is closed.
        refresh1(); //первая вкладка, новые документы
        
        this.setVisible(true);
    }
             
    /**
     * A width of 0 pins min, max and preferred width to 0 so the column cannot be dragged open.
     * Other columns get min 15, an unbounded max and the preferred width from iLenColumn. The
     * shared field column holds the result.
     */
    private void vHideColumn(JTable jTbl, int i) {
      if (iLenColumn[i] ==  0) { 
        column = jTbl.getColumnModel().getColumn(i);        
        column.setMaxWidth(0);
        column.setMinWidth(0);
        column.setPreferredWidth(0);
      } else {
        column = jTbl.getColumnModel().getColumn(i);        
        column.setMaxWidth(Integer.MAX_VALUE);
        column.setMinWidth(15);
        column.setPreferredWidth(iLenColumn[i]);        
      }      
    }
        
    /**
     * Shared by the dialog, button, tables and tabbed pane, so Escape on any of them disposes the
     * dialog.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
    
    
    /**
     * Removes duplicate price messages first, then reloads pending rows, so duplicates never show.
     */
    private void refresh1() {
        //--перечитать новые доки
        jTable.clearSelection();

        //удаление дублирующих розничных цен
        try {
            // Among pending price messages (toread!=5, income past, title containing ' цены
            // продажи для товара '), c is the digits of the title before 'с значением', with '0'
            // prepended so a title without digits gives 0. Rows with c=0 are skipped. For each c
            // only the highest id survives: titles with digits 123 on ids 40 and 55 delete id 40.
            conn.Exec("DELETE FROM gj_messages WHERE id IN("+
                    "  SELECT id FROM  "+
                    "(SELECT id, c, row_number() over(partition by c order by id desc) as nm FROM "+
                    "  (select id, TO_NUMBER('0'||regexp_replace(CASE WHEN strpos(title, 'с значением')>0 THEN substring(title,0 , strpos(title, 'с значением')) ELSE title END,'[^0-9]','','g'),'999999999999999') as c"+
                    "     FROM gj_messages WHERE toread!=5 AND income<now() AND title like '% цены продажи для товара %')as t WHERE c!=0) as t2 WHERE nm!=1)");
        } catch (SQLException ex) {
            // A failed cleanup is only logged; the reload below still runs.
            log.writeErr(ex.getMessage()); //вывод ошибки
        }

        // Removing row 0 repeatedly empties the model without index shifting.
        while( model.getRowCount()>0 ) { model.removeRow(0); }                        
        try {                
            // Lists pending rows with toread != 5 and income before now, newest id first, with
            // income formatted as hour:minute day/month/year.
            rs = conn.QueryAsk("select id, title, TO_CHAR(income, 'HH24:MI DD/MM/YYYY') FROM gj_messages WHERE toread!=5 AND income<now() ORDER BY id desc");
            while (rs.next()) {                
                model.addRow( new Object[] { rs.getString(1), rs.getString(2), rs.getString(3) } );
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage()); //вывод ошибки
        }
        model.newRowsAdded(new TableModelEvent(model));                
    }
    
    /**
     * Same reload pattern for gj_messages_old, but without the income filter or duplicate cleanup.
     */
    private void refresh2() {
        //чистим
        jTable2.clearSelection();
        //читаем прочитанные сообщения

        while( model2.getRowCount()>0 ) { model2.removeRow(0); }                        
        try {                
            rs = conn.QueryAsk("select id, title, TO_CHAR(income, 'HH24:MI DD/MM/YYYY') FROM gj_messages_old WHERE toread!=5 ORDER BY id desc");
            while (rs.next()) {                
                model2.addRow( new Object[] { rs.getString(1), rs.getString(2), rs.getString(3) } );
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage()); //вывод ошибки
        }
        
        model2.newRowsAdded(new TableModelEvent(model2));
        
    }
}
