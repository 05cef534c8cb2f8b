/*
 * Shows a modal, searchable list of articles and writes the picked rows into a table model owned
 * by the caller, or returns a single picked article. A getter stores the caller's model and a mode
 * in shared fields, then shows the dialog, which blocks until it is hidden. get_list_frm_grp
 * refills the list from the database the first time the window opens, and again when the search
 * button is pressed. A double-click or the Выбрать button adds rows according to the current mode.
 * Escape or Закрыть hides the dialog without picking anything.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myListChoose extends JDialog implements KeyListener {
	private static final long serialVersionUID = 1L;
    private ConnectDB conn;
    private ResultSet rs = null;
    public LogWriter log;
    /**
     * The unit column stays in the model but gets zero width from iLenColumn, so the pick handlers
     * can still read it at index 2.
     */
    private Object columnNames[] = { "Артикул", "Наименование", "Ед. изм." };
    private Object rowData[][] = {};
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int rowIndex, int mColIndex) {
            return false;
        }
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Reporting Long for the article column makes the auto-created row sorter compare
            // articles as numbers, so 9 sorts before 10.
            switch (columnIndex) {
            case 0:
                return Long.class;
            default:
                return Object.class;
            }
        }
    };
    
    private JTable Table = new JTable(model);
    private JScrollPane Scroll = new JScrollPane(Table);
    private TableColumn column;
    private myJFind EFind;
    private JButton BChoose = new JButton("Выбрать");
    private JButton BCancel = new JButton("Закрыть");
    /**
     * Widths pair with columnNames by index; the constructor collapses any column whose width is
     * 0.
     */
    private int iLenColumn[] = { 120, 360, 0 };
    DefaultTableModel mmo;
    /**
     * iio is the running number stored in each mode-1 row. itypeo picks the mode: 0 adds two
     * columns, 1 adds five columns, 3 returns one article, and any other value replaces the
     * caller's rows with one row.
     */
    int iio=0, itypeo=0;
    String retArt = "";
    
    @Override
    public void keyPressed(KeyEvent ke) {
        // The dialog and each component registered below share this handler, so Escape hides the
        // dialog wherever focus is, and the blocked getter returns.
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.setVisible(false);
        }
    }
    @Override
    public void keyReleased(KeyEvent e) {
    }
    @Override
    public void keyTyped(KeyEvent e) {
    }
    
	public myListChoose(frmLogo fr, Window win) {
    	super(win, "Список товаров", Dialog.ModalityType.DOCUMENT_MODAL);
        Dimension dlgSize = new Dimension(600, 500);
        conn = fr.conn;
        log = fr.log;
        setLayout(null);
        setSize(dlgSize);
        // Centres the dialog over the parent. For a parent at x=100 with width 800, x becomes
        // 100+400-300=200.
        setLocation(
                win.getX() + win.getWidth() / 2 - (int) dlgSize.getWidth() / 2,
                win.getY() + win.getHeight() / 2 - (int) dlgSize.getHeight() / 2);
        addKeyListener(this);
        for (int i =0; i<Table.getColumnCount(); i++){
            column = Table.getColumnModel().getColumn(i);
            if (iLenColumn[i]!=0)
                column.setPreferredWidth(iLenColumn[i]);
            else {
                column.setMaxWidth(0);
                column.setMinWidth(0);
                column.setPreferredWidth(0);
            }
    	}
        // Формируем кнопки
        Insets insets = new Insets(1,1,1,1);
        BChoose.setMargin(insets);
        BCancel.setMargin(insets);
        
        // Columns are a margin, a growing column and two 100px button columns. Rows are the
        // growing table, the search row and the button row, with 5px gaps between them.
        FormLayout layout = new FormLayout("5px,10px:grow(1),100px,100px,5px", "5px,fill:1px:grow(1),5px, 30px, 5px, 30px, 5px");
        setLayout(layout);
        Table.setRowSelectionAllowed(true);
        Table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        Table.setAutoCreateRowSorter(true);
        Table.addKeyListener(this);
        BChoose.addKeyListener(this);
        BCancel.addKeyListener(this);
        EFind = new myJFind(fr.loadini);
        EFind.addKeyListener(this);
        // The search component's button reloads the list using its current text.
        EFind.addActionListenerButton(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                get_list_frm_grp();
            }
        });
        Table.addMouseListener(new MouseAdapter() {
        	@Override
            public void mouseClicked(MouseEvent me) {
                // Only a left-button double-click with a row selected counts. The view index is
                // converted to a model index because the sorter can reorder the rows.
                if ((me.getClickCount() == 2) && (Table.getSelectedRow()!=-1) && (me.getButton() == MouseEvent.BUTTON1 )) {
                    if (itypeo==0) {
                        mmo.addRow(new Object[]{model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 1).toString()});
                    }
                    else if (itypeo==1) {
                        // A mode-1 row holds article, name, unit, quantity 1 and the current
                        // running number.
                        mmo.addRow(new Object[]{model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 1).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 2).toString(), 1,iio});
                    }
                    else if (itypeo==3) {
                        retArt = model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString();
                        setVisible(false);
                    }
                    else {
                        while (mmo.getRowCount()>0) mmo.removeRow(0);
                        mmo.addRow(new Object[]{model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 1).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 2).toString(), 1,1});
                        setVisible(false);
                    }
                    // The counter advances on every pick, so the next mode-1 row gets the next
                    // number.
                    iio++;
                }
            }
		});
        Table.setRowSelectionAllowed(true);
        // This call replaces the multiple-interval mode set above, so only one contiguous range of
        // rows can be selected.
        Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        Table.setAutoCreateRowSorter(true);
        BChoose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
            	// getSelectedRows is ascending in view order, so counting down adds the picks
            	// bottom-up. For example, rows 2, 3 and 4 picked with iio=5 are added as 4→5, 3→6
            	// and 2→7.
            	int iii = Table.getSelectedRowCount();
            	while (iii>0){
            		iii--;
                    if (itypeo==0) {
                        mmo.addRow(new Object[]{model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 0).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 1).toString()});
                    }
                    else if (itypeo==1) {
                        mmo.addRow(new Object[]{model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 0).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 1).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 2).toString(), 1, iio});
                    }
                    else if (itypeo==3) {
                        retArt = model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString();
                        setVisible(false);
                    }
                    else {
                        while (mmo.getRowCount()>0) mmo.removeRow(0);
                        mmo.addRow(new Object[]{model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 0).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 1).toString(), model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRows()[iii]), 2).toString(), 1, 1});
                        setVisible(false);
                    }
                    iio++;
				}
            }
        });
        BCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                setVisible(false);
            }
        });
        this.addWindowListener(new WindowListener() {
            @Override
            public void windowOpened(WindowEvent arg0) {
                // windowOpened fires only the first time the dialog is shown, so a later showing
                // keeps the old rows until a search is run.
                get_list_frm_grp();
            }
			@Override
			public void windowIconified(WindowEvent arg0) {}
			@Override
			public void windowDeiconified(WindowEvent arg0) {}
			@Override
			public void windowDeactivated(WindowEvent arg0) {}
			@Override
			public void windowClosing(WindowEvent arg0) {}
			@Override
			public void windowClosed(WindowEvent arg0) {
			}
			@Override
			public void windowActivated(WindowEvent arg0) {}
        });
        this.add(Scroll, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(EFind, new CellConstraints(2, 4, 3, 1, CellConstraints.FILL, CellConstraints.CENTER));
        this.add(BChoose, new CellConstraints(3, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(BCancel, new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    }
    void get_list_frm_grp() {
        // The selection is cleared before rows are removed so no selection refers to a row that no
        // longer exists.
        Table.clearSelection();
        while (model.getRowCount() > 0)
            model.removeRow(0);
        try {
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The unit comes from gd_list_addinfo entries with id_addinfo 6, joined on the article
            // as text, and is 'шт.' when there is none. The search text goes in as an escaped
            // literal.
            rs = conn.QueryAsk("SELECT id_o, title_o, CASE WHEN l.value IS NULL THEN 'шт.' ELSE l.value END FROM gf_get_list_for_list(''," + textLiteral(EFind.getText()) + "," + EFind.getConf() + ") as a "
            		+ "LEFT JOIN (SELECT id_list, value FROM gd_list_addinfo WHERE id_addinfo=6) as l ON l.id_list::text=a.id_o");
            while (rs.next()) {
                // Names are stored with two leading spaces.
                model.addRow(new Object[]{new Long(rs.getLong(1)),"  " + rs.getString(2), rs.getString(3)});
            }
        } catch (SQLException eSQL) {
        	// On an error, only the message is logged; the table keeps any rows read before the
        	// failure, and finally restores the cursor.
        	log.writeErr(eSQL.getMessage());
            return;
        } finally {
			this.setCursor(Cursor.getDefaultCursor());
		}
    }

	/**
	 * Builds a PostgreSQL E'' literal by doubling backslashes and single quotes, and treats null
	 * as empty. For example, O'Brien becomes E'O''Brien'.
	 */
	private static String textLiteral(String s) {
		if (s == null) s = "";
		return "E'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	/**
	 * Because the dialog is modal, this returns only after it is hidden, with iio advanced by the
	 * picks. Starting at 5 and picking two rows returns 7.
	 */
	public int getArtListAdd(DefaultTableModel mmoD, int iio, int typeo) {
		mmo = mmoD;
		this.iio = iio;
		itypeo=typeo;
		this.setVisible(true);
		return this.iio;
	}

	/**
	 * Mode 2 fills the caller's model with a single row whose last two values are 1.
	 */
	public int getArtListSet(DefaultTableModel mmoD) {
		mmo = mmoD;
		iio = 1;
		itypeo=2;
		this.setVisible(true);
		return iio;
	}
	public String getOneArt() {
		itypeo=3;
		// Reset so that closing without a pick returns an empty string.
		retArt = "";
		this.setVisible(true);
		return retArt;
	}
}
