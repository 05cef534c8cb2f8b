/*
 * Adds a "shift reports" menu with four report items that all follow the same steps. Each item
 * asks for a shop number through frmShopNum, then opens a modal dialog listing that shop's shifts,
 * which are loaded from the database function sf_get_shift_list. The chosen shift identifiers are
 * passed to myBrowser as an "&sm=" parameter together with a report path. The dialog and its table
 * are built once and reused by every item. The dialog's result is handed back through the shared
 * field iShift, which the dialog's handlers set before hiding it and which GetShift reads after
 * the modal call returns.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmShopNum;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myJMenuReport extends JMenu {
	private static final long serialVersionUID = 1L;

	private JMenuItem jrep0 = new JMenuItem("Оборотная ведомость");
	private JMenuItem jrep1 = new JMenuItem("Остатки товаров");
	private JMenuItem jrep2 = new JMenuItem("Материальная ведомость");
	private JMenuItem jrep3 = new JMenuItem("Список накладных");

	/**
	 * Holds the dialog's result. OK or Enter sets it to "lastId:firstId", and Cancel, Esc or
	 * closing the window set it to null. GetShift returns whatever it holds once the dialog hides.
	 */
	private String iShift;
	private int iShopNm;
	private String sShift;

	private Object[] columnNames = { "Идентификатор", "Номер",
			"Начало смены", "Окончание смены" };
	private Object[][] rowData = new Object[0][];
	/**
	 * Cells are read-only, so Enter and clicks only select rows. Column 0 keeps the identifier
	 * that is read back when a selection is made.
	 */
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
		private static final long serialVersionUID = 1L;
		public boolean isCellEditable(int row, int column) { return false;}
	};

	private JTable Tablem = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Tablem);
	private JDialog JDDialog;
	private ConnectDB conn;
	private ResultSet rs = null;
	private LogWriter log;
	private JButton BOk = new JButton("Выполнить");
	private JButton BCancel = new JButton("Отменить");

	private InputMap im;
	private KeyStroke key;
	private Action tabAction;

	/**
	 * One listener is shared by the dialog, the table and both buttons, so Esc cancels from
	 * wherever the focus is.
	 */
	KeyListener kl = new KeyListener(){
		public void keyPressed(KeyEvent ke){
			if(ke.getKeyCode()==KeyEvent.VK_ESCAPE){
				iShift=null;
				JDDialog.setVisible(false);
			}
		}
		public void keyReleased(KeyEvent ke){}
		public void keyTyped(KeyEvent ke){}
	};	

	public myJMenuReport(final frmLogo frmLogoIn,final frmMain frm){

		super("Сменные отчеты");
		
		conn = frm.conn;
		log = frm.log;

		Dimension dimension = new Dimension(400, 600);
		// Modal, so JDDialog.setVisible(true) in GetShift blocks until one of the handlers hides
		// the dialog.
		JDDialog = new JDialog(new JFrame(), "Список смен", true);
		JDDialog.setSize(dimension);
		// Centers the dialog on frm, using frm's position and size at the time this menu is built.
		JDDialog.setLocation(frm.getX()+frm.getWidth()/2-(int)dimension.getWidth()/2,frm.getY()+frm.getHeight()/2-(int)dimension.getHeight()/2);
		// Seven columns and five rows, with 5px gutters. The table spans columns 2 to 6 of the
		// growing row 2, and the buttons sit on row 4.
		JDDialog.setLayout(new FormLayout(
				"5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px,fill:100px:grow(1),5px",
				"5px,1px:grow(1),5px, 20px, 5px"));
		JDDialog.setResizable(false);
		JDDialog.addKeyListener(kl);

		Tablem.setRowSelectionAllowed(true);

		// Zero widths hide the identifier column from view while its values stay in the model for
		// the selection handlers.
		TableColumn table = Tablem.getColumnModel().getColumn(0);
		table.setMaxWidth(0);
		table.setMinWidth(0);
		table.setPreferredWidth(0);
		Tablem.getColumnModel().getColumn(1).setPreferredWidth(50);
		Tablem.getColumnModel().getColumn(2).setPreferredWidth(150);
		Tablem.getColumnModel().getColumn(3).setPreferredWidth(150);

		Tablem.addKeyListener(kl);

		BOk.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));

		// Focus that lands on the scroll pane is passed on to the table, so keys reach the table's
		// bindings.
		Scroll.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent fe){Tablem.requestFocus();}
			public void focusLost(FocusEvent arg0){}
		});

		//Захват ТАБа
		im = Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0,false);
		tabAction = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				BOk.requestFocus();
			}
		};
		// im.get(key) is the action name the table already binds to Tab. Replacing that name's
		// action makes Tab move focus to the OK button instead of to the next cell.
		Tablem.getActionMap().put(im.get(key), tabAction);

		//Захват Enter-а
		im = Tablem.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false);
		tabAction = new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				int[] srows = Tablem.getSelectedRows();
				if (srows.length == 0)
				JOptionPane.showMessageDialog(null, "Не выбрана ни одна смена.","Ошибка",JOptionPane.ERROR_MESSAGE);
				else{
					// getSelectedRows lists indices in ascending order, so the last index comes
					// first in the result. For example, if rows 0 to 2 hold identifiers 17, 18 and
					// 19 and all are selected, iShift becomes "19:17".
					iShift = (String)model.getValueAt(srows[srows.length-1], 0)+":"+(String)model.getValueAt(srows[0], 0);
					JDDialog.setVisible(false);
				}
			}
		};
		// Enter is overridden the same way, so it confirms the selection exactly as the OK button
		// does.
		Tablem.getActionMap().put(im.get(key), tabAction);

		Tablem.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent fe){
				// Selects the first row when focus arrives with nothing selected, so Enter works
				// without a click.
				if (Tablem.getRowCount() > 0 && Tablem.getSelectedRow()==-1) Tablem.setRowSelectionInterval(0, 0);
				Tablem.repaint();
			}
			public void focusLost(FocusEvent fe){Tablem.repaint();}
		});
		
		BOk.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				int[] srows = Tablem.getSelectedRows();
				if (srows.length == 0)
				JOptionPane.showMessageDialog(null, "Не выбрана ни одна смена.","Ошибка",JOptionPane.ERROR_MESSAGE);
				else{
					iShift = (String)model.getValueAt(srows[srows.length-1], 0)+":"+(String)model.getValueAt(srows[0], 0);
					JDDialog.setVisible(false);
				}
			}
		});
		BOk.addKeyListener(kl);
		
		BCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				iShift=null;
				JDDialog.setVisible(false);
			}
		});
		BCancel.addKeyListener(kl);
		
		// The close box does nothing by default and goes through windowClosing instead, so closing
		// the window also clears iShift.
		JDDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JDDialog.addWindowListener(new WindowListener(){
			public void windowActivated(WindowEvent arg0) {}
			public void windowClosed(WindowEvent arg0) {}
			public void windowClosing(WindowEvent arg0) {
				iShift=null;
				JDDialog.setVisible(false);
			}
			public void windowDeactivated(WindowEvent arg0) {}
			public void windowDeiconified(WindowEvent arg0) {}
			public void windowIconified(WindowEvent arg0) {}
			public void windowOpened(WindowEvent arg0) {}
		});
		
		JDDialog.add(Scroll,new CellConstraints(2,2,5,1,CellConstraints.FILL,CellConstraints.FILL));
		JDDialog.add(BOk,new CellConstraints(6,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
		// Cancel sits in column 4 and OK in column 6, both on row 4.
		JDDialog.add(BCancel,new CellConstraints(4,4,1,1,CellConstraints.FILL,CellConstraints.FILL));

		jrep0.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				frmShopNum frmshop = new frmShopNum(frmLogoIn,frm,false,true);
				// ShowOne returns -1 when no shop is chosen, and the report is then dropped.
				iShopNm = frmshop.ShowOne(-1);
				if (iShopNm==-1) return;
				// Mode 2 allows several shifts to be picked. A null result means the dialog was
				// cancelled, and nothing is opened.
				sShift = GetShift(2,iShopNm);
				if (sShift==null) return;
				new myBrowser(frm, "smena/trade/obved", "&sm="+sShift,String.valueOf(iShopNm),"1","0");
			}
		});

		jrep1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				frmShopNum frmshop = new frmShopNum(frmLogoIn,frm,false,true);
				iShopNm = frmshop.ShowOne(-1);
				if (iShopNm==-1) return;
				// Mode 1 allows a single shift only, so for this report sm has the form "id:id".
				sShift = GetShift(1,iShopNm);
				if (sShift==null) return;
				new myBrowser(frm, "smena/trade/ost", "&sm="+sShift,String.valueOf(iShopNm),"2","0");
			}
		});

		jrep2.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				frmShopNum frmshop = new frmShopNum(frmLogoIn,frm,false,true);
				iShopNm = frmshop.ShowOne(-1);
				if (iShopNm==-1) return;
				sShift = GetShift(2,iShopNm);
				if (sShift==null) return;
				new myBrowser(frm, "smena/trade/matved", "&sm="+sShift,String.valueOf(iShopNm),"1","0");
			}
		});

		jrep3.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				frmShopNum frmshop = new frmShopNum(frmLogoIn,frm,false,true);
				iShopNm = frmshop.ShowOne(-1);
				if (iShopNm==-1) return;
				sShift = GetShift(2,iShopNm);
				if (sShift==null) return;
				new myBrowser(frm, "smena/trade/listinfull", "&sm="+sShift,String.valueOf(iShopNm),"1","0");
			}
		});
		
		add(jrep0);
		add(jrep1);
		add(jrep2);
		add(jrep3);

	}

	/**
	 * Reloads the list for shop_num, sets the selection mode (1 means single, any other value
	 * means multiple intervals), then blocks on the modal dialog. The order matters: the rows and
	 * the mode must be in place before setVisible(true), because nothing after it runs until the
	 * dialog hides.
	 */
	private String GetShift(int mode,int shop_num){
		refresh(shop_num);
		if (mode==1)
			Tablem.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		else
			Tablem.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JDDialog.setVisible(true);
		return iShift;
	}

	/**
	 * Removes the selection and every row before querying, so rows from a previously shown shop
	 * never remain.
	 */
	void refresh(int shop_num) {
		Tablem.clearSelection();
		while(model.getRowCount()>0) model.removeRow(0);
		try {
			// Each result row fills the four columns in order: identifier, number, start and end
			// of the shift.
			rs = conn.QueryAsk("SELECT * FROM sf_get_shift_list("+shop_num+")");
			while(rs.next()){
				model.addRow(new Object[] { rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4)});
			}
		} catch (SQLException se) {
			// On a database error the message is only logged. The table keeps any rows already
			// added, and the dialog still opens.
			log.writeErr(se.getMessage());
		}	
	}
}
