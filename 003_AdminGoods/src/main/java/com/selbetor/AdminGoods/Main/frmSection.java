/*
 * Shows a window listing sections from the database and lets the user create, edit and delete them
 * through modal confirmation dialogs. The constructor builds either a frame or a document-modal
 * dialog centred over the given parent, wires the three buttons and fills the table through
 * refresh, which also yields the largest id so forms can propose the next free number. Each
 * section is one of four kinds; the three special kinds store their parameter as a marker such as
 * (discount[...]), (checkpart[...]) or (block[...]) appended to the description, and gettyp
 * recovers the kind from that text to pick the matching form. Every change is a SELECT on a stored
 * function through conn, whose warning text, when not empty, replaces the success message.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Builds its own window rather than extending one; it listens for keys only so Escape can close
 * that window.
 */
public class frmSection implements KeyListener{
	

	/**
	 * Column 3 receives the description cut before its first '(' and column 4 the full
	 * description, which stays hidden and is what gettyp and the edit forms parse.
	 */
	String[] columnNames  	= {"Ном.","Секция","Ставка","Описание","Свойство"};
	Object[][] data 		= new Object[0][];
	/**
	 * Cells are never editable, so the table is read-only and every change goes through the
	 * dialogs; the model starts with zero rows and refresh fills it.
	 */
	private DefaultTableModel model = new DefaultTableModel(data, columnNames) {			
		private static final long serialVersionUID = 1L;
		    @Override
		    public boolean isCellEditable(int row, int column) {
		         return false;
		    }
		};
	private JTable jTable 		  = new JTable(model);
	private TableColumn column	  = null; 
	private JScrollPane JScroll;	
	private JButton jBDel         = new JButton();
	private JButton jBNew         = new JButton(); 
	private JButton jBEdit        = new JButton();
	/**
	 * The four choices map in order to kinds 0 to 3 in the create handler.
	 */
	private JRadioButton rb1      = new JRadioButton("Секция для отчета"); 
	private JRadioButton rb2      = new JRadioButton("Секция скидки");
	private JRadioButton rb3      = new JRadioButton("Секция проверки цен по партиям");
	private JRadioButton rb4      = new JRadioButton("Секция блокировки продажи по времени");
	/**
	 * Holds the four radio buttons, one per row, and is shown as the message of the first create
	 * dialog.
	 */
	private JPanel jPInsert0      = new JPanel(new GridLayout(4,1));
	private JPanel jPAll0         = new JPanel(new BorderLayout());
	private JLabel jText0         = new JLabel(" ");
	private ButtonGroup bG        = new ButtonGroup();  
	/**
	 * Form for kind 0, a plain section: number, section name, rate and description, shown through
	 * jPAll. These fields live as long as the window, so handlers reset or refill them before each
	 * dialog.
	 */
	private myJTextField jTFIndex = new myJTextField(9, 1, true);
	private myJTextField jTFSection  = new myJTextField(16,0, true);
	private myJTextField jTFCount = new myJTextField(5, 2, true);
	private myJTextField jTFDesc  = new myJTextField(1024,  0, true);
	private JLabel jLIndex        = new JLabel("Номер *"); 
	private JLabel jLSection      = new JLabel("Секция *"); 
	private JLabel jLName         = new JLabel("Ставка *"); 
	private JLabel jLIDesc        = new JLabel("Описание"); 
	private JPanel jPInsert       = new JPanel(new GridLayout(4,2));
	private JPanel jPAll          = new JPanel(new BorderLayout());
	private JLabel jText          = new JLabel(" ");
	/**
	 * Form for kind 1: number, discount value, station list and description; the section name is
	 * not typed but built from the number.
	 */
	private myJTextField f1jTFIndex = new myJTextField(9, 1, true);
	private myJTextField f1jTFCount = new myJTextField(5, 2, true);
	private myJTextField f1jTFAZS   = new myJTextField(1024, 5, true);
	private myJTextField f1jTFDesc  = new myJTextField(1024, 0, true);
	private JLabel f1jLIndex        = new JLabel("Номер *"); 
	private JLabel f1jLName         = new JLabel("Скидка *"); 
	private JLabel f1jAZS           = new JLabel("Список АЗС"); 
	private JLabel f1jLIDesc        = new JLabel("Описание"); 
	private JPanel f1jPInsert       = new JPanel(new GridLayout(4,2));
	private JPanel f1jPAll          = new JPanel(new BorderLayout());
	private JLabel f1jText          = new JLabel(" ");
	/**
	 * Form for kind 2: number, batch quantity and description; the quantity is stored inside the
	 * checkpart marker and the rate is sent as 0.
	 */
	private myJTextField f2TFIndex = new myJTextField(9, 1, true);
	private myJTextField f2TFCount = new myJTextField(5, 2, true);
	private myJTextField f2TFDesc  = new myJTextField(1024, 0, true);
	private JLabel f2jLIndex        = new JLabel("Номер *"); 
	private JLabel f2jLName         = new JLabel("Кол-во в партии *"); 
	private JLabel f2jLIDesc        = new JLabel("Описание"); 
	private JPanel f2jPInsert       = new JPanel(new GridLayout(3,2));
	private JPanel f2jPAll          = new JPanel(new BorderLayout());
	private JLabel f2jText          = new JLabel(" ");
	/**
	 * Form for kind 3: number, the time/day text and description; that text is stored inside the
	 * block marker as typed, apart from quote doubling.
	 */
	private myJTextField f3TFIndex = new myJTextField(9, 1, true);
	private myJTextField f3TFCount = new myJTextField(128, 0, true);
	private myJTextField f3TFDesc  = new myJTextField(1024, 0, true); 
	private JLabel f3jLIndex       = new JLabel("Номер *"); 
	private JLabel f3jLName        = new JLabel("Время/день"); 
	private JLabel f3jLIDesc       = new JLabel("Описание"); 
	private JPanel f3jPInsert      = new JPanel(new GridLayout(3,2));
	private JPanel f3jPAll         = new JPanel(new BorderLayout());
	private JLabel f3jText         = new JLabel(" ");


