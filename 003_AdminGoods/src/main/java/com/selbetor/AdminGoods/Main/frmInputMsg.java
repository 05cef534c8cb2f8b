/*
 * Shows a frame or a document-modal dialog with three tabs of shop messages read from the
 * database: new unmarked ones, recent marked ones, and old ones from a separate table. Selecting a
 * tab runs setVis and then the matching refresh method, which empties that tab's model and refills
 * it from one query. The Execute and Delete buttons are enabled only on the first tab and always
 * act on the selected row of the first table, passing its two hidden ids to server functions and
 * then reloading that tab. The connection, log and desk number come from the frmLogo passed in,
 * and the rs field is shared by every query that fills a table.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultEditorKit;

//------------------------------------------------------------------------------
public class frmInputMsg implements KeyListener
{
	/**
	 * Headers for the first tab. Columns 0 and 1 hold the two ids the button handlers send to the
	 * server; iLenColumn gives them zero width, so the user never sees them.
	 */
	String[] columnNames = {
							"Идент.",		// 0
							"Идент2.",		// 1
							"Магазин",		// 2
							"Описание",		// 3
							"Дата",		// 4
							};
	/**
	 * Second-tab headers add a status column at index 4. refresh2 fills it from the done flag,
	 * which pushes the date to index 5.
	 */
	String[] columnNames2 = {
							"Идент.",		// 0
							"Идент2.",		// 1
							"Магазин",		// 2
							"Описание",		// 3
							"Статус",		// 4
							"Дата",		// 5
							};
	
	/**
	 * Same layout as the second tab, filled by refresh3 from the old-messages table.
	 */
	String[] columnNames3 = {
			"Идент.",		// 0
			"Идент2.",		// 1
			"Магазин",		// 2
			"Описание",		// 3
			"Статус",		// 4
			"Дата",		// 5
			};
	
	/**
	 * All three start with zero rows, so each model begins empty and gets rows only from its
	 * refresh method.
	 */
	Object[][] data	=	// данные таблицы	(строки,столбцы) - можно не указывать
						{
						};
	Object[][] data2 =	// данные таблицы2 (строки, столбцы)
						{
						};
	
	Object[][] data3 = // данные таблицы3 (строки, столбцы)
									{
									};
	
	/**
	 * Holds the three scroll panes in order new, recent, old. Its selected index picks both the
	 * button state and which refresh method runs.
	 */
	private JTabbedPane jTabbedPane1 = new JTabbedPane();
	
	/**
	 * Row arrays built in refresh1 must follow this column order, because the handlers read
	 * columns 0, 1 and 3 by position. No row sorter is set, so the table's selected row index is
	 * also the model row index.
	 */
	private DefaultTableModel
    						model = new DefaultTableModel(data, columnNames) {
															private static final long serialVersionUID = 1L;

															@Override public boolean isCellEditable(int rowIndex, int vColIndex) {
																																	return false;
															}}	;				// модель таблицы1 - запрещается редактировать ячейки
    /**
     * Its selected row is the only input to both the Execute and the Delete handler.
     */
    private JTable			jTable	= new JTable(model);					// передача модели таблице1
    private JScrollPane     JScroll;
    /**
     * Second-tab model. Rows come only from refresh2, and no button acts on it.
     */
    private DefaultTableModel
    						model2 = new DefaultTableModel(data2, columnNames2) {
																				private static final long serialVersionUID = 1L;
	
																				@Override public boolean isCellEditable(int rowIndex, int vColIndex) {
																																						return false;
																				}}	;	// модель таблицы - запрещается редактировать ячейки
    /**
     * View for the second tab; render2 highlights its selected row.
     */
    private JTable			jTable2	= new JTable(model2);				// передача модели таблице2
    private JScrollPane     JScroll2;
    /**
     * Third-tab model, filled only by refresh3.
     */
    private DefaultTableModel
    						model3 = new DefaultTableModel(data3, columnNames3) {
    																				private static final long serialVersionUID = 1L;
							    	
																					@Override public boolean isCellEditable(int rowIndex, int vColIndex) {
																																							return false;
																					}}	;	// модель таблицы - запрещается редактировать ячейки
    /**
     * View for the third tab; render3 highlights its selected row.
     */
    private JTable			jTable3	= new JTable(model3);				// передача модели таблице3
    private JScrollPane     JScroll3;
    
	/**
	 * Scratch reference overwritten on every vHideColumn call; it holds no state between calls.
	 */
	private TableColumn     column = null; 
	private JButton			jBDel = new JButton("Удалить");
	/**
	 * Labelled "Execute": runs the selected message's stored query and marks the message done.
	 */
	private JButton			jBNew = new JButton("Выполнить");
	/**
	 * Taken from flogo in the constructor and used for every query and function call here.
	 */
	public	ConnectDB					conn;
	/**
	 * Shared by the three refresh methods and by the Execute handler, so each new query replaces
	 * the previous result set.
	 */
	private ResultSet		rs = null;
	/**
	 * Holds the rows returned by the query text stored in a message, read only inside the Execute
	 * handler.
	 */
	private ResultSet		rs2 = null;
	public	LogWriter					log;
	/**
	 * Loop counter for the constructor's column loops. vHideColumn's parameter of the same name
	 * shadows it.
	 */
	public int				i;
	/**
	 * Width per column index, where 0 means hidden. The first table reads indices 0–4 and the
	 * others read 0–5. For example, index 3 gives a preferred width of 220 with a minimum of 15,
	 * while index 0 fixes every width at 0.
	 */
	int[]					iLenColumn =				// допустимые размеры колонок
									{
										0, 0, 50, 220, 50, 50	
									};
	
	/**
	 * These three fields are reused in turn to rebind Tab on each of the three tables.
	 */
	private InputMap im;
	private KeyStroke key;
	private Action tabAction; 
	/**
	 * Copied from flogo.iDeskNum. It replaces %DESK% in a message's query and is the first
	 * argument of the caption-save call.
	 */
	private int DeskNum;
	
	/**
	 * Read-only wrapping area reused to show a row's full description in a message box. A non-left
	 * click on it opens the copy popup.
	 */
	private JTextArea ta = new JTextArea(4, 40);
	private JPopupMenu jpopup = new JPopupMenu();
	/**
	 * DefaultEditorKit.CopyAction copies the selection of the focused text component, here the
	 * area's selected text.
	 */
	private JMenuItem jn = new JMenuItem (new DefaultEditorKit.CopyAction());
	/**
	 * The constructor creates only one of frm and dlg, depending on db.
	 */
	private JFrame frm;
	private JDialog dlg;
	/**
	 * Points at whichever window was created. All layout, cursor and dispose calls go through it,
	 * so the rest of the code does not care which kind it is.
	 */
	private Window ww;
	
	/**
	 * Colours the whole selected row of the first table: orange while the table has focus, yellow
	 * when it does not, and white for every other row. The background is set after the super call,
	 * so it replaces the default selection colour. For example, with row 2 selected and focus on a
	 * button, every cell of row 2 is yellow.
	 */
	private DefaultTableCellRenderer render1	=	// обрамление ячеек таблицы
            										new DefaultTableCellRenderer()
            										   	{
            												public 	Component getTableCellRendererComponent(JTable table,
            																				Object value,
            																				boolean isSelected,
            																				boolean hasFocus,
            																				int row,
            																				int column) {
			            																				Component cell = super.getTableCellRendererComponent(
			            																														table,
			            																														value,
			            																														isSelected,
			            																														hasFocus,
			            																														row, column);
			            																				// Reads jTable's selection rather than the table
			            																				// parameter. This holds only because the renderer is
			            																				// installed on jTable alone.
			            																				if(jTable.getSelectedRow()!=-1){
			            																					if (row==jTable.getSelectedRow()) {
			            																						if (jTable.isFocusOwner())
			            																							cell.setBackground(Color.ORANGE);
			            																						else cell.setBackground(Color.YELLOW);
			            																					}
			            																					else cell.setBackground(Color.WHITE);
			            																				} else cell.setBackground(Color.WHITE);
			            																				return cell;
			            																			}
            											};
    										/**
    										 * Same rule as render1, applied to the second table's
    										 * selection and focus.
    										 */
    										private DefaultTableCellRenderer render2	=	// обрамление ячеек таблицы
            										            										new DefaultTableCellRenderer()
            										     												   {
			            												public 	Component getTableCellRendererComponent(JTable table,
			            																				Object value,
			            																				boolean isSelected,
			            																				boolean hasFocus,
			            																				int row,
			            																				int column) {
						            																				Component cell = super.getTableCellRendererComponent(
						            																														table,
						            																														value,
						            																														isSelected,
						            																														hasFocus,
						            																														row, column);
						            																				if(jTable2.getSelectedRow()!=-1){
						            																					if (row==jTable2.getSelectedRow()) {
						            																						if (jTable2.isFocusOwner())
						            																							cell.setBackground(Color.ORANGE);
						            																						else cell.setBackground(Color.YELLOW);
						            																					}
						            																					else cell.setBackground(Color.WHITE);
						            																				} else cell.setBackground(Color.WHITE);
						            																				return cell;
			            																			}
            										     										};
    										     
   	/**
   	 * Same rule as render1, applied to the third table's selection and focus.
   	 */
   	private DefaultTableCellRenderer render3	=	// обрамление ячеек таблицы
               										            										new DefaultTableCellRenderer()
               										     												   {
   												public 	Component getTableCellRendererComponent(JTable table,
   																				Object value,
   																				boolean isSelected,
   																				boolean hasFocus,
   																				int row,
   																				int column) {
   																				Component cell = super.getTableCellRendererComponent(
   																														table,
   																														value,
   																														isSelected,
   																														hasFocus,
   																														row, column);
   																				if(jTable3.getSelectedRow()!=-1){
   																					if (row==jTable3.getSelectedRow()) {
   																						if (jTable3.isFocusOwner())
   																							cell.setBackground(Color.ORANGE);
   																						else cell.setBackground(Color.YELLOW);
   																					}
   																					else cell.setBackground(Color.WHITE);
   																				} else cell.setBackground(Color.WHITE);
   																				return cell;
               																	}
               										     										};					     
    						/**
    						 * Escape closes the window. The listener is added to the window, both
    						 * buttons, all three tables and the tab pane, because a key event goes
    						 * to whichever component has focus.
    						 */
    						@Override public void keyPressed(KeyEvent e) {
    																	if (e.getKeyCode()==KeyEvent.VK_ESCAPE) ww.dispose(); 
    						}
    						@Override public void keyReleased(KeyEvent e){}
    						@Override public void keyTyped(KeyEvent e){}
    						
    						/**
    						 * flogo supplies the connection, log and desk number. pman is used to
    						 * centre the window and is the owner of the dialog. db picks a frame
    						 * (true) or a document-modal dialog (false).
    						 */
    						public frmInputMsg(frmLogo flogo, JFrame pman, boolean db) {
    							if (db)	{
    								frm = new JFrame("Документы");
    								frm.setResizable(false);
    			    				ww = (Window) frm;
    							}
    							else {
    								dlg = new JDialog(pman, "Документы", Dialog.ModalityType.DOCUMENT_MODAL);
    								dlg.setResizable(false);
    								ww = (Window) dlg;
    							}
    							// The layout is null, so every component is placed with explicit
    							// bounds inside this 800×420 size.
    							Dimension windowSize = new Dimension(800, 420);
    							jBNew.setMargin(new Insets(1,1,1,1));
    			    		    jBDel.setMargin(new Insets(1,1,1,1));
    			    		    //////////////////////////////////////////////////
    			    			conn	=	flogo.conn;
    			    			log		=	flogo.log;
    			    			DeskNum = flogo.iDeskNum;
    			    		    ww.setLayout(null);
    							ww.setSize(windowSize);
    						    // Centres on the parent. For example, a parent at x=100 with width
    						    // 1000 gives 100 + 500 − 400 = 200.
    						    ww.setLocation(
    						    			pman.getX() + pman.getWidth() / 2 - (int) windowSize.getWidth() / 2,
    						    			pman.getY() + pman.getHeight() / 2 - (int) windowSize.getHeight() / 2
    						    			);
    						    ww.addKeyListener(this);
    						    /////////////////////////////////////////////////////////////////////////
    			    			jBDel.setBounds(new Rectangle(110, 360, 100, 25));
    			    			// Requires a selected row in the first table, asks for
    			    			// confirmation showing column 3, then calls gf_do_msg_del with the
    			    			// row's two ids written directly into the SQL text.
    			    			jBDel.addActionListener(new ActionListener(){
    					            	@Override public void actionPerformed(ActionEvent e){
    					            		if (jTable.getSelectedRow()<0) 
    	            						    JOptionPane.showMessageDialog(null, "Не выбрано сообщение из списка.", "Ошибка",
    	            						    		JOptionPane.ERROR_MESSAGE);
    	            						else if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить сообшение \"'"+
    	            						    	model.getValueAt(jTable.getSelectedRow(), 3)+
    	            						    	"'\" ?", "Подтверждение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
    	            							{
    	            								try {			// удаляем сообщение
    	            									conn.ExecAsk("SELECT * FROM gf_do_msg_del("
    	            				    	    							+model.getValueAt(jTable.getSelectedRow(),0)+","
    	            				    	    							+model.getValueAt(jTable.getSelectedRow(),1)+")");
    	            									JOptionPane.showMessageDialog(null, "Сообщение успешно удалено.", "", JOptionPane.PLAIN_MESSAGE);
    	            				    	        } catch(SQLException exc) {			// в случае ошибки
    	            				        				JOptionPane.showMessageDialog(null, exc.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
    	            				        				log.writeOp(exc.getMessage());
    	            				        				}		
    	            								// Runs after both success and failure, so the first
    	            								// tab shows what the database now holds.
    	            								refresh1();
    	            							}
    					            		}
    					            	});
    			    			jBDel.addKeyListener(this);
    			    			/////////////////////////////////////////////////////////////////////////
    			    			jBNew.setBounds(new Rectangle(10, 360, 100, 25));
    			    			// Requires a selected row and confirmation, then fetches the
    			    			// message's stored query, runs it, marks the message done, and may
    			    			// save a caption from the query's first row.
    			    			jBNew.addActionListener(new ActionListener(){
    					            	@Override public void actionPerformed(ActionEvent e){
    					            		if (jTable.getSelectedRow()<0) 
    	            						    JOptionPane.showMessageDialog(null, "Не выбрано сообщение из списка.", "Ошибка",
    	            						    		JOptionPane.ERROR_MESSAGE);
    	            						else if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите выполнить сообшение \"'"+
    	            						    	model.getValueAt(jTable.getSelectedRow(), 3)+
    	            						    	"'\" ?", "Подтверждение", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
    	            							{
    	            								try {			// выполняем запрос сообщения и помечаем его выполненным
    	            		    	    				// The first column of the first returned row is the
    	            		    	    				// query text that belongs to the message.
    	            		    	    				rs = conn.QueryAsk("SELECT * FROM gf_get_msg_query("
    							    	    							+model.getValueAt(jTable.getSelectedRow(),0)+","
    							    	    							+model.getValueAt(jTable.getSelectedRow(),1)+")");
    	            		    	    				if (rs.next()) {
    	            		    	    					// Every %DESK% in the text is replaced with the desk
    	            		    	    					// number, and the result is prefixed with "SELECT *
    	            		    	    					// FROM ". For example, "f(%DESK%)" with desk 5
    	            		    	    					// becomes "SELECT * FROM f(5)".
    	            		    	    					rs2 = conn.QueryAsk("SELECT * FROM "+rs.getString(1).
    	            		    	    														replaceAll("%DESK%", String.valueOf(DeskNum))); 
    	            		    	    					// Runs after the message's query but before its rows
    	            		    	    					// are read. The done mark is therefore applied
    	            		    	    					// whether or not that query returns rows.
    	            		    	    					conn.ExecAsk("SELECT * FROM gf_do_msg_done("
    	            						    	    							+model.getValueAt(jTable.getSelectedRow(),0)+","
    	            						    	    							+model.getValueAt(jTable.getSelectedRow(),1)+")");
    	            		    	    					// If the result set is closed or has no rows, only a
    	            		    	    					// plain success message is shown.
    	            		    	    					if (!rs2.isClosed()) {
    	            		    	    						if (rs2.next()) {
    	            		    	    							// From the first row, columns 4 and 5 are passed as
    	            		    	    							// quoted text escaped by sqlText, and columns 1–3
    	            		    	    							// are passed as quoted integers. The final argument
    	            		    	    							// is NULL.
    	            		    	    							conn.ExecAsk("SELECT * FROM "+
    	            		    	    									"uaction.gf_manager_do_act_caption_save("+
    	            		    	    									DeskNum+",'"+
    	            		    	    									sqlText(rs2.getString(4))+"','"+
    	            		    	    									sqlText(rs2.getString(5))+"','"+
    	            		    	    									rs2.getInt(1)+"','"+
    	            		    	    									rs2.getInt(2)+"','"+
    	            		    	    									rs2.getInt(3)+"', NULL)");
    	            		    	    							// A non-null column 7 is shown to the user as the
    	            		    	    							// scheduled automatic start.
    	            		    	    							if (rs2.getString(7)!=null)
    	            		    	    								JOptionPane.showMessageDialog(null, "Сообщение успешно загружено.\n Автоматический запуск указан на "+rs2.getString(7)+".", "", JOptionPane.PLAIN_MESSAGE);
    	            		    	    							else JOptionPane.showMessageDialog(null, "Сообщение успешно загружено.", "", JOptionPane.PLAIN_MESSAGE);
    	            		    	    							// The window closes only in this branch. refresh1
    	            		    	    							// still runs after this because it follows the try
    	            		    	    							// block.
    	            		    	    							ww.dispose();
    	            		    	    						}
    	            		    	    						else
    	            		    	    							JOptionPane.showMessageDialog(null, "Сообщение успешно выполнено.", "", JOptionPane.PLAIN_MESSAGE);
    	            		    	    					} else JOptionPane.showMessageDialog(null, "Сообщение успешно выполнено.", "", JOptionPane.PLAIN_MESSAGE);
    	            		    	    				} else JOptionPane.showMessageDialog(null, "Ошибка выполнения.", "", JOptionPane.PLAIN_MESSAGE);
    	            				    	        } catch(SQLException exc) {			// в случае ошибки
    	            				        				JOptionPane.showMessageDialog(null, exc.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
    	            				        				log.writeOp(exc.getMessage());
    	            				        				}		
    	            								refresh1();
    	            							}
    					            		}
    					            	});
    			    			jBNew.addKeyListener(this);
    			    			/////////////////////////////////////////////////////////////////////////
    			    			jTable.addKeyListener(this);
    			    			jTable2.addKeyListener(this);
    			    			jTable3.addKeyListener(this);
    			    			jTabbedPane1.addKeyListener(this);
    			    			///////////////////////////////////////////////////////////////////////
    			    		    for (i = 0; i < 5; i++) {
        							vHideColumn(jTable, i);									// задаём ширину колонки
        							jTable.getColumnModel().getColumn(i).setCellRenderer(render1);
    			    		    }
    			    		    for (i = 0; i < 6; i++) {
        							vHideColumn(jTable2, i);
        							jTable2.getColumnModel().getColumn(i).setCellRenderer(render2);
    			    		    }
    			    		    for (i = 0; i < 6; i++) {
        							vHideColumn(jTable3, i);
        							jTable3.getColumnModel().getColumn(i).setCellRenderer(render3);
    			    		    }
    			    		    //установка комбинации клавиш для перехода к другому объекту
    			    		    im = jTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    			    		    key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
    			    		    tabAction = new AbstractAction() {
																@Override public void actionPerformed(ActionEvent e) {
																													jBNew.requestFocus();								
    			    		    																						}
    			    		    												};
    			    		    jTable.getActionMap().put(im.get(key), tabAction);
    			    		    im = jTable2.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    			    		    key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
    			    		    tabAction = new AbstractAction() {
																@Override public void actionPerformed(ActionEvent e) {
																												jTabbedPane1.requestFocus();								
			    		    																						}
    			    		    												};
    			    		    jTable2.getActionMap().put(im.get(key), tabAction);
    			    		    im = jTable3.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    			    		    key = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
    			    		    tabAction = new AbstractAction() {
						    													@Override public void actionPerformed(ActionEvent e) {
										    																				jTabbedPane1.requestFocus();								
    					    		    																						}
    			    		    												};
    			    		    jTable3.getActionMap().put(im.get(key), tabAction);
    			    		    ///////////////////////////////////////////////////////////////////////////
    			    		    jTable.addFocusListener(new FocusListener(){
    					            	@Override public void focusGained(FocusEvent evt) {
										    										if (jTable.getRowCount()>0){
										    											if (jTable.getSelectedRow()==-1) 
										    											jTable.setRowSelectionInterval(0, 0);
										    										} jTable.repaint();
    										         										}
    											@Override public void focusLost(FocusEvent evt) {
														    										jTable.repaint();
    											        											 }
    					            			});
    			    		    
    			    		    // Same focus handling for the second table.
    			    		    jTable2.addFocusListener(new FocusListener(){
		    					            	@Override public void focusGained(FocusEvent evt) {
										    										if (jTable2.getRowCount()>0){
										    											if (jTable2.getSelectedRow()==-1) 
										    											jTable2.setRowSelectionInterval(0, 0);
										    										} jTable2.repaint();
    										         										}
    											@Override public void focusLost(FocusEvent evt) {
													    										jTable2.repaint();
    											        										}
    					            			});
    			    		    										
    			    		    // Same focus handling for the third table.
    			    		    jTable3.addFocusListener(new FocusListener(){
	    					            	@Override public void focusGained(FocusEvent evt) {
								    										if (jTable3.getRowCount()>0){
								    											if (jTable3.getSelectedRow()==-1) 
								    											jTable3.setRowSelectionInterval(0, 0);
								    										} jTable3.repaint();
									         										}
	    											@Override public void focusLost(FocusEvent evt) {
											    										jTable3.repaint();
	    											        										}
	    					            			});
    			    		    					
    			    		    ///////////////////////////////////////////////////////////////////////////
    			    		    jTable.setRowSelectionAllowed(true);
    			    		    // Single selection keeps getSelectedRow to one row, which is what
    			    		    // the renderers and handlers assume.
    			    		    jTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    			    		    jTable2.setRowSelectionAllowed(true);
    			    		    jTable2.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    			    		    jTable3.setRowSelectionAllowed(true);
    			    		    jTable3.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    			    		    
    			    		    // Word wrap lets a long description fit the fixed 40-column width
    			    		    // of the popup message.
    			    		    ta.setWrapStyleWord(true);
    			    		    ta.setLineWrap(true);
    			    		    ta.setEditable(false);
    			    		    jpopup.add(jn);
    			    		    jn.setText("Копировать");
    			    		    // A press with any button other than the left one opens the copy
    			    		    // menu at the pointer.
    			    		    ta.addMouseListener(new MouseAdapter(){
    			    		    										@Override public void mousePressed(MouseEvent me) {
    			    		    																if ((me.getButton()!=MouseEvent.BUTTON1)&&(me.getID()==MouseEvent.MOUSE_PRESSED))
    			    		    																jpopup.show(ta, me.getX(), me.getY());}
    			    		    										});
    			    		    // A non-left press finds the row by integer division of the
    			    		    // pointer's y by the row height. For example, y=37 with 16-pixel
    			    		    // rows gives row 2. That row's description (column 3) is then
    			    		    // shown in a message box.
    			    		    jTable.addMouseListener(new MouseAdapter(){
    			    		    										@Override public void mousePressed(MouseEvent me) {
    			    		    																if ((me.getButton()!=MouseEvent.BUTTON1)&&(me.getID()==MouseEvent.MOUSE_PRESSED)) {
    			    		    																	int y = Math.round(me.getY() / jTable.getRowHeight());
    			    		    																	ta.setText(model.getValueAt(y,3).toString());
    			    		    																	ta.setCaretPosition(0);
    			    		    																	JOptionPane.showMessageDialog(null, ta, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
    			    		    																}
    			    		    																}
    			    		    										});
    			    		    // Same description popup for the second table, read from model2.
    			    		    jTable2.addMouseListener(new MouseAdapter(){
									    					@Override public void mousePressed(MouseEvent me) {
													if ((me.getButton()!=MouseEvent.BUTTON1)&&(me.getID()==MouseEvent.MOUSE_PRESSED)) {
			    		    													int y = Math.round(me.getY() / jTable2.getRowHeight());
			    		    													ta.setText(model2.getValueAt(y,3).toString());
			    		    													ta.setCaretPosition(0);
			    		    													JOptionPane.showMessageDialog(null, ta, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
			    		    													}
    			    		    																}
    			    		    										});
    			    		    // Same description popup for the third table, read from model3.
    			    		    jTable3.addMouseListener(new MouseAdapter(){
									    					@Override public void mousePressed(MouseEvent me) {
													if ((me.getButton()!=MouseEvent.BUTTON1)&&(me.getID()==MouseEvent.MOUSE_PRESSED)) {
			    		    													int y = Math.round(me.getY() / jTable3.getRowHeight());
			    		    													ta.setText(model3.getValueAt(y,3).toString());
			    		    													ta.setCaretPosition(0);
			    		    													JOptionPane.showMessageDialog(null, ta, "Сообщение", JOptionPane.INFORMATION_MESSAGE);
			    		    													}
    			    		    																}
    			    		    										});
    	
    			    						// All components go straight onto the window, which
    			    						// has no layout manager.
    			    						ww.add(jBNew, null);
    			    						ww.add(jBDel, null);
    			    						JScroll = new JScrollPane(jTable);
    			    						JScroll2 = new JScrollPane(jTable2);
    			    						JScroll3 = new JScrollPane(jTable3);
    			    						
    			    						jTabbedPane1.addTab("Новые документы", JScroll);
    			    						jTabbedPane1.addTab("Недавние документы", JScroll2);
    			    						jTabbedPane1.addTab("Старые документы", JScroll3);
    			    						// The tab pane is 340 pixels high, which leaves room
    			    						// below it for the buttons at y=360.
    			    						jTabbedPane1.setBounds(new Rectangle(10, 10, 775, 340));
    			    		    			ww.add(jTabbedPane1, null);
    			    		    			
    			    		    			// Every tab change first sets the button state, then
    			    		    			// reloads the newly selected tab. Each tab's data is
    			    		    			// therefore fresh from the database each time it is
    			    		    			// shown.
    			    		    			jTabbedPane1.addChangeListener(new ChangeListener() {

    			    		    				@Override public void stateChanged(ChangeEvent e) {

    			    		    					JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
    			    		    					setVis(sourceTabbedPane.getSelectedIndex());
    			    		    					if (jTabbedPane1.getSelectedIndex()==0) refresh1();
    			    		    					if (jTabbedPane1.getSelectedIndex()==1) refresh2();
    			    		    					if (jTabbedPane1.getSelectedIndex()==2) refresh3();
    			    		    					
    			    		    					}

    			    		    				});

    			    		    			// Adding the first tab selects it before this listener
    			    		    			// exists. So the first tab's button state and rows
    			    		    			// must be set up here by hand.
    			    		    			setVis(0);
    			    		    			
    			    						// обновляем таблицу
    			    						refresh1();
    			    						// For a modal dialog this call blocks until the window
    			    						// is closed, so the constructor returns only after
    			    						// that.
    			    						ww.setVisible(true);
    							}
    							//------------------------------------------------------------------------------
    							private void vHideColumn(JTable jt, int i) {
    																			// A zero entry pins min, max and preferred width to
    																			// 0, so the user cannot drag the column open.
    																			// Otherwise max is raised first, because preferred
    																			// width is clamped to max, and a column hidden
    																			// before would stay at 0.
    																			if (iLenColumn[i] == 0) {
    																				column = jt.getColumnModel().getColumn(i);
    																				column.setMaxWidth(0);
    																				column.setMinWidth(0);
    																				column.setPreferredWidth(0);
    																			} else {
    																				column = jt.getColumnModel().getColumn(i);
    																				column.setMaxWidth(Integer.MAX_VALUE);
    																				column.setMinWidth(15);
    																				column.setPreferredWidth(iLenColumn[i]);
    																			}
    							}
    						
    							//------------------------------------------------------------------------------
    							private void refresh1() {
    								// Clearing the selection first means the renderer and handlers
    								// never see an index from the old rows. Rows are then removed
    								// from the front until the model is empty.
    								jTable.clearSelection();
    								while (model.getRowCount() > 0) model.removeRow(0);	// очистить от записей таблицу1
    								try {
    									ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	// сделать курсор в виде песочных часов
    									// Loads unmarked, asked messages of the current shop,
    									// newest first, with the shop's display name from the
    									// join. Only columns 1–4 and 7 go into the model.
    									rs = conn.QueryAsk("select gj_send.id, gj_send.id_this_shop, lsid.t1 as shop ,gj_send.title, gj_send.mark, gj_send.done, TO_CHAR(gj_send.op_time, 'HH24-MI DD-MM-YYYY') from gj_send "+
										   							"LEFT JOIN (SELECT id,(title||' АЗС№ '||doc_num) as t1 FROM sd_ident) as lsid ON lsid.id=gj_send.id_this_shop "+
															   		"WHERE gj_send.id_shop=sf_get_cur_id_shop() "+
																    "AND gj_send.mark=false AND(gj_send.ask=true) "+
																    "ORDER BY op_time DESC");
    									while (rs.next()) {
    			    			    		model.addRow(new Object[]{
    			    			    								rs.getString(1),
    			    			    								rs.getString(2),
    			    			    								rs.getString(3),
    			    			    								rs.getString(4),
    			    			    								rs.getString(7),
						    			    					});
    			    			    			}
    	    			    	    	} catch(SQLException ex) {
    									// On error the message is only logged, so the tab is left
    									// empty or partly filled.
    									log.writeErr(ex.getMessage());
    									} finally {
    										// Restores the cursor even when the query fails.
    										ww.setCursor(Cursor.getDefaultCursor());
    										}
    								// A TableModelEvent built from only the model reports that all
    								// rows may have changed.
    								model.newRowsAdded(new TableModelEvent(model));
    							}
    							
    							//------------------------------------------------------------------------------
    							private void refresh2() {
    								// Same steps as refresh1 for marked, asked messages. The
    								// status text is derived per row.
    								jTable2.clearSelection();
    								String mark = "";
    								while (model2.getRowCount() > 0) model2.removeRow(0);	// очистить от записей таблицу2
    								try {
    									ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	// сделать курсор в виде песочных часов
    									rs = conn.QueryAsk("select gj_send.id, gj_send.id_this_shop, lsid.t1 as shop ,gj_send.title, gj_send.mark, gj_send.done, TO_CHAR(gj_send.op_time, 'HH24-MI DD-MM-YYYY') from gj_send "+
    															"LEFT JOIN (SELECT id,(title||' АЗС№ '||doc_num) as t1 FROM sd_ident) as lsid ON lsid.id=gj_send.id_this_shop "+
    															"WHERE gj_send.id_shop=sf_get_cur_id_shop() "+
    															"AND gj_send.mark=true AND (gj_send.ask=true) "+
    															"ORDER BY op_time DESC");
    									while (rs.next()) {
    										// Column 6 true gives "Подтверждено", and anything
    										// else gives "Отменено". A SQL NULL also counts as
    										// false here, because getBoolean returns false for
    										// NULL.
    										if (rs.getBoolean(6)) mark = "Подтверждено"; else mark = "Отменено";  		
    			    			    		model2.addRow(new Object[]{
    			    			    								rs.getString(1),
    			    			    								rs.getString(2),
    			    			    								rs.getString(3),
    			    			    								rs.getString(4),
    			    			    								mark,
    			    			    								rs.getString(7),
						    			    					});
    			    			    			}
    	    			    	    	} catch(SQLException ex) {
    									// Errors are only logged, as in refresh1.
    									log.writeErr(ex.getMessage());
    									} finally {
    										ww.setCursor(Cursor.getDefaultCursor());
    										}
    								model2.newRowsAdded(new TableModelEvent(model2));
    							}
    							
    							//------------------------------------------------------------------------------
    							private void refresh3() {
    								// Reads asked messages of the current shop from gj_send_old,
    								// with no filter on mark. The status is built as in refresh2.
    								jTable3.clearSelection();
    								String mark = "";
    								while (model3.getRowCount() > 0) model3.removeRow(0);	// очистить от записей таблицу3
    								try {
    									ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	// сделать курсор в виде песочных часов
    									rs = conn.QueryAsk("select gj_send_old.id, gj_send_old.id_this_shop, lsid.t1 as shop ,gj_send_old.title, gj_send_old.mark, gj_send_old.done, TO_CHAR(gj_send_old.op_time, 'HH24-MI DD-MM-YYYY') from gj_send_old "+
    															"LEFT JOIN (SELECT id,(title||' АЗС№ '||doc_num) as t1 FROM sd_ident) as lsid ON lsid.id=gj_send_old.id_this_shop "+
    															"WHERE gj_send_old.id_shop=sf_get_cur_id_shop() "+
    															"AND (gj_send_old.ask=true) "+
    															"ORDER BY op_time DESC");
    									while (rs.next()) {
    										if (rs.getBoolean(6)) mark = "Подтверждено"; else mark = "Отменено";  		
    			    			    		model3.addRow(new Object[]{
    			    			    								rs.getString(1),
    			    			    								rs.getString(2),
    			    			    								rs.getString(3),
    			    			    								rs.getString(4),
    			    			    								mark,
    			    			    								rs.getString(7),
						    			    					});
    			    			    			}
    	    			    	    	} catch(SQLException ex) {
    									// Errors are only logged, as in the other refresh methods.
    									log.writeErr(ex.getMessage());
    									} finally {
    										ww.setCursor(Cursor.getDefaultCursor());
    										}
    								model3.newRowsAdded(new TableModelEvent(model3));;
    							}
    							
    							/**
    							 * Doubles single quotes so the text can sit inside a quoted SQL
    							 * literal; for example, it's becomes it''s. A null input returns
    							 * null, which string concatenation then writes as the text null.
    							 */
    							private static String sqlText(String s) {
    								return s == null ? null : s.replace("'", "''");
    							}
    							
    							/**
    							 * Both buttons are enabled only when tab 0 is selected, because
    							 * their handlers read only the first table.
    							 */
    							private void setVis(int j) {
    								if (j==0) {
    									jBNew.setEnabled(true);
    									jBDel.setEnabled(true);
    								} else {
    									jBNew.setEnabled(false);
    									jBDel.setEnabled(false);
    								}
    							}
}
//--------------------------------------------------------------------------------------------------------------
