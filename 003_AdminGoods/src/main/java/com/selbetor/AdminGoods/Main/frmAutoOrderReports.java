package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmAutoOrderReports {
	
	String[] columnNames = {"Код АЗС", "Номер АЗС", "Наименование", "Дата","Тип отчета","Код типа отчета"};
	Object[][] data = new Object[][] {};
	
	private DefaultTableModel model = new DefaultTableModel(data, columnNames){ //Модель таблицы
     	public boolean isCellEditable(int row, int col){ return false;}
  		public Class<?> getColumnClass(int column){
  			switch(column){
  				case 0: return Long.class;
					case 1: return Long.class;
					default: return Object.class;	    	
				}
			}
	};
	
	private JTable jTable = new JTable(model);
	private TableColumn column = null;
	private JScrollPane JScroll;
	private int iLenColumn[] = {0, 50, 100, 70, 70, 0};
	private JButton jBNew = new JButton("Построить");
	private JScrollPane jInputT;
	private JTextArea JTOut = new JTextArea();
	private JLabel lblFind = new JLabel("Поиск:");
	private JTextField tfFind = new JTextField();
	private JButton btFind = new JButton("Найти");
	
	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel(" ");
	
	private frmLogo frmLogoInLocal;
	
	public  ConnectDB conn;
  private ResultSet rs = null;
	public  LogWriter log;
	
	private JEditorPane ep = new JEditorPane();
	
	private JFrame frm;
	private JDialog dlg;
	private Window ww;
	
	private String days="30";
	
  	JMenuBar menuBar = new JMenuBar();
  	
  	JMenu fileMenu3 = new JMenu("Кол-во дней");
  	
  	
  	JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("30");
	  JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("90");
	  JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("365");
	  
	  ButtonGroup directionGroup = new ButtonGroup();	
										
	KeyListener klExit = new KeyListener(){
		
		public void keyPressed(KeyEvent keyevent){
					
				if (keyevent.getKeyCode()==KeyEvent.VK_ESCAPE){ww.dispose();}
      
		}

  	public void keyReleased(KeyEvent keyevent){}
  
    public void keyTyped(KeyEvent keyevent){}
	};
	
	public frmAutoOrderReports(frmLogo frlogo, JFrame Irr, boolean mdi){
					
		Dimension dimension;
		
		if (mdi){
				frm = new JFrame("Сменные отчеты для автозаказа");
				ww = frm;
  		}else{
  			dlg = new JDialog(Irr,"Сменные отчеты для автозаказа",Dialog.ModalityType.DOCUMENT_MODAL);
  			ww = dlg;
  		} 
				
		dimension = new Dimension(1000,700);
		
		frmLogoInLocal = frlogo;
		conn = frmLogoInLocal.conn;
		log = frmLogoInLocal.log;
		ww.setLayout(new FormLayout(" 5px, 100px, fill:100px:grow(1), 100px, 5px", 
																" 5px, fill:1px:grow(1), 5px, 20px, 5px, 180px, 5px, 20px, 5px")); 

		ww.setSize(dimension);
		ww.setLocation(Irr.getX()+Irr.getWidth()/2-(int)dimension.getWidth()/2,Irr.getY()+Irr.getHeight()/2-(int)dimension.getHeight()/2);
		ww.addKeyListener(klExit);
		
		ep.setContentType("text");
		
		jBNew.setMargin(new Insets(1, 1, 1, 1));
		jBNew.addActionListener(new ActionListener(){
    	public void actionPerformed(ActionEvent e){
         if (jTable.getSelectedRow()<0){ 
  				JOptionPane.showMessageDialog(null, "Не выбрана строка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
  				return;
   			}
         if (model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 5).toString().equals("1")){		   				
   					new myBrowser(frmLogoInLocal, "local/ldoc/dtostsale", "sm="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 3).toString()+"&azs="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+"&t=1", true);			  
		   		}else{
		   				new myBrowser(frmLogoInLocal, "local/ldoc/dtincome", "sm="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 3).toString()+"&azs="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+"&t=1", true);
		   		}
   			}
		});	
		jBNew.addKeyListener(klExit);
		
		jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
     public void valueChanged(ListSelectionEvent e){
	     if (!e.getValueIsAdjusting()&&jTable.getSelectedRow()>-1){
	     	refresh_info();	
	     }
	     }
		});
	
		jTable.addKeyListener(klExit);
	
		for (int i=0; i<jTable.getColumnCount(); i++){
			column = jTable.getColumnModel().getColumn(i);
			if  (iLenColumn[i]!=0){
      			column.setPreferredWidth(iLenColumn[i]);
      		}else{
      			column.setMaxWidth(0);
      			column.setMinWidth(0);
      			column.setPreferredWidth(0);		
      		}
   		}
		
		
		JTOut.setEnabled(false);
		JTOut.setDisabledTextColor(Color.BLACK);
    JTOut.setBackground(new Color(231, 231, 231)); 
    JTOut.addKeyListener(klExit);
    
  	jInputT = new JScrollPane(JTOut);
    jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jTable.setAutoCreateRowSorter(true); 
		jTable.getRowSorter().toggleSortOrder(0);
		jTable.setRowSelectionAllowed(true);
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		jText.setPreferredSize(new Dimension(0,24));
		jText.setHorizontalAlignment(SwingConstants.CENTER);
		jText.setVerticalAlignment(SwingConstants.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		ww.add(jBNew, new CellConstraints(4, 8, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		ww.add(jInputT, new CellConstraints(2, 6, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		
		JScroll = new JScrollPane(jTable);
  	ww.add(JScroll, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
  	
  	lblFind.addKeyListener(klExit);
		ww.add(lblFind,  new CellConstraints(2, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		
		tfFind.addKeyListener(new KeyListener(){
    	public void keyTyped(KeyEvent keyevent){}
			public void keyReleased(KeyEvent keyevent){}
			public void keyPressed(KeyEvent keyevent){
      	int key = keyevent.getKeyCode();
				if (key == KeyEvent.VK_ESCAPE){
      		if (tfFind.getText().equals("")){
    				ww.dispose();
      		}else{
      			tfFind.setText("");
      			refresh();
      		}		  		
      	}else if(key == KeyEvent.VK_ENTER){
    				refresh();
		    }
    	}
  	});
  	ww.add(tfFind, new CellConstraints(3, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
  	
		btFind.addActionListener(new ActionListener(){
    	public void actionPerformed(ActionEvent e){
    		refresh();
    	}
  	});
  	btFind.addKeyListener(klExit);
  	ww.add(btFind,  new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
  	
		
		directionGroup.add(fileMenu311);
    directionGroup.add(fileMenu312);
    directionGroup.add(fileMenu313);
    
    fileMenu311.setSelected(true);
    
    fileMenu3.add(fileMenu311);
    fileMenu3.add(fileMenu312);
    fileMenu3.add(fileMenu313);
    
    menuBar.add(fileMenu3);
		       	
      
    fileMenu311.addActionListener(al);
  	fileMenu312.addActionListener(al);
  	fileMenu313.addActionListener(al);
    if (mdi){
    	frm.setJMenuBar(menuBar);
    }else{
    	dlg.setJMenuBar(menuBar);
    }
    refresh();
		ww.setVisible(true);
	}
	
	private void refresh(){
		ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jTable.clearSelection();
  	while (model.getRowCount()>0){model.removeRow(0);}
  	//Экранирование кавычек в строке поиска
  	String find = tfFind.getText().replace("'", "''");
  	try {
  		rs=conn.QueryAsk("WITH A AS (SELECT sd_ident.id, sd_ident.doc_num, sd_ident.title, sj_shifts.timebeg, sj_shifts.timeend "+
  										 "             FROM utranz.sj_shifts, sd_ident "+
  										 "            WHERE sd_ident.id=sj_shifts.id_shop AND sj_shifts.timeend IS NOT NULL "+
  										 "                  AND sd_ident.deleted=false AND sd_ident.id_shop_type IN (0,1,2) "+
  										 "                  AND timeend> now()-interval'"+days+" days' "+
  										 "          ),"+
  										 "     B AS (SELECT id, doc_num, title, timebeg::date as dt "+
  										 "             FROM A "+
  										 "            UNION "+
  										 "           SELECT id, doc_num, title, timeend::date as dt "+
  										 "             FROM A "+
  										 "          ),"+
  										 "     C AS (SELECT DISTINCT id, doc_num, title, dt, 1 as t, 'Продажи остатки' as tl FROM B "+
  										 "             UNION ALL "+
  										 "           SELECT DISTINCT id, doc_num, title, dt, 2 as t, 'Поступления' as tl FROM B "+
  										 "          ) "+
  										 " SELECT id, doc_num, title, TO_CHAR(dt,'DD/MM/YYYY'), t, tl "+
  										 "   FROM C  "+
  										 "  WHERE '"+find+"'='' OR  id::text LIKE '%"+find+"%' OR TO_CHAR(dt,'DD/MM/YYYY') LIKE '%"+find+"%' "+
  										 "  ORDER BY dt DESC, id, t");	  
			while(rs.next()){
  			model.addRow(new Object[]{Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(6), rs.getString(5)});			   			
   		}
		} catch (SQLException sqle) {
			log.writeErr(sqle.getMessage());
		}finally{
			ww.setCursor(Cursor.getDefaultCursor());
		}
		model.newRowsAdded(new TableModelEvent(model));
		JTOut.setText(" ");
	}
	private void refresh_info(){
		try {
			rs=conn.QueryAsk("SELECT COALESCE(TO_CHAR(max(h.timeop),'HH24:MI DD/MM/YYYY'),'Не выгружено') "+
											 "       FROM uremote.sj_dataout_history as h, sd_ident "+
											 "            LEFT JOIN uremote.sd_remote_conf as f ON sd_ident.id=f.id_shop AND f.typ=15 "+
											 "      WHERE h.id_shop="+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()+" "+
											 "            AND h.id_shop_system=sd_ident.id AND sd_ident.id_shop_type=9 AND COALESCE(f.tvalue,'0')='0' "+
											 "            AND h.subtyp IN (0,1) AND h.dt=TO_DATE('"+model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 3).toString()+"','DD/MM/YYYY')");
													
			if (rs.next()){
			   JTOut.setText("Посдедняя выгрузка в систему автозаказа: "+rs.getString(1)+"\n");			   			
	 		}
	 		JTOut.setCaretPosition(0);
		} catch (SQLException sqle) {
			log.writeErr(sqle.getMessage());
		}
	}
	
	//Радиобатоны
	ActionListener al = new ActionListener(){
		public void actionPerformed(ActionEvent e){
			radiofn();
		}
	};
	
	void radiofn() {
		if (fileMenu311.isSelected())days="30";
		if (fileMenu312.isSelected())days="90";
		if (fileMenu313.isSelected())days="365";
			refresh();
	}	
}