	/**
	 * Connection and log are taken from the frmLogo passed to the constructor, so this window
	 * shares them with it.
	 */
	public ConnectDB conn;
	/**
	 * Holds the latest query result; refresh replaces it on every reload.
	 */
	private ResultSet rs = null; 
	public LogWriter log;
	private JFrame frm;
	private JDialog dlg;
	/**
	 * Points at whichever of frm or dlg the constructor built, so the rest of the code handles
	 * both the same way.
	 */
	private Window ww;
	


	
	public void keyPressed(KeyEvent k) {
		// Only reaches here from components this listener is registered on: the window, the three
		// buttons and the table.
		if ( k.getKeyCode()==KeyEvent.VK_ESCAPE) ww.dispose();		
	}
	public void keyReleased(KeyEvent k) {}
	public void keyTyped(KeyEvent k) {}

 

	public frmSection (frmLogo app, JFrame frm_Mail, boolean aFrame)
	{
		// True gives an independent frame; otherwise a dialog that blocks input to frm_Mail's
		// document while it is open.
		if (aFrame) {
			frm = new JFrame("Справочник секций");
			frm.setResizable(false);
			ww = frm;

		} else	{
			dlg = new JDialog(frm_Mail ,"Справочник секций", Dialog.ModalityType.DOCUMENT_MODAL); 
			dlg.setResizable(false);
			ww = dlg;

		}
		Dimension screenSize = new Dimension(550, 450);
		this.conn = app.conn;
		this.log  = app.log;
		// Null layout: the buttons and scroll pane are placed by setBounds below.
		ww.setLayout(null);
		ww.setSize(screenSize);
		// Centres the 550x450 window over frm_Mail; e.g. a parent at x=100 with width 1000 gives x
		// = 100 + 500 - 275 = 325, and y is worked out the same way.
		ww.setLocation(frm_Mail.getX()+(frm_Mail.getWidth()/2)-((int)screenSize.getWidth()/2) ,
				frm_Mail.getY()+(frm_Mail.getHeight()/2)-((int)screenSize.getHeight()/2));

		jPInsert.setSize(350, 150);
		ww.addKeyListener(this);
		jBDel.setText("Удалить");
		jBDel.setBounds(new Rectangle(210, 360, 100, 25));
		jBDel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) { 
				// getSelectedRow is -1 when nothing is selected.
				if (jTable.getSelectedRow()<0){ 
							JOptionPane.showMessageDialog(null, "Не выбрана секция из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE); 
				}else {
					if ( JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить карточку с секцией '"+model.getValueAt(jTable.getSelectedRow(),1)+"' ?", "Подтверждение", JOptionPane.YES_NO_OPTION )==JOptionPane.YES_OPTION )
						{
							  try {
								  // Passes the id from column 0 of the selected row; the trailing
								  // '0' argument is the same in every call to the section
								  // functions here.
								  conn.ExecAsk("SELECT * FROM gf_do_section_del("+ model.getValueAt(jTable.getSelectedRow(),0)+",'0')");
								  // An empty warning means the function reported nothing, so the
								  // default success text is shown; otherwise the server's text is
								  // shown in its place.
								  String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно удалена.";
									JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
								} catch (SQLException e) { JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeOp(e.getMessage()); }
							   
							// Runs whether or not the delete failed, reloading the table and
							// proposing max id + 1 as the next number.
							jTFIndex.setText(String.valueOf(refresh()+1));
						}
				}
			}
		});
		jBDel.addKeyListener(this);
		// When app.Type is not 0 the delete button is hidden entirely; the enabling further down
		// is a separate check.
		if(app.Type!=0) 
		{
			jBDel.setVisible(false);
		}
		jBNew.setText("Создать");
		jBNew.setBounds(new Rectangle(10, 360, 100, 25));
		jBNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				int typ = 0;
				// Resets the choice to the report kind each time, since the radio buttons keep
				// their state between dialogs.
				rb1.setSelected(true);
				// OK_OPTION and YES_OPTION have the same value, so answering Yes passes this test.
				if (JOptionPane.showConfirmDialog(null, jPAll0, "Создание карточки секции", JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION){
					// bG allows only one selection and rb1 was just set, so exactly one of these
					// checks sets typ.
					if(rb1.isSelected()) typ=0;
					if(rb2.isSelected()) typ=1;
					if(rb3.isSelected()) typ=2;
					if(rb4.isSelected()) typ=3;
					if (typ==0){
						// Proposes the next number from the freshly reloaded table, e.g. ids 1, 2
						// and 7 give 8, and clears the other fields.
						jTFIndex.setText(String.valueOf(refresh()+1));
						jTFSection.setText("");
						jTFCount.setText("");
						jTFDesc.setText("");
						jText.setText("Создать новую карточку?");
						// Re-shows the form until a save succeeds and breaks out, or the user
						// answers No or closes it; after a validation error or SQLException the
						// loop goes round again with the typed values kept.
						while (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
							{
								// Checks run in the order rate, number, section, so only the first
								// missing field is reported per attempt.
								if ((jTFCount.getText().length()==0))
									JOptionPane.showMessageDialog(null, "Не введен налог.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
								else { if (jTFIndex.getText().length()==0) 
									JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								else { if (jTFSection.getText().length()==0)
									JOptionPane.showMessageDialog(null, "Не введена секция.", "Ошибка", JOptionPane.ERROR_MESSAGE); 
								else {	try {
									// Calls gf_do_section_add(number, name, rate, description,
									// '0'); single quotes in text are doubled so they stay inside
									// the SQL string literals, and numId throws SQLException for a
									// non-numeric number, which lands in the catch below.
									conn.ExecAsk("SELECT * FROM gf_do_section_add(" +
											numId(jTFIndex.getText())+ ",'" +
											jTFSection.getText().replace("'", "''")+ "','" + 
											func.StrToNumStr(jTFCount.getText())+ "','" +
											jTFDesc.getText().replace("'", "''")+ "','0')");
									String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно создана.";
									JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
									// Reloads so the table shows the new card and the proposed
									// number moves on.
									jTFIndex.setText(String.valueOf(refresh()+1));
									break;
									}
								catch (SQLException e) { JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeOp(e.getMessage()); jTFIndex.setText(String.valueOf(refresh()+1)); }
								}
								}
								}
							}
						}
							
						
						if (typ==1){
							f1jTFIndex.setText(String.valueOf(refresh()+1));
							f1jTFAZS.setText("");
							f1jTFCount.setText("");
							f1jTFDesc.setText("");
							f1jText.setText("Создать новую карточку?");
							while (JOptionPane.showConfirmDialog(null, f1jPAll, "Создание карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
								{
									// There is no name check here because the name is derived from
									// the number.
									if ((f1jTFCount.getText().length()==0))
										JOptionPane.showMessageDialog(null, "Не введена скидка.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
									else { if (f1jTFIndex.getText().length()==0) 
										JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
									else {	
										try {
											// The name is built as Скидка plus the number and the
											// station list is wrapped into the description; e.g.
											// number 12, description Promo and list 3,5 give name
											// 'Скидка 12' and description 'Promo(discount[3,5])'.
											conn.ExecAsk("SELECT * FROM gf_do_section_add(" +
													numId(f1jTFIndex.getText())+ ", 'Скидка " +
													numId(f1jTFIndex.getText())+ "', '" + 
													func.StrToNumStr(f1jTFCount.getText())+ "', '" +
													f1jTFDesc.getText().replace("'", "''")+ "(discount[" + 
													f1jTFAZS.getText().replace("'", "''")+ "])','0')");
											String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно создана.";
											JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE);
											jTFIndex.setText(String.valueOf(refresh()+1));
											break;
										}
									catch (SQLException e) { JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeOp(e.getMessage()); jTFIndex.setText(String.valueOf(refresh()+1)); }
									}
								}
							}
						}
						if (typ==2){
							f2TFIndex.setText(String.valueOf(refresh()+1));
							f2TFCount.setText("");
							f2TFDesc.setText("");
							f2jText.setText("Создать новую карточку?");
							while (JOptionPane.showConfirmDialog(null, f2jPAll, "Создание карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
								{
									if ((f2TFCount.getText().length()==0))
										JOptionPane.showMessageDialog(null, "Не введено кол-во в партии.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
									else { if (f2TFIndex.getText().length()==0) 
										JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
									else {	
										try {
											// The rate is fixed at '0' and the quantity, after
											// func.StrToNumStr, goes into the marker, so
											// description Fuel becomes 'Fuel(checkpart[q])' with q
											// the converted quantity, under the name Партия plus
											// the number.
											conn.ExecAsk("SELECT * FROM gf_do_section_add(" +
													numId(f2TFIndex.getText())+ ", 'Партия " +
													numId(f2TFIndex.getText())+ "', '0', '" + 
													f2TFDesc.getText().replace("'", "''")+ "(checkpart[" +
													func.StrToNumStr(f2TFCount.getText())+ "])','0');");
											String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно создана.";
											JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
											jTFIndex.setText(String.valueOf(refresh()+1));
											break;
										}
									catch (SQLException e) { JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeOp(e.getMessage()); jTFIndex.setText(String.valueOf(refresh()+1)); }
									}
								}
							}
						}
						if (typ==3){
							f3TFIndex.setText(String.valueOf(refresh()+1));
							f3TFCount.setText("");
							f3TFDesc.setText("");
 							f3jText.setText("Создать новую карточку?");
							while (JOptionPane.showConfirmDialog(null, f3jPAll, "Создание карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
								{
									if ((f3TFCount.getText().length()==0))
										JOptionPane.showMessageDialog(null, "Не введен срок.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
									else { if (f3TFIndex.getText().length()==0) 
										JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
									else {	
										try {
											// Like the batch kind, but the time/day text is not
											// passed through func.StrToNumStr, so it is stored as
											// typed inside block[...].
											conn.ExecAsk("SELECT * FROM gf_do_section_add(" +
													numId(f3TFIndex.getText())+ ", 'Блокировка " +
													numId(f3TFIndex.getText())+ "', '0', '" +
													f3TFDesc.getText().replace("'", "''")+ "(block[" +
													f3TFCount.getText().replace("'", "''")+ "])','0');");
											String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно создана.";
											JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
											jTFIndex.setText(String.valueOf(refresh()+1));
											break;
										}
									catch (SQLException e) { JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE); log.writeOp(e.getMessage()); jTFIndex.setText(String.valueOf(refresh()+1)); }
									}
								}
							}
						}						
					}
				}
		});
		jBNew.addKeyListener(this);
		jBEdit.setText("Изменить");
		jBEdit.setBounds(new Rectangle(110, 360, 100, 25));
		jBEdit.setMargin(new Insets(1, 1, 1, 1));
		jBEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				if (jTable.getSelectedRow()<0){
					JOptionPane.showMessageDialog(null, "Не выбрана секция из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE); 
				}else {
					// The kind comes from the hidden full description in column 4, so the form
					// opened matches how the card was saved.
					int typ = gettyp(model.getValueAt(jTable.getSelectedRow(),4).toString());
					if (typ==0){
						jTFIndex.setText(model.getValueAt(jTable.getSelectedRow(),0).toString());
						jTFSection.setText(model.getValueAt(jTable.getSelectedRow(),1).toString());
						jTFCount.setText(model.getValueAt(jTable.getSelectedRow(),2).toString());
						// Kind 0 loads the whole description from column 4, so any text in
						// parentheses is kept for editing.
						jTFDesc.setText(model.getValueAt(jTable.getSelectedRow(),4).toString());
						jText.setText("Сохранить изменения?");
						
						// Same retry loop as creation, but a failed save here does not reload the
						// table.
						while (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
							{
								if ((jTFCount.getText().length()==0))
									JOptionPane.showMessageDialog(null, "Не введен налог.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
								else { if (jTFIndex.getText().length()==0) 
									JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								else { if (jTFSection.getText().length()==0)
									JOptionPane.showMessageDialog(null, "Не введена секция.", "Ошибка", JOptionPane.ERROR_MESSAGE); 
								else {
									try {
									// Passes the current id from column 0 first and the possibly
									// new number second, so the number itself can be changed.
									conn.ExecAsk("SELECT * FROM gf_do_section_change("+
											model.getValueAt(jTable.getSelectedRow(),0)+","+ 
											numId(jTFIndex.getText())+", '" +
											jTFSection.getText().replace("'", "''")+ "', '" +
											func.StrToNumStr(jTFCount.getText())+ "', '"+
											jTFDesc.getText().replace("'", "''")+ "','0');");
									String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно изменена.";
									JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
									jTFIndex.setText(String.valueOf(refresh()+1));
									break;
									
								    
									}
									 catch (SQLException e) {
										JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);  log.writeOp(e.getMessage());  }
								}
								}
								}
							}
						}
					if (typ==1){
						f1jTFIndex.setText(model.getValueAt(jTable.getSelectedRow(),0).toString());
						// the station list is stored between the square brackets of the description
						f1jTFAZS.setText(model.getValueAt(jTable.getSelectedRow(),4).toString().substring(
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("[")+1 
							  , 
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("]")
							));
						f1jTFCount.setText(model.getValueAt(jTable.getSelectedRow(),2).toString());
						// The description is the text before the first '(', e.g.
						// 'Promo(discount[3,5])' gives 'Promo' here and '3,5' as the station list
						// above.
						f1jTFDesc.setText(model.getValueAt(jTable.getSelectedRow(),4).toString().substring(
								0
							  , 
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("(")
							));
						f1jText.setText("Сохранить изменения?");
						
						while (JOptionPane.showConfirmDialog(null, f1jPAll, "Изменение карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
							{
								if ((f1jTFCount.getText().length()==0))
									JOptionPane.showMessageDialog(null, "Не введена скидка.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
								else { if (f1jTFIndex.getText().length()==0) 
									JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								else {
									try {
										// Rebuilds name and marker from the edited fields, so
										// changing the number also renames the card to Скидка plus
										// the new number.
										conn.ExecAsk("SELECT * FROM gf_do_section_change("+
												model.getValueAt(jTable.getSelectedRow(),0)+","+
												numId(f1jTFIndex.getText())+", 'Скидка " +
												numId(f1jTFIndex.getText())+ "', '" +
												func.StrToNumStr(f1jTFCount.getText())+ "', '" +
												f1jTFDesc.getText().replace("'", "''")+ "(discount["+ 
												f1jTFAZS.getText().replace("'", "''")+ 
												"])','0');");
										String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно изменена.";
										JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
										jTFIndex.setText(String.valueOf(refresh()+1));
										break;
										}
									 catch (SQLException e) {
										JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);  log.writeOp(e.getMessage());  }
								}
								}
							}
						}
					if (typ==2){
						f2TFIndex.setText(model.getValueAt(jTable.getSelectedRow(),0).toString());
						// Takes the batch quantity from between the brackets, e.g.
						// 'Fuel(checkpart[50])' gives 50 here and 'Fuel' as the description below.
						f2TFCount.setText(model.getValueAt(jTable.getSelectedRow(),4).toString().substring(
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("[")+1 
							  , 
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("]")
							));
						f2TFDesc.setText(model.getValueAt(jTable.getSelectedRow(),4).toString().substring(
								0
							  , 
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("(")
							));

						f2jText.setText("Сохранить изменения?");
						
						while (JOptionPane.showConfirmDialog(null, f2jPAll, "Изменение карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
							{
								if ((f2TFCount.getText().length()==0))
									JOptionPane.showMessageDialog(null, "Не введено кол-во в партии.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
								else { if (f2TFIndex.getText().length()==0) 
									JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								else {
									try {
									conn.ExecAsk("SELECT * FROM gf_do_section_change("+
											model.getValueAt(jTable.getSelectedRow(),0)+","+
										    numId(f2TFIndex.getText())+ ", 'Партия " +
										    numId(f2TFIndex.getText())+ "', '0', '" +
										    f2TFDesc.getText().replace("'", "''")+ "(checkpart[" + 
										    func.StrToNumStr(f2TFCount.getText())+ 
										    "])','0');");
									String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно изменена.";
									JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
									jTFIndex.setText(String.valueOf(refresh()+1));
									break;
									
									}   catch (SQLException e) {
										JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);  log.writeOp(e.getMessage());  }
								}
								}
							}
					}
					if (typ==3){
						f3TFIndex.setText(model.getValueAt(jTable.getSelectedRow(),0).toString());
						// Takes the time/day text from between the brackets in the same way as the
						// batch kind.
						f3TFCount.setText(model.getValueAt(jTable.getSelectedRow(),4).toString().substring(
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("[")+1 
							  , 
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("]")
							));
						f3TFDesc.setText(model.getValueAt(jTable.getSelectedRow(),4).toString().substring(
								0
							  , 
								model.getValueAt(jTable.getSelectedRow(),4).toString().indexOf("(")
							));
						f3jText.setText("Сохранить изменения?");
						while (JOptionPane.showConfirmDialog(null, f3jPAll, "Изменение карточки секции",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
							{
								if ((f3TFCount.getText().length()==0))
									JOptionPane.showMessageDialog(null, "Не введен срок.", "Ошибка", JOptionPane.ERROR_MESSAGE);    
								else { if (f3TFIndex.getText().length()==0) 
									JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								else {
									try {
									conn.ExecAsk("SELECT * FROM gf_do_section_change("+
											model.getValueAt(jTable.getSelectedRow(),0)+","+
											numId(f3TFIndex.getText())+", 'Блокировка " +
										    numId(f3TFIndex.getText())+ "', '0', '" +
										    f3TFDesc.getText().replace("'", "''")+ "(block[" +
										    f3TFCount.getText().replace("'", "''")+ "])','0');");
									String sq = conn.getWarninig(); if (sq.length()==0) sq = "Карточка успешно изменена.";
									JOptionPane.showMessageDialog(null, sq ,"", JOptionPane.PLAIN_MESSAGE); 
									jTFIndex.setText(String.valueOf(refresh()+1));
									break;
									}   catch (SQLException e) {
										JOptionPane.showMessageDialog(null, e.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);  log.writeOp(e.getMessage());  }
								}  
								}
							}
					}
					}
			}
		});
		jBEdit.addKeyListener(this);
		jTable.addKeyListener(this);
        // Preferred widths for the visible columns; column 3 gets the most room for the shortened
        // description.
        column = jTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(50);
        column = jTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(50);
        column = jTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(50);
        column = jTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(220);
        // the full description column is kept hidden
        column = jTable.getColumnModel().getColumn(4);
        // Zero max, min and preferred width keep the column in the model for gettyp and the edit
        // forms while it shows nothing.
        column.setMaxWidth(0);
        column.setMinWidth(0);	
        column.setPreferredWidth(0);
		
		// GridLayout(4,2) fills row by row, so each label is followed by its field.
		jPInsert.add(jLIndex);
		jPInsert.add(jTFIndex);
		jPInsert.add(jLSection);
		jPInsert.add(jTFSection);
		jPInsert.add(jLName);
		jPInsert.add(jTFCount);
		jPInsert.add(jLIDesc);
		jPInsert.add(jTFDesc);

		// Height 24 reserves a status line under the fields; the south slot of BorderLayout
		// stretches it to full width.
		jText.setPreferredSize(new Dimension(0, 24));
		jText.setHorizontalAlignment(JLabel.CENTER);
		jText.setVerticalAlignment(JLabel.CENTER);
		jPAll.add(jText, BorderLayout.SOUTH);
		jPAll.add(jPInsert, BorderLayout.CENTER);
		
		f1jPInsert.add(f1jLIndex);
		f1jPInsert.add(f1jTFIndex);
		f1jPInsert.add(f1jLName);
		f1jPInsert.add(f1jTFCount);
		f1jPInsert.add(f1jLIDesc);
		f1jPInsert.add(f1jTFDesc);
		// The station list is added last, below the description.
		f1jPInsert.add(f1jAZS);
		f1jPInsert.add(f1jTFAZS);
		
		f1jText.setPreferredSize(new Dimension(0, 24));
		f1jText.setHorizontalAlignment(JLabel.CENTER);
		f1jText.setVerticalAlignment(JLabel.CENTER);
		f1jPAll.add(f1jText, BorderLayout.SOUTH);
		f1jPAll.add(f1jPInsert, BorderLayout.CENTER);
		
		f2jPInsert.add(f2jLIndex);
		f2jPInsert.add(f2TFIndex);
		f2jPInsert.add(f2jLName);
		f2jPInsert.add(f2TFCount);
		f2jPInsert.add(f2jLIDesc);
		f2jPInsert.add(f2TFDesc);
		
		f2jText.setPreferredSize(new Dimension(0, 24));
		f2jText.setHorizontalAlignment(JLabel.CENTER);
		f2jText.setVerticalAlignment(JLabel.CENTER);
		f2jPAll.add(f2jText, BorderLayout.SOUTH);
		f2jPAll.add(f2jPInsert, BorderLayout.CENTER);
		
		f3jPInsert.add(f3jLIndex);
		f3jPInsert.add(f3TFIndex);
		f3jPInsert.add(f3jLName);
		f3jPInsert.add(f3TFCount);
		f3jPInsert.add(f3jLIDesc);
		f3jPInsert.add(f3TFDesc);
	
		f3jText.setPreferredSize(new Dimension(0, 24));
		f3jText.setHorizontalAlignment(JLabel.CENTER);
		f3jText.setVerticalAlignment(JLabel.CENTER);
		f3jPAll.add(f3jText, BorderLayout.SOUTH);
		f3jPAll.add(f3jPInsert, BorderLayout.CENTER);
		
		jPInsert0.add(rb1);
		jPInsert0.add(rb2);
		jPInsert0.add(rb3);
		jPInsert0.add(rb4);
		
		jText0.setPreferredSize(new Dimension(0, 24));
		jText0.setHorizontalAlignment(JLabel.CENTER);
		jText0.setVerticalAlignment(JLabel.CENTER);
		jPAll0.add(jText0, BorderLayout.SOUTH);
		jPAll0.add(jPInsert0, BorderLayout.CENTER);
		
		// Grouping makes the four choices exclusive, so one kind is always selected.
		bG.add(rb1);
		bG.add(rb2);
		bG.add(rb3);
		bG.add(rb4);
		jTable.setRowSelectionAllowed(true);
		// Single selection keeps getSelectedRow pointing at the one card that edit and delete act
		// on.
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ww.add(jBEdit,null);
		ww.add(jBNew,null);
		ww.add(jBDel,null);
		// First load of the table; the returned max id seeds the number in the plain form.
		jTFIndex.setText(String.valueOf(refresh()+1));
		JScroll = new JScrollPane(jTable);
		JScroll.setBounds(new Rectangle(10, 10, 525, 340));
		ww.add( JScroll,null);

		// The same configuration flag enables or disables all three buttons; the table stays
		// viewable either way.
		jBNew.setEnabled(app.localConf.bMakeChange[4]);
		jBEdit.setEnabled(app.localConf.bMakeChange[4]);
		jBDel.setEnabled(app.localConf.bMakeChange[4]);
		// In the dialog case, being modal, this call blocks until the window closes; a frame
		// returns at once.
		ww.setVisible(true);
	}
	// reloads the table and returns the largest section id
	private int refresh(){
		// Stays 0 when no rows come back, so callers propose 1 as the first number.
		int maxId = 0; 
		// Rows are then removed from the front one at a time until the model is empty.
		jTable.clearSelection();
		while (model.getRowCount()>0) model.removeRow(0);
		
		try {
			// The fourth column is computed in SQL: the description up to just before its first
			// '(', or the whole text when it has none; e.g. 'Promo(discount[3,5])' gives 'Promo'.
			// Rows come sorted by id.
			rs = conn.QueryAsk("SELECT id_o, section_o, rate_o, CASE WHEN strpos(description_o,'(')<=0 THEN description_o ELSE left(description_o,strpos(description_o,'(')-1) END, description_o FROM gf_get_section_list() ORDER BY id_o");
			while (rs.next()) 	{	
					model.addRow(new Object[] {rs.getString(1), rs.getString(2),rs.getString(3),rs.getString(4), rs.getString(5)});
				// Column 1 is read both as text for display and as int for the max; on
				// SQLException the rows loaded so far stay and the max seen so far is returned.
				if (maxId<rs.getInt(1)) maxId = rs.getInt(1);
			}
        	} catch (SQLException e) {  log.writeErr(e.getMessage());  }
		// Fires a change event on the model so the table redraws after the bulk reload.
		model.newRowsAdded(new TableModelEvent(model));
        return maxId; 
		
	}
	
	// normalises a section number entered in a text field
	private static String numId(String text) throws SQLException {
		try {
			// Parses and prints back, so ' 007 ' becomes '7'; empty or non-numeric text, or a
			// value beyond the long range, throws.
			return String.valueOf(Long.parseLong(text.trim()));
		} catch (NumberFormatException e) {
			// Rethrown as SQLException so the save handlers' catch shows the message and keeps the
			// form open.
			throw new SQLException(e.getMessage());
		}
	}

	// the section kind is encoded as a marker suffix in the description
	private int gettyp (String inSection)
	{
		// Only checks that the opening marker and '])' each occur somewhere, testing discount,
		// then checkpart, then block; e.g. 'Fuel(checkpart[50])' gives 2, and text with no marker
		// gives 0.
		if (inSection.indexOf("(discount[")>-1 && inSection.indexOf("])")>-1) return 1;
		else if (inSection.indexOf("(checkpart[")>-1 && inSection.indexOf("])")>-1) return 2;
			else if (inSection.indexOf("(block[")>-1 && inSection.indexOf("])")>-1) return 3;
				else return 0;
	}
	
}
