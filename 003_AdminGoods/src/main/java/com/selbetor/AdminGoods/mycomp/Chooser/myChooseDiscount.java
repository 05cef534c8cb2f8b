/*
 * Shows a modal dialog that lists every discount not marked as fully deleted, each as a title
 * label beside a checkbox, and turns the ticked boxes into a value string. getVal reloads the
 * list, ticks boxes from the value it is given, and then calls setVisible(true), which blocks
 * until a button or Escape hides the dialog. It then returns newval, which the Choose handler may
 * have replaced in the meantime. "null" stands for all discounts and "ARRAY[id,...]" for a partial
 * choice. The matching display text is read afterwards through getstval.
 */
package com.selbetor.AdminGoods.mycomp.Chooser;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class myChooseDiscount extends JDialog implements KeyListener{
	private static final long serialVersionUID = 1L;
	
	private JPanel					plist=new JPanel();
	/**
	 * One checkbox per loaded discount, in query order, rebuilt by each getVal call; only indexes
	 * below size are used.
	 */
	private myJCheckBox[]			cb;
	private JScrollPane 			Scroll=new JScrollPane(plist);
	private JButton 				BChoose=new JButton("Выбрать");
	private JButton 				BCancel=new JButton("Закрыть");
	private JButton 				BAll=new JButton("Все");
	private JButton 				BNone=new JButton("Ни одного");
    
	private String					oldval="";  
	/**
	 * Starts each getVal call as the caller's value and is replaced only by the Choose handler, so
	 * Close or Escape returns the input unchanged.
	 */
	private String					newval="";
	/**
	 * Display text paired with newval; callers read it through getstval after getVal returns.
	 */
	private String					stval="";
	
	/**
	 * Number of rows loaded by the last getVal call; every loop over cb is bounded by it.
	 */
	int size=0;
	
	// Комплект для связи с БД
 	private ConnectDB				connlocal;
 	private ResultSet 				rs=null;
	
 	@Override
	public void keyPressed(KeyEvent e) {
		// Hiding the dialog ends the blocking setVisible(true) in getVal without touching newval,
		// the same as the Close button.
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
	// Конструктор окна выбора скидок
	public myChooseDiscount(ConnectDB connlocal){
		// A null owner with APPLICATION_MODAL makes setVisible(true) block the caller until the
		// dialog is hidden, which is what lets getVal return the user's choice.
		super(null, "Допустимые скидки",Dialog.ModalityType.APPLICATION_MODAL);
		this.connlocal=connlocal;
		
		Dimension dW=new Dimension(400,400);
		this.setLayout(null);
		this.setSize(dW);
		this.setLocationRelativeTo(null);
		this.addKeyListener(this);
		
		BChoose.setMargin(new Insets(1, 1, 1, 1));
		BCancel.setMargin(new Insets(1, 1, 1, 1));
		BNone.setMargin(new Insets(1, 1, 1, 1));
		BAll.setMargin(new Insets(1, 1, 1, 1));
		
		// The scroll pane spans columns 2 to 5 of the growing row 2. All and None sit on row 4 and
		// Choose and Close on row 6, each in a 100px column.
		FormLayout Flayout=new FormLayout("5px, 80px, 10px:grow(1),100px,100px,5px",
                "5px,fill:1px:grow(1),5px, 20px, 5px, 20px, 5px");
		this.setLayout(Flayout);

		// Вешаю кейлистенеры
		BChoose.addKeyListener(this);
		BCancel.addKeyListener(this);
		BNone.addKeyListener(this);
		BAll.addKeyListener(this);

		// Обработчик нажатия кнопки  - "Ни одного"
		BNone.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				if(size > 0){
					for(int k=0; k<size; k++){
						cb[k].setSelected(false);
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
						cb[k].setSelected(true);
					}
				}
			}
		});
		// Обработчик нажатия кнопки - Выбрать
		BChoose.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae){
				// The count of unticked boxes, count0, decides the outcome: zero means every box
				// is ticked.
				int count0=0;
				int count1=0;
				
				// Если записей в списке 0
				if(size == 0){
					// Значение null
					newval="null";
					// An empty list is treated like a full selection: "null" means no restriction
					// and is shown as all discounts.
					stval="Все скидки";
					// Выходим
					setVisible(false);
					return;
				}else{
					// Если записи в списке есть, проверяем чекбоксы
					for(int k=0; k<size; k++){
						// Считаем не выделенные
						if(cb[k].isSelected()==false){count0++;}
						// Считаем выделенные
						if(cb[k].isSelected()){count1++;}
					}
				}
				// Если все выделено то сохраняем "null"
				if(count0 == 0){
					// Значение null
					newval="null";
					stval="Все скидки";
					// Выходим
					setVisible(false);
					return;
				}
				
				// Если выделено хоть чтото то готовим массив
				String newmouth="";
				// For example, ticked ids 2 and 5 give newmouth "2,5", so newval becomes
				// "ARRAY[2,5]" and stval becomes "2,5".
				String newmouthst="";
				// Перебираем список чекбоксов
				for(int k=0; k<size; k++){
					// Проверяем на выделение
					if(cb[k].isSelected()){
						// Если значения уже есть - добавляем разделитель
						if(newmouth.length()>0){
							// A comma is added only after the first id, so the list has no leading
							// separator.
							newmouth+=",";
							newmouthst+=",";
						}
						newmouth+=String.valueOf(cb[k].getel());
						newmouthst+=String.valueOf(cb[k].getel());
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
		
		// Выкладываем элементы
		this.add(Scroll,new CellConstraints(2,2,4,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BChoose,new CellConstraints(4,6,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BCancel,new CellConstraints(5,6,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BAll,new CellConstraints(4,4,1,1, CellConstraints.FILL, CellConstraints.FILL));
		this.add(BNone,new CellConstraints(5,4,1,1, CellConstraints.FILL, CellConstraints.FILL));
	}
	// Выбор скидок происходит в этой процедуре
	public String getVal(String oldval, String stval){
		// Дополняем список скидок
		plist.removeAll();
		
		try {
			// Column 1 is the discount id and column 2 its title. Ordering by id fixes the
			// checkbox order.
			rs=connlocal.QueryAsk("SELECT id, title FROM sd_discount WHERE full_del=false ORDER BY id");
        		
			if (rs.next()){
				// The cursor jumps to the last row to read its number as the row count and is then
				// rewound for the loop. This needs a scrollable result set, or JDBC throws
				// SQLException.
				rs.last(); size = rs.getRow();
				rs.beforeFirst();
				
				cb=new myJCheckBox[size+1];
				// Two grid columns put each title label to the left of its checkbox.
				plist.setLayout(new GridLayout(size, 2));
				
				int k=0;
				while (rs.next()){
					plist.add(new JLabel(String.valueOf(rs.getString(2))));
					// The checkbox carries the discount id and has no text, since the label beside
					// it shows the title.
					cb[k]=new myJCheckBox(rs.getInt(1),"");
					plist.add(cb[k]);		
					k++;
				}
			}
		} catch (SQLException e) {
			// The error is only printed, and the dialog still opens with the current size and cb.
			e.printStackTrace();
    	}
		// Исходное значение запоминаем
		this.oldval=oldval;
		// Если не изменится то будет исходное
		this.newval=oldval;
		this.stval=stval;
		// Очищаем выделения
		for(int k=0; k<size; k++){
			// Everything starts unticked, so only the ids taken from oldval end up ticked.
			cb[k].setSelected(false);
		}
		
		// Если значение null
		if(oldval.equals("null")){
			// выделено все
			for(int k=0; k<size; k++){
				cb[k].setSelected(true);
			}
		}else{
			// Если Null нет
			String[] marr=oldval.replaceAll("[^0-9,]", "").split(",");
	        int[] k=new int[marr.length];
	        for (int i=0;i<marr.length;i++){
	        	try	{
	        		// A piece that does not parse is skipped, and its slot keeps the default 0.
	        		k[i]=Integer.parseInt(marr[i]);
	        	}catch(NumberFormatException nfe) {};
	        }
	        for (int i=0;i<k.length;i++){
	        	for(int j=0; j<size;j++){
					// Each parsed id is compared with every checkbox, and a match ticks it.
					if(k[i]==cb[j].getel()){
						cb[j].setSelected(true);
					}
				}
	        }
		}
		// Blocks here until the dialog is hidden. newval then holds either the input or the Choose
		// handler's result.
		this.setVisible(true);
		// Возвращаем новое значение
		return newval;
	}
	public String getstval(){
		// Only meaningful after getVal, where it is either the text passed in or the one set by
		// Choose.
		return this.stval;
	}
	// Класс - чекбоксы, в которых содержиться ID скидок
	class myJCheckBox extends JCheckBox{
		/**
		 * Id of the discount this checkbox stands for.
		 */
		private int el=0;
		
		private myJCheckBox(int id, String label){
			super(label);
			
			el=id;
		}
		private int getel(){
			return el;
		}
	}
}
