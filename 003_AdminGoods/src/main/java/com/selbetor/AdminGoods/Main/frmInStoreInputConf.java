/*
 * Edits the extra settings of one internal store at one shop, with one table row per setting type.
 * refresh loads each non-local type with the stored value or the type's default. It keeps a copy
 * of the value in hidden column 3 and the type code in hidden column 5. Rows of type "b" show
 * "Да"/"Нет", cannot be edited in column 2, and get a checkbox editor and renderer in column 4.
 * "Применить" sends only the rows whose value differs from the copy to a database function,
 * together with the user name.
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
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class frmInStoreInputConf extends JDialog {
	private static final long serialVersionUID = 1L;

	private ConnectDB conn;
	private ResultSet rs=null;
	LogWriter log;
	/**
	 * Shop and store ids as passed in; they are put directly into the queries and the title.
	 */
	private String ishop, iinstore;

	private Object[] columnNames = {"Идентификатор","Наименование","Значение","Контрольное значение","","Тип"};
	private Object[][] rowData = new Object[][]{};
	private DefaultTableModel model=new DefaultTableModel(rowData, columnNames){
		public boolean isCellEditable(int rowIndex, int mColIndex) {
			// Editability is decided per row by the type in column 5: "b" rows are edited through
			// column 4, all other rows through column 2.
			if(mColIndex==2 && model.getValueAt(rowIndex, 5).equals("b")){ return false;}
			if(mColIndex==4 && model.getValueAt(rowIndex, 5).equals("b")){ return true; }
			if(mColIndex==2){ return true; }	
			return false;
		}
	};

	public JTable tbl = new JTable(model) { 
		// переопределяем метод, чтоб он возвращал нужный компонент
		public TableCellEditor getCellEditor(int row, int column) {
			// получаем стандартный редактор
			TableCellEditor tce = getColumnModel().getColumn(column).getCellEditor();
			// A new checkbox editor is made on each call, bound to this row and the model.
			if (column == 4 && (model.getValueAt(row, 5)).equals("b")) {
				// если колонка 4 и тип строки "b" --- поменяем редактор на флажок
				tce = new ButtonEditor_instore_boolean(new JCheckBox(),log,model,row);}
			// Fallback picks the default editor for the class of the cell's value; column 4 holds
			// "", so it gets the String editor.
			if (tce == null) {
				// если стандартного нет
				// получим по классу в ячейке
				tce = getDefaultEditor(getModel().getValueAt(row , column).getClass());}	
			// вернем найденный редактор
			return tce;}
		// переопределим метод отображения ячеек
		public TableCellRenderer getCellRenderer(int row, int column) {
			TableCellRenderer tcr = getColumnModel().getColumn(column).getCellRenderer();
			if (column == 4 && (model.getValueAt(row, 5)).equals("b")) {
				tcr=new ButtonRenderer_instore();}
			if (tcr == null) {
				tcr = getDefaultRenderer(getModel().getValueAt(row , column).getClass());}
			return tcr;}
	};



	public JScrollPane jsp = new JScrollPane(tbl);

	public JButton bOk=new JButton("Применить");

	private TableColumn column = null;
	/**
	 * Only name, value and the narrow checkbox column are visible; ids, the original value and the
	 * type are hidden with width 0.
	 */
	private int [] oLenColumn={0, 300,300, 0, 10,0};

	public frmInStoreInputConf(final frmLogo frmLogoIn, Window parent, String ishop, String iinstore){
		super(parent, Dialog.ModalityType.DOCUMENT_MODAL );
		setTitle("Параметры внутреннего склада "+iinstore+" на АЗС "+ishop);
		conn=frmLogoIn.conn;
		log=frmLogoIn.log;
		this.ishop=ishop;
		this.iinstore=iinstore;
		Dimension szThis = new Dimension(640, 580);
		this.setLayout(null);
		this.setSize(szThis);
		this.setLocation(parent.getX()+parent.getWidth()/2-(int)szThis.getWidth()/2, parent.getY()+parent.getHeight()/2-(int)szThis.getHeight()/2);
		this.setLayout(new FormLayout(
				"5px,fill:1px:grow(1),5px,120px,5px", // columns
				"5px,fill:1px:grow(1),5px," + "20px,5px")); // rows

		bOk.setMargin(new Insets(1, 1, 1, 1));
		

		this.add(jsp, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(bOk, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));


		for(int i=0;i<6;i++){vSetLenght(i);}
		bOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent arg0) {
				String sidaddinfo="", stvalue="";
				// Ends an unfinished edit first so the typed text is in the model before rows are
				// compared.
				TableCellEditor cellEditor = tbl.getCellEditor();
				if(cellEditor != null){
					cellEditor.stopCellEditing(); }
				for(int i=0; i<tbl.getRowCount(); i++){
					// A row counts as changed when its value, with single quotes removed, differs
					// from the copy taken at load time.
					if(!tbl.getModel().getValueAt(i, 2).toString().replace("'", "").equals(tbl.getModel().getValueAt(i, 3).toString())){
						if(sidaddinfo.length()>0){sidaddinfo=sidaddinfo+",";}
						if(stvalue.length()>0){stvalue=stvalue+",";}
						// Builds two parallel comma lists in row order. For example, id 5 changed
						// to abc and boolean id 7 set to Да give ids "5,7" and values "'abc','1'".
						sidaddinfo=sidaddinfo+tbl.getModel().getValueAt(i, 0);
						if(tbl.getModel().getValueAt(i, 5).toString().equals("b")){
							// Boolean rows are sent as '1' for "Да" and '0' for anything else.
							if(tbl.getModel().getValueAt(i, 2).toString().equals("Да")){stvalue=stvalue+"'1'";}
							else{stvalue=stvalue+"'0'";}}
						else{
							stvalue=stvalue+"'"+tbl.getModel().getValueAt(i, 2).toString().replace("'", "")+"'";}}}

				if(sidaddinfo.length()==0){
					JOptionPane.showMessageDialog(null, "Отсутвуют данные для изменения","", JOptionPane.PLAIN_MESSAGE);
					// Hides the dialog rather than disposing it, which also ends the blocking
					// setVisible(true) in the constructor.
					setVisible(false);}
				else{
					try {
						conn.ExecAsk("SELECT * FROM gf_do_instore_addinfo_change('"+ishop+"','"+iinstore+"',"
								+ "ARRAY["+sidaddinfo+"]::numeric[]," + "ARRAY["+stvalue+"]::text[],'"+frmLogoIn.User+"')");
						// Any warning from the database call is shown in place of the default
						// success text.
						String sWarninig=conn.getWarninig();
						if(sWarninig.length()==0){sWarninig="Данные сохранены.";}
						JOptionPane.showMessageDialog(null, sWarninig,"", JOptionPane.PLAIN_MESSAGE);
						setVisible(false);}
					catch (SQLException e) {
						JOptionPane.showMessageDialog(null,e.getMessage(),"Ошибка", JOptionPane.ERROR_MESSAGE);
						log.writeOp(e.getMessage());}}}
		});
		// Saving is allowed only when this local configuration flag is set; the table is still
		// filled and shown.
		bOk.setEnabled(frmLogoIn.localConf.bMakeChange[20]);
		refresh(); 
		setVisible(true);}

	private void refresh(){

		// Clears old rows so a repeated call does not duplicate settings.
		while(model.getRowCount()>0){
			model.removeRow(0);}
		try {rs=conn.QueryAsk("SELECT d.id, d.title, "
				+ " CASE WHEN type_op='b' AND COALESCE( s.value, d.default_value) = '0' THEN 'Нет' "
				+ "      WHEN type_op='b' AND COALESCE( s.value, d.default_value) = '1' THEN 'Да' "
				+ "      ELSE COALESCE( s.value, d.default_value, '') END as val,  "
				+ "     type_op  "
				+ "  FROM typdict.gd_instore_addinfo_type as d LEFT JOIN gd_instore_addinfo as s ON d.id=s.id_addinfo "
				+ "AND s.id_instore="+iinstore+" AND s.id_shop="+ishop+" WHERE local_data=false "
				+ " ORDER BY d.id;");
			// The value is added twice: column 2 for editing and column 3 as the unchanged copy
			// used to detect edits.
			while(rs.next()){model.addRow(new Object[]{ 
				rs.getString(1) ,  rs.getString(2) ,  rs.getString(3), rs.getString(3), "", rs.getString(4)});}
		} catch (SQLException e) {log.writeErr(e.getMessage());}}


	private void vSetLenght(int i){
		column = tbl.getColumnModel().getColumn(i);
		if(oLenColumn[i]==0){
			column.setMaxWidth(0);
			column.setMinWidth(0);
			column.setPreferredWidth(0);}	
		else{
			column.setMaxWidth(Integer.MAX_VALUE);
			column.setMinWidth(15);
			column.setPreferredWidth(oLenColumn[i]);}
	}
}
