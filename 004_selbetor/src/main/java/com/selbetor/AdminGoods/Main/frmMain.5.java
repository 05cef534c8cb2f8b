package com.selbetor.AdminGoods.Main;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJCalendar;
import com.selbetor.AdminGoods.mycomp.myJFind;
import com.selbetor.AdminGoods.mycomp.myJPopupMenuReport;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;
import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

@SuppressWarnings("serial")
public class frmMain extends JFrame{
    //основные поля
    public myJTextField IName=new myJTextField(40,0,false);
    public JComboBox IType=new JComboBox<>(new String[]{"\u041f\u0440\u0438\u0445\u043e\u0434",
            "\u0420\u0430\u0441\u0445\u043e\u0434", "\u0412\u043d\u0443\u0442\u0440\u0435\u043d\u043d\u0438\u0435"});
    public JComboBox ISybType=new JComboBox();
    private JButton BOk=new JButton("\u041f\u0440\u043e\u0432\u0435\u0441\u0442\u0438");
    public myJCalendar Spinner = new myJCalendar();//myJCalendar
    private JButton BChooseSup=new JButton("...");
    
    JPanel pMain=new JPanel((new FormLayout(
            "5px,fill:40px:grow(1),5px," +
            "100px," +
            "5px,95px," +
            "5px,100px," +
            "0px:grow(1)," +
            "0px:grow(1)," +
            "100px,100px," +
            "5px",
            "5px," +
            "fill:1px:grow(1)," +           //таблица
            "5px," +
            "20px," +
            "5px," +
            "pref," +
            "5px," +
            "fill:1px:grow(1)," +
            "5px" //отступ внизу
            )));
    //
    private myJTreeGroup TreeGroup;
    ///Таблица///
	private JTable ITable =new JTable(imodel) {
            @Override
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                Component c = super.prepareEditor(editor, row, column);
                if (c instanceof JTextComponent) {
                    ((JTextField) c).selectAll();
                }
                return c;
            }
        };
    private JButton BAdd=new JButton("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c");
    private JButton BDel=new JButton("\u0423\u0434\u0430\u043b\u0438\u0442\u044c");
    public myJFind IFind;
    private JTable LTable=new JTable(model);
    private JLabel LFrom=new JLabel();
    public JComboBox IFrom=new JComboBox();
    public JComboBox IWho=new JComboBox();
    public JComboBox IMake=new JComboBox();
    //Длина колонки//
    private int[] iLenColumn={80,80,200,50,100,100,100,100,100,100,100,140,140,0};
    private int Artsel=0;
    private int Rowsel=0;
    //
    JPanel pInv=new JPanel((new FormLayout(
            "5px," +
            "fill:40px:grow(1)," +
            "5px," +
            "100px:grow(2)," +
            "5px",
            "5px," +
            "fill:1px:grow(1)," +           //таблица
            "5px," +
            "pref," +
            "5px" //отступ внизу
    )));
    //рецепты
    JPanel pMake = new JPanel(
            (new FormLayout("5px," +
                            "fill:40px:grow(1)," +
                            "5px", "5px, " + //отступ вверху
                            "20px," +
                    		"5px, " +
                            "fill:1px:grow(1)," +
                            "5px, " +
                    		"20px," +
                            "5px, " +
                    		"fill:1px:grow(1)," +
                            "5px" //отступ внизу
            )));
    //
    private int countbill=0;
    private double sumbill=0;
    private double sumpurc=0;
    //
    private TableColumn column = null;
    //
    public ConnectDB conn;
    private ResultSet rs=null;
    public LogWriter log;
    int iDeskNum=-1;
    private boolean bLoadCaption=false;
    frmShopNum ShopNum;
    public myGetConfig localConf;
    boolean bOperationChange=false;
    int idtranz=0;
    public long[] imasSupplier=null;
    Integer[] imasStore=null;
    Integer[] imasMake=null;
    //
	public INIFile loadini=null;
	private JMenuItem menuInvCreateNow=new JMenuItem("\u041f\u0440\u043e\u0432\u0435\u0441\u0442\u0438");
	private JMenuItem menuInvCreateLater=new JMenuItem("\u041f\u0440\u043e\u0432\u0435\u0441\u0442\u0438 \u0441 \u0437\u0430\u0434\u0435\u0440\u0436\u043a\u043e\u0439");
	private JMenuItem menuInvSave=new JMenuItem("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0431\u0435\u0437 \u043f\u0440\u043e\u0432\u0435\u0434\u0435\u043d\u0438\u044f");
	private JMenu menuInvent=new JMenu("\u0418\u043d\u0432\u0435\u043d\u0442\u0430\u0440\u0438\u0437\u0430\u0446\u0438\u044f");
	private myJPopupMenuReport jpopupreport;
	private boolean bShowLast=false;
	
	private void vChangeView(){
    	bShowLast=false;
    	IName.setEditable(true);
    	menuInvent.setEnabled(false);
    	//Приход
    	if (IType.getSelectedIndex()==0){
            if (ISybType.getSelectedIndex() == 0) {
                LFrom.setText("\u041f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a:");
                IFrom.setVisible(true);
                BChooseSup.setVisible(true);
                IWho.setVisible(false);
                IMake.setVisible(false);
                //показать колонки
                for(int i=4;i<13;i++) vHideColumn(i,false);
            }
            else if (ISybType.getSelectedIndex()==1){
            	LFrom.setText("\u0421\u043a\u043b\u0430\u0434:");
            	IFrom.setVisible(false);
            	IWho.setVisible(true);
            	BChooseSup.setVisible(true);
            	//показать колонки
                for(int i=4;i<13;i++) vHideColumn(i,false);
            }
            else {
            	LFrom.setText(" ");
            	IFrom.setVisible(false);
            	IWho.setVisible(false);
            	BChooseSup.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                for(int i=5;i<13;i++) vHideColumn(i,true);
                vChooseFromListForReturn();
            }
    	}
    	
    	//Расход
    	else if (IType.getSelectedIndex()==1) {
        	if ((ISybType.getSelectedIndex()==0)||(ISybType.getSelectedIndex()==3)||(ISybType.getSelectedIndex()==4)) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                for(int i=5;i<13;i++) vHideColumn(i,true);
	        }
            else if (ISybType.getSelectedIndex()==1){
	            LFrom.setText("\u0421\u043a\u043b\u0430\u0434:");
	            IFrom.setVisible(false);
                IWho.setVisible(true);
                BChooseSup.setVisible(true);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                if (localConf.bConf[45].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(13));
                }
	        	for(int i=5;i<13;i++) vHideColumn(i,true);
            }
        	else {
	        	LFrom.setText("\u041f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a:");
        		IFrom.setVisible(true);
		        BChooseSup.setVisible(true);
                IWho.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	for(int i=4;i<10;i++) vHideColumn(i,false);
            	for(int i=10;i<13;i++) vHideColumn(i,true);
        		if (localConf.bConf[118].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(14));}
	        }
    	}
    	
    	//Внутренние
    	else {
        	if (ISybType.getSelectedIndex()==0) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
            	IMake.setVisible(false);
                BChooseSup.setVisible(false);
	            for(int i=4;i<13;i++) vHideColumn(i,true);
	        	vHideColumn(11,false);
	        }
        	else if (ISybType.getSelectedIndex()==1) {
        		if (ShopNum.hasLocal()){
                    LFrom.setText(" ");
                    IFrom.setVisible(false);
                    IWho.setVisible(false);
                    IMake.setVisible(false);
                    BChooseSup.setVisible(false);
                    menuInvent.setEnabled(true);
        		}
        		else {
        			LFrom.setText("\u0420\u0435\u0446\u0435\u043f\u0442:");
        			IFrom.setVisible(false);
        			IWho.setVisible(false);
                	BChooseSup.setVisible(false);
                	IMake.setVisible(true);
        		}
	        }
        	else if (ISybType.getSelectedIndex()==2) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
            	IMake.setVisible(false);
                //
                if (localConf.bConf[62].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(17));}
	        }
        	else if (ISybType.getSelectedIndex()==3) {
                LFrom.setText("\u0420\u0435\u0446\u0435\u043f\u0442:");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(true);
            	IMake.setVisible(true);
	        }
        	else if (ISybType.getSelectedIndex()==4) {
                LFrom.setText("\u041f\u043e\u0441\u0442\u0430\u0432\u0449\u0438\u043a:");
                IFrom.setVisible(true);
                IWho.setVisible(false);
                BChooseSup.setVisible(true);
            	IMake.setVisible(false);
                //название
                if (localConf.bConf[136].equals("1")){
                	IName.setEditable(false);
                	IName.setText(get_outnum(23));
                }
                //скрыть все ненужные колонки
	            for(int i=4;i<13;i++) vHideColumn(i,true);
	        	//кроме колонки 4
	            vHideColumn(4,false);
	        }
        	else {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                BChooseSup.setVisible(false);
	            IWho.setVisible(false);
            	IMake.setVisible(false);
            	//скрыть ненужные колонки
            	vHideColumn(4,false);
                for(int i=5;i<13;i++) vHideColumn(i,true);
	        }
    	}
    	
        //выбор видимой панели
        if ((IType.getSelectedIndex()==2)&&(ShopNum.hasLocal())&&((ISybType.getSelectedIndex()==1)||(ISybType.getSelectedIndex()==2))){
            //
            if ((pMain.isVisible()||(pMake.isVisible()))&&isVisible()){
                piget_list_frm_grp();
                }
        	//
            pMain.setVisible(false);
            pMake.setVisible(false);
        	pInv.setVisible(true);
        }
        else if ((IType.getSelectedIndex()==2)&&
        		(((ISybType.getSelectedIndex()==3)&&ShopNum.hasLocal())||
        		((ISybType.getSelectedIndex()==1)&&(!ShopNum.hasLocal())))){
            //
            if ((pMain.isVisible()||(pInv.isVisible()))&&isVisible()){
                pmake_list_frm_grp();
                }
            //
            pMake.setVisible(true);
            pMain.setVisible(false);
            pInv.setVisible(false);
        }
        else {
            //Получить и заполнить список дерева
            if ((pInv.isVisible()||(pMake.isVisible()))&&isVisible()){
                get_list_frm_grp();
                refresh_bill();
                }
            pInv.setVisible(false);
            pMain.setVisible(true);
            pMake.setVisible(false);
        }
        //
        drowcount();
        //
        if (jpopupreport!=null){
        	//меню отчетов
        	jpopupreport.settype(localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal()),bShowLast);
        }
        
        //доступность проведения по правам на операцию
        BOk.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        menuInvCreateNow.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        menuInvCreateLater.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
	}
	
	private void vLoadSupplersList(){
        int i=1;
        String str="";
        IFrom.removeAllItems();
        IFrom.addItem("");
    	try{//вывод списка поставщиков
            rs=conn.QueryAsk("SELECT id_o, title_o, phone_o, showing_o, tin_o from gf_get_sup_list() " +
            		"LEFT JOIN (SELECT distinct 1 as n, id_supplier " +
            		"FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m " +
            		"WHERE id_shop=m.a) as s ON id_o=id_supplier " +
            		"ORDER BY n NULLS LAST, title_o ASC");
            rs.last();
            imasSupplier=new long[rs.getRow()+1];
            imasSupplier[0]=-1;
        	rs.beforeFirst();
        	//обработка списка
	        while (rs.next()){
	            if (rs.getBoolean(4)){
	                str = "";
	            	if (loadini.getProperty("server", "shownum", false)) str += rs.getString(1) + " ";
	            	if (loadini.getProperty("server", "showrnn", false) && (rs.getString(5) != null) && (rs.getString(5).length() > 0))
	            		str += rs.getString(2) + " (" + rs.getString(5) + ")";
	            	else 
	            		str += rs.getString(2);
	            	//добавим в список и запомним номер поставщика
	                IFrom.addItem(str);
	                imasSupplier[i++]=rs.getLong(1);
	                 }
	            }
    	}
        catch(SQLException e){log.writeErr(e.getMessage());}
	}
	
	private void vLoadStoreList(){
        int i=1;
        String str="";
        IWho.removeAllItems();
    	try{//вывод списка складов
        	rs=conn.QueryAsk("SELECT id_o,title_o,phone_o,showing_o from gf_get_str_list() " +
        			"LEFT JOIN (SELECT distinct 1 as n, id_store FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m " +
        			"WHERE id_shop=m.a) as s ON id_o=id_store " +
        			"WHERE showing_o=true " +
	            	"ORDER BY n NULLS LAST, title_o ASC");
        	rs.last();
        	imasStore=new Integer[rs.getRow()+1];
        	imasStore[0]=-1;
        	IWho.addItem("");
            rs.beforeFirst();
            while (rs.next()){
                if (rs.getBoolean(4)){
                    str = "";
                    if (loadini.getProperty("server", "shownum", false)) str += rs.getString(1) + " ";
                    str += rs.getString(2);
                    IWho.addItem(str);
                    imasStore[i++]=rs.getInt(1);
                	}
            	}
        	}
    	catch(SQLException e)
    	{log.writeErr(e.getMessage());}
	}
	
	private void vLoadMakeList(){
        int i=1;
        IMake.removeAllItems();
        try{rs=conn.QueryAsk("SELECT id_o, title_o FROM gf_get_make_list() " +
        					"where showing_o=true " +
        					"ORDER BY id_o");    	
        	rs.last();
        	imasMake=new Integer[rs.getRow()+1];
        	imasMake[0]=-1;
        	IMake.addItem("");
        	//наполнение списка
        	rs.beforeFirst();
        	while(rs.next()){
		        IMake.addItem(rs.getString(2));
		        imasMake[i++]=rs.getInt(1);
        		}
	        }
    	catch(SQLException e)
    	{log.writeErr(e.getMessage());}
	}
	
	public void vSaveTitle(){
    	long l=-1;
    	int i=-1;
    	if (IFrom.getSelectedIndex()>0) l=imasSupplier[IFrom.getSelectedIndex()];
    	if (IWho.getSelectedIndex()>0)	i=imasStore[IWho.getSelectedIndex()];
    	//экранирование кавычек в названии для SQL
    	String name=IName.getText2();
    	if (name!=null) name=name.replace("'", "''");
    	try{
    		if (bOperationChange)
    		conn.ExecAsk("SELECT * FROM gf_do_act_caption_save("+iDeskNum+",'"+name+"','"+
                            		Spinner.getValue()+"','"+
                            		localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())+"','"+
                            		i+"','"+l+"','"+idtranz+"')");
            else
    		conn.ExecAsk("SELECT * FROM gf_do_act_caption_save("+iDeskNum+",'"+name+"','"+
                            		Spinner.getValue()+"','"+
                            		localfunc.GetIDOp(IType.getSelectedIndex(), ISybType.getSelectedIndex(), ShopNum.hasLocal())+"','"+
                            		i+"','"+l+"',-1)");
        	}
    	catch(SQLException e){
    		JOptionPane.showMessageDialog(null, e.getMessage(), "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);
    		log.writeOp(e.getMessage());
    	}
    	}
	
	private void vLoadTitle(){
    	String str;
    	String str1;
    	int i1,i2,j,i3;
    	long l;
        j=1;
        bLoadCaption=true;
    	try{
    		rs=conn.QueryAsk("SELECT * FROM gf_do_act_caption_load("+iDeskNum+")");
	        while (rs.next()){
	        		str=rs.getString(5);
	        		str1=rs.getString(4);
	        		i1=rs.getInt(1);
	                i2=rs.getInt(6);
	        		l=rs.getLong(3);
	        		i3=rs.getInt(2);
	        		IName.setText(str);
	        		Spinner.setValue(str1);
	        		IType.setSelectedIndex(localfunc.GetTypeFromIdOp(i1));
	        		ISybType.setSelectedIndex(localfunc.GetSybTypeFromIdOp(i1, ShopNum.hasLocal()));
	                if (i2==-1){bOperationChange=false;}
	                else {bOperationChange=true;idtranz=i2;}
	        		if (l>=0)
	        		for(j=1;j<imasSupplier.length;j++)
	        			if (imasSupplier[j]==l) IFrom.setSelectedIndex(j);
	        		if (i3>=0)
	        		for(j=1;j<imasStore.length;j++){
	        			if (imasStore[j]==null) break;
	        			if (imasStore[j]==i3) IWho.setSelectedIndex(j);
	        		}
	            }
                
		        }
    	catch(SQLException e){
    		bLoadCaption=false;
    		log.writeErr(e.getMessage());
    		}
        bLoadCaption=false;
    	}
	
	/**
     * функция для скрытия/появления колонок таблицы
     */
    private void vHideColumn( int columNumber, boolean bhide)
    {
    if (bhide){//скрываем
        column = ITable.getColumnModel().getColumn(columNumber);

        if (column.getPreferredWidth()!=0)
            iLenColumn[columNumber]=column.getPreferredWidth();

        column.setMaxWidth(0);
        column.setMinWidth(0);
        column.setPreferredWidth(0);
        }
    else{//показываем
        column = ITable.getColumnModel().getColumn(columNumber);

        if (iLenColumn[columNumber]!=0)
            {column.setMaxWidth(Integer.MAX_VALUE);
            column.setMinWidth(15);
            }
        else{
            column.setMaxWidth(0);
            column.setMinWidth(0);
            }

        column.setPreferredWidth(iLenColumn[columNumber]);
        }
    }

    /**
     * Функция обновления таблицы
     */
    public void refresh_bill(){
       //если что-то выбрано найдем ид-ка привязки и строку
	   if (ITable.getSelectedRow()!=-1) {
	   Artsel=func.StrToInt(imodel.getValueAt(ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow()),1).toString());
	   Rowsel=ITable.getRowSorter().convertRowIndexToModel(ITable.getSelectedRow());
	   }
       //удаляем данные
       while (imodel.getRowCount()>0) imodel.removeRow(0);
       //заполняем данные таблицы
       countbill=0;
       sumbill=0;
       sumpurc=0;
       try{rs=conn.QueryAsk("SELECT a.*," + 
                                    "CASE WHEN l.value IS NULL THEN '\u0448\u0442.' " +
                                    "ELSE l.value " +
                                    "END " +
                            "FROM gf_get_act_list('"+iDeskNum+"') as a " +
	                                    "LEFT JOIN " + 
                                    "(SELECT id_list, value FROM gd_list_addinfo WHERE id_addinfo=6) as l " +
                                    "ON l.id_list::text=a.o_art");
           while (rs.next()){
	            imodel.addRow(new Object[] {
	                Long.valueOf(rs.getLong(1)),
	                Long.valueOf(rs.getLong(2)),
	                "  "+rs.getString(3),
	                rs.getString(14),
	                Integer.valueOf(rs.getInt(4)),
	                rs.getString(9),
	                rs.getString(8),
	                rs.getString(6),
	                rs.getString(7),
	                rs.getString(5),
	                rs.getString(11),
	                rs.getString(10),
	                rs.getString(12),
	                rs.getString(13)
	            });
	            //выберем его в таблице
	            if (rs.getLong(2)==Artsel) ITable.setRowSelectionInterval(ITable.getRowCount()-1, ITable.getRowCount()-1); 
	            countbill=countbill+rs.getInt(4);
	            sumbill=sumbill+rs.getDouble(12);
	            sumpurc=sumpurc+rs.getDouble(5);
	        }
           }
       catch(SQLException e){log.writeErr(e.getMessage());}
       //меняем активность компонентов
       IName.setEnabled(!(bOperationChange));
       IType.setEnabled(!(bOperationChange));
       ISybType.setEnabled(!(bOperationChange));
       Spinner.setEnabled(!(bOperationChange));
       IWho.setEnabled(!(bOperationChange));
       IFrom.setEnabled(!(bOperationChange));
       TreeGroup.setEnabled(!(bOperationChange));
       LTable.setEnabled(!(bOperationChange));
       BAdd.setEnabled(!(bOperationChange));
       BDel.setEnabled(!(bOperationChange));
       IFind.setEnabled(!(bOperationChange));
       //
       menuInvSave.setEnabled(!bOperationChange);
       menuInvCreateLater.setEnabled(!bOperationChange);
       //
       drowcount();
    }
   
}
