/*
 * Shows a modal table of every additional-info type with its value for one or more lists, given as
 * a comma-separated id string, and saves edits back. refresh fills the model and stores each
 * loaded value twice, once in the editable Value column and once in a hidden control column. Apply
 * commits any open cell edit, then calls gf_do_list_addinfo_change once per list id for each row
 * whose two copies differ. The row with id "19" is special: its value cannot be edited, and its
 * last column uses ButtonEditor and ButtonRenderer.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class frmInputListConf extends JDialog {
    private static final long serialVersionUID = 1L;
    private ConnectDB conn;
    private ResultSet rs = null;
    LogWriter log;
    private String ilist;
    private Object[] columnNames = {"Идентификатор","Наименование","Значение","Контрольное значение",""};
    private Object[][] rowData = {};
    /**
     * The Value column is editable for every row except id "19", and the last column is editable
     * only for id "19"; all other cells are read-only.
     */
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
        public boolean isCellEditable(int row, int col) {
            if ((col==2) && (frmInputListConf.this.model.getValueAt(row, 0).equals("19"))) {
                 return false;
            } else 
                if (col==2 || (col==4 && frmInputListConf.this.model.getValueAt(row, 0).equals("19"))) {
                return true;
            } else {
                return false;
            }
        }
    };
    public JTable tbl = new JTable(model) {
      public TableCellEditor getCellEditor(int row, int col) { 
        TableCellEditor ce = getColumnModel().getColumn(col).getCellEditor();
        
        // For id "19" a fresh ButtonEditor is built on each call, given the connection, log,
        // model, row and id list. Otherwise the column's own editor is used, or failing that the
        // default editor for the class of the cell value.
        if (col==4 && frmInputListConf.this.model.getValueAt(row, 0).equals("19")) ce = new ButtonEditor(new JCheckBox(), conn, log, model, row, ilist);
        if (ce==null) ce=getDefaultEditor(getModel().getValueAt(row, col).getClass());
        return ce; 
      }
     public TableCellRenderer getCellRenderer(int row, int col) {
            TableCellRenderer cr = getColumnModel()
                    .getColumn(col).getCellRenderer();
            if (col == 4 && frmInputListConf.this.model.getValueAt(row, 0).equals("19"))
              cr = new ButtonRenderer();
            if (cr==null)cr=getDefaultRenderer(getModel().getValueAt(row, col).getClass());
            return cr; 
    }
    };
    public JScrollPane jsp = new JScrollPane(tbl);
    public JButton bOk = new JButton("Применить");
    private TableColumn column = null;
    /**
     * Preferred width per column, where 0 hides the column: the id and control columns stay in the
     * model but take no space.
     */
    private int []oLenColumn = {0,300,300,0,10};

    public frmInputListConf(final frmLogo parent, Window whnd, final String il) 
    {
        super(whnd, "Параметры товара "+il, Dialog.ModalityType.DOCUMENT_MODAL);
        this.conn = parent.conn;
        this.log  = parent.log;
        this.ilist = il;
        Dimension dim = new Dimension(640, 580);
        //  Build the form
        setLayout(null);
        setSize(dim);
        setLocation((int)whnd.getX()+whnd.getWidth()/2-(int)dim.getWidth()/2, (int)whnd.getY()+whnd.getHeight()/2-(int)dim.getHeight()/2);
        setLayout(new FormLayout(
                "5px,fill:1px:grow(1),5px,120px,5px",  // columns
                "5px,fill:1px:grow(1),5px,20px,5px"));              // rows

        bOk.setMargin(new Insets(1, 1, 1, 1));
        
        add(jsp,  new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
        add(bOk,  new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        for (int ind=0; ind<5; ++ind) vSetLenght(ind);                                            

        //listeners-------------------
        bOk.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                  // Committing the open editor first moves the value still being typed into the
                  // model; without this step the last edit would be missed by the comparison
                  // below.
                  TableCellEditor ce = tbl.getCellEditor();
                  if (ce != null) {
                      ce.stopCellEditing();
                  }
                  boolean bSucc=true;
                  for(int ind=0; ind<tbl.getRowCount(); ++ind) {
                      // A row counts as changed only when Value differs from the copy loaded by
                      // refresh, and unchanged rows send nothing.
                      if (!tbl.getModel().getValueAt(ind,2).toString().equals(tbl.getModel().getValueAt(ind, 3).toString())) {
                          // Each changed value is written to every list id separately, so with il
                          // "5,7" one edited row makes two calls.
                          for(String item: il.split(",")) {
                            try {
                              conn.ExecAsk("SELECT * FROM gf_do_list_addinfo_change('"+item+"','"+tbl.getModel().getValueAt(ind,0)+"','"+tbl.getModel().getValueAt(ind,2).toString().replace("'", "''")+"','0')");
                              if (conn.getWarninig().length()>0) {
                                JTextArea lwarning = new JTextArea(conn.getWarninig());
                                JScrollPane scrollPane = new JScrollPane(lwarning);
                                lwarning.setLineWrap(true);
                                lwarning.setEditable(false);
                                lwarning.setWrapStyleWord(true);
                                scrollPane.setPreferredSize(new Dimension(500,150));
                                JOptionPane.showMessageDialog(null, 
                                    scrollPane,
                                      "Предупреждение", JOptionPane.WARNING_MESSAGE);
                              }
                            } catch (SQLException e) {
                              // A failure is logged and the loops go on with the remaining ids and
                              // rows; its only effect at the end is to keep the dialog open.
                              bSucc = false;
                              log.writeErr(e.getMessage());
                            }
                          }
                      }
                  }
                  // On full success the last connection warning is shown, or a saved message when
                  // that warning is empty, and the dialog is hidden.
                  if (bSucc) {
                    String lWarning = conn.getWarninig();
                    if (lWarning.length()==0) lWarning="Данные сохранены.";
                    JOptionPane.showMessageDialog(null, 
                      lWarning, 
                      "", JOptionPane.PLAIN_MESSAGE);
                    setVisible(false);
                  }
                  
                  
            }
          } );
        // Apply is enabled only when the parent's configuration flag at index 3 is set.
        bOk.setEnabled(parent.localConf.bMakeChange[3]);

        refresh();
        
        //Show form
        setVisible(true);

    }

    private void refresh() {

        // Clears the old rows so that a repeated refresh does not append duplicates.
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        
        try {
            // For each type, the subquery groups the gd_list_addinfo rows of the listed ids and
            // counts them, keeping max(value) only when the count equals the number of ids. With
            // ilist "5,7", a type set on both lists gives count 2 and shows the larger value,
            // while one set only on list 5 gives count 1 and an empty string. ilist is inserted
            // raw into ARRAY[...] and IN (...), so it must be a comma-separated list of ids.
            rs = conn.QueryAsk("SELECT gd_list_addinfo_type.id, gd_list_addinfo_type.title, list.value FROM gd_list_addinfo_type LEFT JOIN"+ 
                " (SELECT id_addinfo, CASE WHEN c=c2 THEN vl ELSE '' END as value FROM (SELECT id_addinfo, max(value) as vl, count(*) as c, (select array_length(ARRAY["+ilist+"],1)) as c2 FROM gd_list_addinfo WHERE id_list IN ("+ilist+") GROUP BY id_addinfo) as a) AS list ON gd_list_addinfo_type.id=list.id_addinfo ORDER BY gd_list_addinfo_type.title");
            while (rs.next()) {
              // A type with no joined value gets empty strings in both Value and the control
              // column, so it counts as unchanged until edited.
              if (rs.getString(3)==null) 
                model.addRow(new Object[]{rs.getString(1),rs.getString(2),"","",""});
              else
                model.addRow(new Object[]{rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(3),""});
            }    
        } catch (SQLException e) {
            log.writeErr(e.getMessage());
        }
    }

  private void vSetLenght(int inum) {
    column = (TableColumn)tbl.getColumnModel().getColumn(inum);
    // Zero forces the minimum, maximum and preferred width to 0; any other width keeps a 15-pixel
    // minimum and no maximum.
    if (oLenColumn[inum] == 0) {
      column.setMaxWidth(0);
      column.setMinWidth(0);
      column.setPreferredWidth(0);
    } else {
      column.setMaxWidth(Integer.MAX_VALUE);
      column.setMinWidth(15);
      column.setPreferredWidth(oLenColumn[inum]);
    }
  }
}
