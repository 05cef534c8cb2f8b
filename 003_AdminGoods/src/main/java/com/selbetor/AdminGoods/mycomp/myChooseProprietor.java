/*
 * A modal picker over rows of sd_ident that are not deleted and have reserv=2. It shows their id
 * and title, filtered by the search box. getVal shows the dialog and blocks until it is hidden. It
 * then returns the chosen id, and getName returns the matching title. Choose and double-click set
 * both values. Reset sets -1 and an empty name. Close and Escape change neither value, so a first
 * use that is closed returns 0 and "". Each search reruns get_list_frm_sup, which empties the
 * model and reloads it.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.connect.ConnectDB;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class myChooseProprietor extends JDialog implements KeyListener {
	private static final long serialVersionUID = 1L;

	private ConnectDB conn;
	private ResultSet rs=null;
	public LogWriter log;
	
	private Object[] columnNames = {"Номер", "Наименование"};
	private Object[][] rowData = new Object[0][];
	private DefaultTableModel model = new DefaultTableModel(rowData, columnNames){
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
				switch (columnIndex) {
	                // Column 0 reports Integer so the sorter compares ids as numbers rather than
	                // as text.
	                case 0: return Integer.class;          
	                default:return Object.class;
				}
		}
	};
	private JTable Table = new JTable(model);
	private JScrollPane Scroll = new JScrollPane(Table);
	private TableColumn column;

	private JLabel lblFind = new JLabel("Поиск:");
	private myJTextField jTFind = new myJTextField(128,0);
	private JButton btnFind = new JButton("Поиск");
	private JButton BChoose = new JButton("Выбрать");
	private JButton BReset = new JButton("Сбросить");
	private JButton BCancel = new JButton("Закрыть");

	private int[] iLenColumn = {120, 360, 300};
	
	int iio=0;
	/**
	 * Title of the chosen row, which getName returns. It stays "" until a row is chosen.
	 */
	String iName="";
	
	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode()==KeyEvent.VK_ESCAPE){this.setVisible(false);}
	}
	@Override
	public void keyReleased(KeyEvent e) {}
	@Override
	public void keyTyped(KeyEvent e) {}	
	public myChooseProprietor(frmLogo fr){
		// With no owner, APPLICATION_MODAL blocks input to every other window of the application
		// until the dialog is hidden. setLocationRelativeTo(null) then centres it on the screen.
		super(null,"Список ЮЛ", Dialog.ModalityType.APPLICATION_MODAL);
		Dimension dd=new Dimension(600,400);
		conn=fr.conn;
		log=fr.log;
		setLayout(null);
		setSize(dd);
		setLocationRelativeTo(null);
		
		addKeyListener(this);
		
		for (int i=0; i< Table.getColumnCount(); i++)
		{
			column = Table.getColumnModel().getColumn(i);
			if(iLenColumn[i]!=0)
			{
			column.setPreferredWidth(iLenColumn[i]);
			} else {
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		
		BChoose.setMargin(new Insets(1, 1, 1, 1));
		BReset.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));
		
		// Seven columns instead of six make room for the third button. Column 3 and row 2 still
		// take the extra space.
		setLayout(new FormLayout(
				"5px, 80px, 10px:grow(1),100px,100px,100px,5px",
				"5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px"));
		
		Table.addKeyListener(this);
		BChoose.addKeyListener(this);
		BReset.addKeyListener(this);
		BCancel.addKeyListener(this);
		btnFind.addKeyListener(this);
		jTFind.addKeyListener(this);
		Table.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// Reads the id and the title from the same model row. The view row is converted
				// through the sorter so that sorting the table cannot pair a selection with the
				// wrong data.
				if(e.getClickCount()==2&&Table.getSelectedRow()!=-1&&e.getButton()==MouseEvent.BUTTON1)
				{
					iio=Integer.parseInt(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString());
					iName=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 1).toString();
					setVisible(false);
				}
			}});
		
		Table.setRowSelectionAllowed(true);
		// SINGLE_SELECTION allows one row at a time, so getSelectedRow always names the single row
		// that Choose acts on.
		Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		Table.setAutoCreateRowSorter(true);
		
		BChoose.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			if(Table.getSelectedRow()>=0)
			{
				iio=Integer.parseInt(model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 0).toString());
				iName=model.getValueAt(Table.getRowSorter().convertRowIndexToModel(Table.getSelectedRow()), 1).toString();
				setVisible(false);
			}
		}});
		
		// Reset returns -1 and an empty name. This differs from Close, which leaves the last
		// values in place.
		BReset.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				iio=-1;
				iName="";
				setVisible(false);
			}});
		
		BCancel.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}});
		
		btnFind.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			get_list_frm_sup();
		}});
		
		jTFind.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			get_list_frm_sup();
		}});
		
		// The table spans columns 2 to 6. The search field spans columns 3 to 5, and Find sits
		// above Close in column 6.
		add(Scroll,new CellConstraints(2,2,5,1,CellConstraints.FILL,CellConstraints.FILL));
		add(lblFind,new CellConstraints(2,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
		add(jTFind,new CellConstraints(3,4,3,1,CellConstraints.FILL,CellConstraints.FILL));
		add(btnFind,new CellConstraints(6,4,1,1,CellConstraints.FILL,CellConstraints.FILL));
		
		add(BChoose,new CellConstraints(4,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
		add(BReset,new CellConstraints(5,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
		add(BCancel,new CellConstraints(6,6,1,1,CellConstraints.FILL,CellConstraints.FILL));
		
		get_list_frm_sup();
	}
	
	/**
	 * Empties the model and reloads it. The same escaped literal is used twice in the query. Empty
	 * text matches every row. Any other text must appear in the title, case-sensitive and
	 * untrimmed. For example, "Ltd" matches "Alpha Ltd" but not "ALPHA LTD", and " x" with its
	 * leading space needs the space in the title too. An SQLException is only logged.
	 */
	void get_list_frm_sup()
	{			
		Table.clearSelection();
		while(model.getRowCount()>0)
		{
			model.removeRow(0);
		}
		try
		{
			// backslashes and single quotes doubled so the text stays inside the SQL literal
			String sFind=sqlLiteral(jTFind.getText());
			rs=conn.QueryAsk("select id, title FROM sd_ident WHERE deleted = false AND reserv=2" +
					" AND ("+sFind+"='' OR title LIKE '%'||"+sFind+"||'%')");
			while(rs.next())
			{
				model.addRow(new Object[]{Integer.valueOf(rs.getInt(1)), rs.getString(2)});
			}
		} catch (SQLException sqex) {log.writeErr(sqex.getMessage());}		
	}
	
	/**
	 * Blocks in setVisible(true) until the modal dialog is hidden, then returns iio: the chosen
	 * id, -1 after Reset, or the previous value after Close.
	 */
	public int getVal() {
		this.setVisible(true);
		return iio;
	}
	
	/**
	 * Overrides Component.getName, so callers of this dialog get the chosen title instead of a
	 * component name.
	 */
	@Override
	public String getName() {
		return iName;
	}
	
	/**
	 * Doubles backslashes and quotes inside E'...' so the text stays one literal. For example,
	 * it's\ becomes E'it''s\\'.
	 */
	private static String sqlLiteral(String s) {
		return "E'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
