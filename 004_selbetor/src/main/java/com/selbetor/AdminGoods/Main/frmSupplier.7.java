package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTimer;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class frmSupplier {
	private DefaultTableModel model = new DefaultTableModel(data, columnNames)
	{
		@Override
		public boolean isCellEditable(int row, int column)
		//Override to disallow editing of table cells.
		{
			return false;
		}
		
		@Override
		public Class<?>getColumnClass(int columnIndex)
		{
			switch (columnIndex)
			{
			case 0 :
				return Long.class;
			default:
				return Object.class;
			}
		}
	};
	private JTable				jTable = new JTable(model);
	private TableColumn 		column = null;
	private frmLogo				frmLogoInLocal;
    public ConnectDB			conn;
    private ResultSet			rs = null;
    public LogWriter			log;
    private Window ww;
    
    private String				imasArray = "", ishopArray = "";
    
    private frmShopNum gShopNum;

	void setAZSListPrice(String item, frmLogo logo) {
    	
    	imasArray = "null::integer[]";
    	ishopArray = "null::integer[]";
    	
    	if (gShopNum.hasNotLocal())
    	{
			ButtonGroup plpRG = new ButtonGroup();
			JRadioButton rs1 = new JRadioButton ("Все АЗС");
			JRadioButton rs2 = new JRadioButton ("Выбранные АЗС");
			JRadioButton rs3 = new JRadioButton ("Выбранные группы АЗС");

			plpRG.add(rs1);
			plpRG.add(rs2);
			plpRG.add(rs3);

			JPanel listparam = new JPanel();
			if (!logo.localConf.bConf[79].equals("2")) {
				listparam.setLayout(new GridLayout(2,1));
			} else {
				listparam.setLayout(new GridLayout(3,1));
			}
			listparam.add(rs1);
			listparam.add(rs2);
			if (logo.localConf.bConf[79].equals("2")) {
				listparam.add(rs3);
			}

			rs1.setSelected(true);
			
			if (JOptionPane.showConfirmDialog(null, listparam, "Изменение цен поставщика", JOptionPane.YES_NO_OPTION) != 0) return;

			if (rs2.isSelected())
			{
				frmShopNum ff = new frmShopNum(logo, ww, false, false);
				ishopArray = ff.Show(2);
				if (ishopArray == null) return;
			}

			if (rs3.isSelected())
			{
				frmShopNum ff = new frmShopNum(logo, ww, true, false);
				imasArray = ff.ShowGroup2(2);
				if (imasArray == null) return;
			}
		}
    	
		Object[] colhead = {"Артикул", "Наименование", "Закупочные цены с НДС, " + frmLogoInLocal.loadini.getProperty("money", "val","руб."), "Контрольное значение", "Большие наим."};
		
		Object[][] data = new Object[0][];

		DefaultTableModel modelt = new DefaultTableModel(data, colhead)
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				if (column == 2) return true;
				else return false;
			}
			
			@Override
			public Class<?>getColumnClass(int columnIndex)
			{
				switch (columnIndex)
				{
				case 0 :
					return Long.class;
				default:
					return Object.class;
				}
			}
		};
		final JTable tbl = new JTable(modelt);
		JScrollPane scrollPane = new JScrollPane(tbl);
	    JButton accs = new JButton("Применить");
	    JButton canc = new JButton("Отмена");
	    int[] twidth = {70, 300, 150, 0, 0};

	    final JDialog dlgparamshow = new JDialog(ww, "Список цен товара поставщика", Dialog.ModalityType.DOCUMENT_MODAL);
		dlgparamshow.setLayout(null);
		dlgparamshow.setSize(new Dimension(640, 480));    
		dlgparamshow.setResizable(false);
		dlgparamshow.setLocation(
				ww.getX() + (int)(ww.getWidth() /2) - (int)(dlgparamshow.getWidth() /2),
				ww.getY() + (int)(ww.getHeight() /2) - (int)(dlgparamshow.getHeight() /2));

		dlgparamshow.setLayout(new FormLayout(
				"5px," +
				"fill:1px:grow(1),5px," + 
				"120px,120px," +
				"5px",
				"5px," +
				"fill:1px:grow(1),5px," +
				"20px,5px," +
				"20px,5px"));
		
		accs.setMargin(new Insets(1,1,1,1));
		
		final JTextField tffind = new JTextField();
		JButton btnfind = new JButton("Поиск");
		
        final TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(modelt);
        tbl.setRowSorter(sorter);
        
        btnfind.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				pricefilter(tffind.getText(), sorter);
			}
		});
        
        tffind.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent event) {
				
			}

			@Override
			public void keyReleased(KeyEvent event) {
				
			}
			
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					pricefilter(tffind.getText(), sorter);
			}
		});
		
		dlgparamshow.add(scrollPane,
				new CellConstraints(2, 2, 4, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(tffind,
				new CellConstraints(2, 4, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(btnfind,
				new CellConstraints(5, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(accs,
				new CellConstraints(4, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
		dlgparamshow.add(canc,
				new CellConstraints(5, 6, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

		// columns with zero width are hidden
		for (int i=0;i<5;i++)
		{
			TableColumn column = tbl.getColumnModel().getColumn(i);
			if (twidth[i] == 0)
			{
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
			else
			{
				column.setMaxWidth(Integer.MAX_VALUE);
				column.setMinWidth(15);
				column.setPreferredWidth(twidth[i]);
			}
		}
		
		if (!logo.localConf.bMakeChange[6]) 
		{
			accs.setEnabled(false);
		}
		
		String listinfo = "";
		
		
		String SQL = "";
		
		if (jTable.getSelectedRowCount() > 1)
		{
			String imas = "";

			int nrow = jTable.getSelectedRowCount();
			while (nrow>0) 
			{
				nrow--;
				if (imas.length()>0) imas += ",";
				imas += model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[nrow]),0).toString();
			}

			SQL = "SELECT gd_list.id, gd_list.title, null, upper(gd_list.title)      FROM gd_list, (SELECT DISTINCT id_list FROM gd_supplier_price_global      WHERE id_supplier IN (SELECT unnest(ARRAY[" + imas + "]))       AND typ=0 AND optime IS NULL) as a WHERE gd_list.id=a.id_list ORDER BY gd_list.id";

		}
		else if ((imasArray == "null::integer[]") && (ishopArray == "null::integer[]"))
		{
			SQL = "WITH a AS (SELECT id_list FROM gd_supplier_list WHERE id_supplier=" + item + "   UNION "
				+ "  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop= -1 AND id_matrix = -1 AND optime IS null), "
				+ " a2 AS (SELECT DISTINCT id_list FROM a),  a3 AS (SELECT id_list, value FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=1 AND optime IS null AND id_shop= -1 AND id_matrix = -1)  SELECT gd_list.id, gd_list.title, Round(a3.value,2), upper(gd_list.title) FROM gd_list, a2 LEFT JOIN  a3 ON a2.id_list=a3.id_list  WHERE gd_list.id=a2.id_list ORDER BY gd_list.id";
		}
		else if (ishopArray != "null::integer[]")
		{
			SQL = "WITH a AS (SELECT id_list FROM gd_supplier_list WHERE id_supplier=" + item + " "
				+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop= -1 AND id_matrix = -1 AND optime IS null "
				+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop IN (SELECT unnest(" + ishopArray + ")) AND optime IS null), "
				+ "a2 AS (SELECT DISTINCT id_list FROM a),  a3 AS (SELECT id_list, value FROM gd_supplier_price_global   WHERE id_supplier=" + item + " AND typ=1 AND optime IS null AND id_shop IN (SELECT unnest(" + ishopArray + ")) AND id_shop!= -1 AND array_upper(" + ishopArray + ",1)=1) "
				+ " SELECT gd_list.id, gd_list.title, Round(a3.value,2), upper(gd_list.title) FROM gd_list, a2 LEFT JOIN  a3 ON a2.id_list=a3.id_list WHERE gd_list.id=a2.id_list ORDER BY gd_list.id";
		}
		else
		{
			SQL = "WITH a AS (SELECT id_list FROM gd_supplier_list WHERE id_supplier=" + item + " "
					+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_shop= -1 AND id_matrix = -1 AND optime IS null "
					+ " UNION  SELECT id_list FROM gd_supplier_price_global WHERE id_supplier=" + item + " AND typ=0 AND id_matrix IN (SELECT unnest(" + imasArray + ")) AND optime IS null), "
					+ "a2 AS (SELECT DISTINCT id_list FROM a),  a3 AS (SELECT id_list, value FROM gd_supplier_price_global   WHERE id_supplier=" + item + " AND typ=1 AND optime IS null AND id_matrix IN (SELECT unnest(" + imasArray + ")) AND id_matrix!= -1 AND array_upper(" + imasArray + ",1)=1) "
					+ " SELECT gd_list.id, gd_list.title, Round(a3.value,2), upper(gd_list.title) FROM gd_list, a2 LEFT JOIN  a3 ON a2.id_list=a3.id_list WHERE gd_list.id=a2.id_list ORDER BY gd_list.id";
		}
		int nsize = 0;
	    try
	    {
	    	rs = conn.QueryAsk(SQL);
	    	while (rs.next())
	    	{
	    		if (rs.getString(3) == null)
	    			modelt.addRow(new Object[]{rs.getString(1), rs.getString(2), "", "", rs.getString(4)});
	    		else
	    			modelt.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(3), rs.getString(4)});
	    		nsize++;
	    	}
	    } catch (SQLException e) {log.writeErr(e.getMessage());}
	    if (nsize == 0)
	    {
	    	JOptionPane.showMessageDialog(null, "Не указан товар поставщика.", "", JOptionPane.PLAIN_MESSAGE);
			return;
	    }
	    
	    accs.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				
			    TableCellEditor cellEditor = tbl.getCellEditor();
			    if (cellEditor != null) 
			    {
			         cellEditor.stopCellEditing();
			    }
			    
				String imas = "", ival = "", irnd = "";
				String newdate = "null";
				
				// only rows whose price differs from the loaded control value are sent
				for (int i=0;i<modelt.getRowCount();i++)
				{
					if (!tbl.getModel().getValueAt(i,2).toString().equals(tbl.getModel().getValueAt(i,3).toString()))
					{
						if (imas.length()>0) imas += ",";
						if (ival.length()>0) ival += ",";
						if (irnd.length()>0) irnd += ",";
						
						imas += tbl.getModel().getValueAt(i,0).toString();
						ival += "1";

						if (tbl.getModel().getValueAt(i,2).toString().length() == 0)
						{
							irnd += "null";
						}
						else
						{
							if (!func.StrisNum(tbl.getModel().getValueAt(i,2).toString()))
							{
								JOptionPane.showMessageDialog(null, "У товара " + tbl.getModel().getValueAt(i,0).toString() + " указано не верное значение.", "", JOptionPane.PLAIN_MESSAGE);
								return;
							}
							irnd += tbl.getModel().getValueAt(i,2).toString().replaceAll(",",".");
						}
					}
				}

				if (imas.length() > 0)
				{
			    	ButtonGroup plpRG = new ButtonGroup();
					JRadioButton rs1 = new JRadioButton ("С текущей даты");
					JRadioButton rs2 = new JRadioButton ("С задержкой");

					plpRG.add(rs1);
					plpRG.add(rs2);

					JPanel listparam = new JPanel();
					listparam.setLayout(new GridLayout(2,1));
					listparam.add(rs1);
					listparam.add(rs2);

					rs1.setSelected(true);

					int param = JOptionPane.showConfirmDialog(null, listparam, "Дата вступления в силу", JOptionPane.YES_NO_OPTION);

					if (param != 0) return;
					if (rs2.isSelected())
					{
						myJTimer ndata = new myJTimer(false);
						param = JOptionPane.showConfirmDialog(null, 
								new Object[]{
										new JLabel("Укажите время активизации"), 
										new JLabel("закупочных цен"), 
										new JLabel("(День/Месяц/Год):"),
										ndata
										}, "Ввод даты активизации накладной", JOptionPane.OK_CANCEL_OPTION);
						if (param != 0) return;
						newdate = "TO_TIMESTAMP('" + ndata.getDay() + "','YYYY-MM-DD HH24MISS')::timestamp without time zone";
					}
					try
			    	{
						
						int nrow = jTable.getSelectedRowCount();
						while (nrow>0) 
						{
							nrow--;
							conn.ExecAsk("SELECT * FROM gf_do_sup_price_change('" 
											+ model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[nrow]),0).toString() + "', " 
											+ ishopArray + ", " + imasArray + ", ARRAY[" 
											+ imas + "]::numeric[], ARRAY[" 
											+ ival + "]::numeric[], ARRAY[" 
											+ irnd + "]::numeric[], " + newdate + ", false, false);"
											);
						}
						String sWarn = conn.getWarninig();
						if (sWarn.length() == 0) sWarn = "Данные сохранены.";
		    			JOptionPane.showMessageDialog(null, sWarn, "", JOptionPane.PLAIN_MESSAGE);
						dlgparamshow.setVisible(false);
			    	} catch (SQLException e2) {log.writeErr(e2.getMessage());}
				}
				else
				{
					JOptionPane.showMessageDialog(null, "Отсутствуют данные для изменения.", "", JOptionPane.PLAIN_MESSAGE);			
				}
			}
		});
	    
	    canc.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dlgparamshow.setVisible(false);
			}
		});
		dlgparamshow.setVisible(true);    
    }

	private void pricefilter(String text, TableRowSorter<TableModel> sorter)
	{
		RowFilter<TableModel, Object> rf = null;
		List<RowFilter<Object,Object>> filters = new ArrayList<RowFilter<Object,Object>>();
		String t = text.toUpperCase();
			
        try {
        	// match the text against the article and upper-cased name columns
            filters.add(RowFilter.regexFilter(t, 0, 4));
            rf = RowFilter.andFilter(filters);
            
        } catch (PatternSyntaxException e) {
            return;
        }
        sorter.setRowFilter(rf);
	}
    
}
