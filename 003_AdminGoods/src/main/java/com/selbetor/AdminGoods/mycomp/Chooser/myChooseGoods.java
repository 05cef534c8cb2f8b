/*
 * Shows a modal dialog with a table of goods not marked as fully deleted, plus a tick column, and
 * turns the ticked rows into a value string. getVal reloads the rows, ticks them from the value it
 * is given, blocks in setVisible(true) until the dialog is hidden, and returns newval. A hidden
 * fifth column holds an upper-cased text of id, title and group path, which the filter box matches
 * as a regular expression through the shared row sorter. All, None and Choose work on model rows,
 * so they also act on rows the filter has hidden from view.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

public class myChooseGoods extends JDialog implements KeyListener{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Column 0 is the tick and column 1 the goods id as read from the database. Column 4 is the
	 * search key, hidden by its zero width.
	 */
	private Object[] columnNames={"Выбор","Артикул","Наименование","Группа","search"};
    private Object[][] rowData=new Object[][] {};
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {
    	private static final long serialVersionUID = 1L;

    	@Override
    	public boolean isCellEditable(int rowindex, int colIndex) {
    		// Only the tick column can be edited.
    		if (colIndex != 0){ return false;}
    			return true;
    	}
    	// Именно метод getColumnClass позволяет устанавить нужный рендерер и редактор для ячейки
    	@Override
		public Class<?> getColumnClass(int columnIndex) {
    		switch(columnIndex) {
    			// Reporting Boolean for column 0 makes JTable draw and edit it as a checkbox.
    			case 0: return Boolean.class;
    			default: return Object.class;
    		}
    	}
	};
	/**
	 * The sorter filters and sorts only the view; model row indexes, which all handlers use, stay
	 * the same.
	 */
	private TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(model);
	private JTable					Table=new JTable(model);
	private JScrollPane 			Scroll=new JScrollPane(Table);
	private JButton 				BChoose=new JButton("Выбрать");
	private JButton 				BCancel=new JButton("Закрыть");
	private JButton 				BFind=new JButton("Фильтр");
	private JButton 				BFindClear=new JButton("Сброс");
	private JButton 				BAll=new JButton("Все");
	private JButton 				BNone=new JButton("Ни одной");
    
	private String					oldval="";  
	private String					newval="";
	private String					stval="";
	private JTextField				tffind=new JTextField();
	
	/**
	 * Widths follow the columnNames order, and a width of 0 hides that column.
	 */
	private int[] 					iLenColumn={70,100,360,100,0};
	private TableColumn				column;
	
	/**
	 * Rows loaded by the last getVal call, equal to the model's row count after loading.
	 */
	int size=0;
	
	// Комплект для связи с БД
 	private ConnectDB				connlocal;
 	private ResultSet 				rs=null;
	
 	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) 
  		{
			this.setVisible(false);
  		}
	}
	@Override
	public void keyReleased(KeyEvent e) {
	}
	@Override
	public void keyTyped(KeyEvent e) {
	}
	// Конструктор окна выбора товаров
	public myChooseGoods(ConnectDB connlocal){
		super(null, "Допустимые товары",Dialog.ModalityType.APPLICATION_MODAL);
		this.connlocal=connlocal;
		
		Dimension dW=new Dimension(600,600);
		this.setLayout(null);
		this.setSize(dW);
		this.setLocationRelativeTo(null);
		this.addKeyListener(this);
		
		BChoose.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));
		BNone.setMargin(new Insets(1, 1, 1, 1));
		BAll.setMargin(new Insets(1, 1, 1, 1));
		
		FormLayout Flayout=new FormLayout("5px, 80px, 10px:grow(1),100px,100px,5px",
                "5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px, 20px, 5px");
		this.setLayout(Flayout);

		// Вешаю кейлистенеры
		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BNone.addKeyListener(this);
		BAll.addKeyListener(this);

		// Обработчик нажатия кнопки  - "Ни одной"
		BNone.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				if(size > 0){
					for(int k=0; k<size; k++){
						// Model coordinates are used, so rows outside the current filter are
						// cleared too.
						model.setValueAt(new Boolean(false), k, 0);
					}
				}
			}
		});
		// Обработчик нажатия кнопки  - "Все"
		BAll.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				if(size > 0){
					for(int k=0; k<size; k++){
						model.setValueAt(new Boolean(true), k, 0);
					}
				}
			}
		});
		// Обработчик нажатия кнопки - Выбрать
		BChoose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				int count0=0;
				int count1=0;
				
				// Если записей в списке 0
				if(size == 0){
					// Пустой массив
					newval="ARRAY[]";
					// An empty list gives an empty array and blank text, not the "null" that means
					// all goods.
					stval="";
					// Выходим
					setVisible(false);
					return;
				}else{
					// Если записи в списке есть, проверяем чекбоксы
					for(int k=0; k<size; k++){
						// Считаем не выделенные
						if(model.getValueAt(k, 0).equals(false)){count0++;}
						// Считаем выделенные
						if(model.getValueAt(k, 0).equals(true)){count1++;}
					}
				}
				// Если все выделено то сохраняем "null"
				if(count0 == 0){
					// Значение null
					newval="null";
					// If every row is ticked, "null" is stored and the field shows all goods.
					stval="Все товары";
					// Выходим
					setVisible(false);
					return;
				}
				
				// Если выделено хоть чтото то готовим массив
				String newmouth="";
				// For example, ticked ids "3" and "8" give newval "ARRAY[3,8]" and stval "3,8";
				// the ids are inserted exactly as read from column 1.
				String newmouthst="";
				// Перебираем выбранные позиции
				for(int k=0; k<size; k++){
					// Проверяем на выделение
					if(model.getValueAt(k, 0).equals(true)){
						// Если значения уже есть - добавляем разделитель
						if(newmouth.length()>0){
							newmouth+=",";
							newmouthst+=",";
						}
						newmouth+=String.valueOf(model.getValueAt(k, 1));
						newmouthst+=String.valueOf(model.getValueAt(k, 1));
					}
				}
				// Присваиваем определенные значения
				newval="ARRAY["+newmouth+"]";
				stval=newmouthst;
				// Выходим
				setVisible(false);
			}
		});

		// Обработчик нажатия кнопки - Закрыть
		BCancel.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				// Выходим без сохранения
				setVisible(false);
			}
		});
		// Обработчик нажатия кнопки - Поиск
		BFind.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				// Фильтруем
				listfilter(tffind.getText(), sorter);
			}
		});
		
		// Обработчик нажатия кнопки - Очистить
		BFindClear.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				// Чистим строку поиска
				tffind.setText("");
				// Фильтруем
				listfilter(tffind.getText(), sorter);
			}
		});
		
		// Устанавливаем ширину столбцов
		for (int i=0; i<Table.getColumnCount();i++){
			// Получаю модель столбцов
			column = Table.getColumnModel().getColumn(i);
			if(iLenColumn[i]!=0){
				column.setPreferredWidth(iLenColumn[i]);
			}else{ // Если была указана ширина 0
				// Setting max, min and preferred width to 0 keeps the search column from being
				// resized back into view.
				column.setMaxWidth(0);
				column.setMinWidth(0);
				column.setPreferredWidth(0);
			}
		}
		// The sorter filters the view and also lets header clicks sort it.
		Table.setRowSorter(sorter);
		
		// Выкладываем элементы
		this.add(Scroll,new CellConstraints(2,2,4,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(tffind,new CellConstraints(2,4,2,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BFind,new CellConstraints(4,4,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BFindClear,new CellConstraints(5,4,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BAll,new CellConstraints(4,6,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BNone,new CellConstraints(5,6,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BChoose,new CellConstraints(4,8,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BCancel,new CellConstraints(5,8,1,1, CellConstraints.FILL, CellConstraints.FILL));
	}
	// Выбор товаров происходит в этой процедуре
	public String getVal(String oldval, String stval){
		// Исходное значение запоминаем
		this.oldval=oldval;
		// Если не изменится то будет исходное
		this.newval=oldval;
		this.stval=stval;
		
		// Заполняем список товаров
		// очищаю модель всех строк
		while(model.getRowCount()>0){
			// Rows are removed from the top until none are left, so rows from an earlier call do
			// not remain.
			model.removeRow(0);
		}
		size=0;
		
		try {
			// The fourth selected column joins id, title and group path with spaces and
			// upper-cases them, giving the text the filter searches.
			rs=connlocal.QueryAsk("SELECT id, title, gf_get_grp_path(id_group)"
					+ ", UPPER(id||' '||title||' '||gf_get_grp_path(id_group))"
					+ " FROM gd_list WHERE full_del=false ORDER BY id");
        		
			while (rs.next()){
				size++;
				// Every row starts ticked only when the old value is "null" (all goods). Otherwise
				// rows start unticked and are ticked below by id.
				model.addRow(new Object[]{
						(oldval.equals("null")?(new Boolean(true)):(new Boolean(false))),
								rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4)});
			}
		} catch (SQLException e) {
			// The error is only printed, and the dialog opens with the rows loaded so far.
			e.printStackTrace();
    	}
		// Если значение не null
		if(oldval.equals("null")==false){
			// Подготовка массива
			String[] marr=oldval.replaceAll("[^0-9,]", "").split(",");
			// Теперь перебираем все позиции
			for(int k=0; k<marr.length;k++){
				// Each id is checked against every row, size comparisons per id.
				for(int j=0; j<size; j++){
					// Если позиция найдена
					if(marr[k].equals(model.getValueAt(j, 1))){
						model.setValueAt(new Boolean(true), j, 0);
					}
				}
			}
		}
		// Blocks here until a button or Escape hides the dialog; newval then holds the input or
		// Choose's result.
		this.setVisible(true);
		// Возвращаем новое значение
		return newval;
	}
	public String getstval(){
		return this.stval;
	}
	private void listfilter(String text,TableRowSorter<DefaultTableModel> sorter) {
        // If the pattern is invalid, the method returns before setting anything, so the previous
        // filter stays in effect.
        RowFilter<DefaultTableModel,Object> rowFilter=null;
        //Список условий
        List<RowFilter<DefaultTableModel,Object>>  andFilters= new ArrayList<RowFilter<DefaultTableModel,Object>>();
        // Приводим строку поиска к верхнему регистру
        String stfind=text.toUpperCase();
        try {
        	// Устанавливаем условие и поиск в 5 столбце таблицы - search
        	andFilters.add(RowFilter.regexFilter(stfind, 4, 4));
            //Соединим условия
            rowFilter = RowFilter.andFilter(andFilters);
        } catch (PatternSyntaxException e){
            return;
        }
        // Only the visible rows change; model rows and their ticks are untouched.
        sorter.setRowFilter(rowFilter);
    }
}
