/*
 * Shows a modal dialog that lists the DataMatrix codes stored for one desk number and position,
 * and lets the user add or delete them. Add cleans up the typed code, rejects a duplicate, and
 * asks a socket server whether the code needs expanding. It then inserts rows in
 * uaction.gd_manager_list_addinfo: type 2 rows are the codes, and type 3 rows link a scanned code
 * to the type 2 rows created from it through a shared subtyp. Delete removes a code together with
 * its linked rows. Every add or delete ends with refresh, which rebuilds the list from the table.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class frmInputDataMatrix implements KeyListener{
		
	/**
	 * Built in the constructor; Escape, the close button and nothing else dispose it.
	 */
	private JDialog JDDialog;
	private DefaultListModel model = new DefaultListModel();
	private JList jlst = new JList(model);
	private JScrollPane sp = new JScrollPane(jlst);
	private JTextField tf = new JTextField();
	private JButton jAdd = new JButton("Добавить");
	private JButton jDel = new JButton("Удалить");
	private JButton jClose = new JButton("Закрыть");
	public  ConnectDB conn;
	/**
	 * Shared by refresh and the add handler's duplicate check, so each query replaces the previous
	 * result set.
	 */
	private ResultSet rs=null;
	public LogWriter log;
	

	public void keyPressed(KeyEvent e) {
		// Key code 27 is Escape; the dialog, the text field and the add and close buttons all
		// route here.
		if(e.getKeyCode()==27)
			JDDialog.dispose();   		
	}
	public void keyReleased(KeyEvent e) {
		
	}
	public void keyTyped(KeyEvent e) {	
		
	}

	public frmInputDataMatrix(final ConnectDB conn,final LogWriter log,
			  Window owner, final myGetConfig localconf,  final String smail,
			  final String tmpPos, final int iDeskNum) {
	
	    JDDialog=new JDialog(owner,"Ввод DataMatrix штрихкодов",Dialog.ModalityType.DOCUMENT_MODAL);
	    Dimension jdDialogSize = new Dimension(383, 440);
	    
	    this.conn=conn;
	    this.log=log;
	    			
		JDDialog.setLayout(null);
		JDDialog.setSize(jdDialogSize);			
		// Centres the dialog on the owner; for example, an owner at x=100 with width 800 gives
		// 100+400-191=309.
		JDDialog.setLocation(owner.getX() + owner.getWidth()/2  -(int)jdDialogSize.getWidth()/2
					   ,owner.getY() + owner.getHeight()/2-(int)jdDialogSize.getHeight()/2);
		JDDialog.setResizable(false);
		JDDialog.addKeyListener(this);
						
	
		
	jAdd.setMargin(new Insets(1, 1, 1, 1));
	jDel.setMargin(new Insets(1, 1, 1, 1));
	jClose.setMargin(new Insets(1, 1, 1, 1));
			
	// Fills the list before the dialog is shown, since setVisible on a document-modal dialog
	// blocks until it is closed.
	refresh(iDeskNum,tmpPos);
	
	jAdd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				if (tf.getText().length() != 0) {
												
					String c = tf.getText();
					String str = "";

					// The length check above makes charAt(0) safe; the loop starts at 1, so the
					// leading quote is dropped.
					if (c.charAt(0) == '"') {
						
						for (int i = 1; i < c.length(); i++){
							// characters typed in the Russian keyboard layout are mapped back to the Latin layout
							
							String strFrom = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!"+(char)34+"%&'*+-./_,:;=<>?()";
							String strTo = "ФИСВУАПРШОЛДЬТЩЗЙКЫЕГМЦЧНЯфисвуапршолдьтщзйкыегмцчня0123456789!Э%?э*+-ю._бЖж=БЮ,()";
							
							// A character found in strTo is replaced by the character at the same
							// index in strFrom, and any other character is kept; for example,
							// index 0 of strTo becomes 'A'.
							int idx = strTo.indexOf(c.charAt(i));
							str += idx < 0 ? c.charAt(i) : strFrom.charAt(idx); 
						}
					} else {
						
						if (c.charAt(0) == '@'){
							
							// A leading '@' is only stripped; the rest of the code is used
							// unchanged.
							str = c.substring(1);
							
						}else{
						
							str = c;
							
						}
					}
					
					// Doubled quotes make the code usable inside SQL literals; this same escaped
					// form is also what gets sent to the server.
					String strShow=str.replaceAll("'", "''");
					
				try {

						// Checks both code rows (type 2) and scanned-code links (type 3). If the
						// query fails, the error is only logged and the add goes ahead.
						rs = conn.QueryAsk("SELECT 1 FROM uaction.gd_manager_list_addinfo as a1 "
								+ " WHERE a1.id_desk = "+ iDeskNum + " AND a1.pos="+ tmpPos+ " AND a1.typ IN (2,3) AND tvalue = '"+ strShow + "'");

						if (rs.next()) {
							
							javax.swing.JOptionPane.showMessageDialog(null,
									"Введен DataMatrix повторно.", "Ошибка",
									JOptionPane.ERROR_MESSAGE);
							return;
							
						}

					} catch (SQLException ex) {
						log.writeErr(ex.getMessage());

					}
					
				    // Config entry 172 is "host:port", split at the first colon; entry 173 is the
				    // read timeout in seconds.
				    String ServerIp = localconf.bConf[172].substring(0, localconf.bConf[172].indexOf(":"));
					int ServerPort = Integer.valueOf(localconf.bConf[172].substring(localconf.bConf[172].indexOf(":")+1));
					int TimeOut = Integer.valueOf(localconf.bConf[173]);
					// The request is a single newline-terminated line, and a single line is read
					// back as the response.
					String ServerRequest="test_for_return:"+strShow;
					
					String ServerResponse;
					String[] Response;
					Socket s = null;
					BufferedReader in = null;
					BufferedWriter out = null;
					
					try {
						try { 
									
						    s = new Socket(ServerIp, ServerPort);
						    s.setSoTimeout(TimeOut * 1000);
			
							in = new BufferedReader(new InputStreamReader(s.getInputStream()));
							out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()));
							out.write(ServerRequest + "\n");
							out.flush();

							ServerResponse = in.readLine();
							
							System.out.println(ServerResponse);
							
						} finally {
							// Runs on success and on failure, so the socket is closed before any
							// error dialog appears.
							if (s != null)
								s.close();
							if (in != null)
								in.close();
							if (out != null)
								out.close();
						}
					} catch (UnknownHostException ex) {
						javax.swing.JOptionPane.showMessageDialog(null,"Ошибка соединения с сервером DataMatrix.", "Ошибка",JOptionPane.ERROR_MESSAGE);
						return;
					} catch (IOException ex) {
						javax.swing.JOptionPane.showMessageDialog(null,	"Ошибка соединения с сервером DataMatrix.", "Ошибка", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// A null response becomes "", which splits into one element and so fails the
					// check below. A valid reply looks like "OK#flag#…".
					Response = (ServerResponse == null ? "" : ServerResponse).split("#");		
					
					if (Response.length < 2 || !Response[0].equals("OK")){
						// Shows the third field when there is one; "ERR#0#text" shows "text",
						// while a response with two parts or fewer is shown whole.
						javax.swing.JOptionPane.showMessageDialog(null,"Сервер вернул ошибку: "+(Response.length > 2 ? Response[2] : ServerResponse), "Ошибка",JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					try {
						
						// Flag "0": the code itself is stored as a type 2 row with subtyp one
						// above the current type 2 maximum, so the first row gets 1.
						if (Response[1].equals("0")){
							
							conn
							.Exec("INSERT INTO uaction.gd_manager_list_addinfo "
											+ "( id_desk, pos, typ, subtyp, value, tvalue)" +
													" VALUES ("+ iDeskNum + ","	+ tmpPos + ",2, ("
											+"SELECT COALESCE(max(subtyp),0)+1 FROM uaction.gd_manager_list_addinfo WHERE id_desk="+iDeskNum+" AND pos="
											+ tmpPos  + " AND typ=2),0,'"+strShow+"')");
							
							
						}
						
						// Flag "1": each field from index 2 gets a new type 2 row, followed by a
						// type 3 row that holds the scanned code with that same maximum subtyp.
						// For example, "OK#1#A#B" creates the pairs n+1 and n+2. Any other flag
						// inserts nothing.
						if (Response[1].equals("1")){
							
							for (int i=2; i<Response.length; i++){
							
								conn
								.Exec("INSERT INTO uaction.gd_manager_list_addinfo "
										+ "( id_desk, pos, typ, subtyp, value, tvalue)" +
												" VALUES ("+ iDeskNum + ","	+ tmpPos + ",2, ("
										+"SELECT COALESCE(max(subtyp),0)+1 FROM uaction.gd_manager_list_addinfo WHERE id_desk="+iDeskNum+" AND pos="
										+ tmpPos  + " AND typ=2),0,'"+Response[i].replaceAll("'", "''")+"')");
								
								conn
								.Exec("INSERT INTO uaction.gd_manager_list_addinfo "
										+ "( id_desk, pos, typ, subtyp, value, tvalue)" +
												" VALUES ("+ iDeskNum + ","	+ tmpPos + ",3, ("
										+"SELECT COALESCE(max(subtyp),0) FROM uaction.gd_manager_list_addinfo WHERE id_desk="+iDeskNum+" AND pos="
										+ tmpPos  + " AND typ=2),0,'"+strShow+"')");								
							}
						}												
					}
						
					catch (SQLException ex) {
						javax.swing.JOptionPane
								.showMessageDialog(
										null,
										"Ошибка сохранения введенных данных" + ex.toString(),
										"Ошибка", JOptionPane.ERROR_MESSAGE);
					}
				
				// Runs even after a save error, so the list always shows what actually reached the
				// table.
				tf.setText("");
				refresh(iDeskNum,tmpPos);
				} else {
					javax.swing.JOptionPane.showMessageDialog(null,
							"Не введен DataMatrix код.", "Ошибка",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		jAdd.addKeyListener(this);
		
		jDel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				String buf="";
				int i=0;
			

				if (jlst.getSelectedIndex() < 0) {
					javax.swing.JOptionPane
							.showMessageDialog(
									null,
									"Не выбран элемент для удаления.",
									"Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// refresh appends " (Количество: n)" to grouped entries, so a space marks an entry
				// built from a scanned code.
				if (((String) jlst.getSelectedValue()).indexOf(" ") < 0) {
					// plain code without a count
					buf = (String) jlst.getSelectedValue();
					i=0;
					
				} else {
					// entry with a count suffix: the code is the part before the first space
					buf = ((String) jlst.getSelectedValue()).substring(0,((String) jlst.getSelectedValue()).indexOf(" "));
					i=1;
				}
				
				String strShow=buf.replaceAll("'", "''");
				
				try {
					
					// The type 2 delete runs first because its subquery finds subtyps through the
					// type 3 rows, which the second statement removes.
					if (i==0){
						
						conn.Exec("DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk="
												+ iDeskNum+ " AND pos="+ tmpPos + " AND typ=2 AND (tvalue='"+ strShow + "' OR subtyp IN (SELECT subtyp FROM "
								+"uaction.gd_manager_list_addinfo WHERE id_desk="+ iDeskNum	+ " AND pos="
								+ tmpPos + " AND typ=3 AND tvalue='"+ strShow + "'));");

						conn.Exec("DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk="
								+ iDeskNum+ " AND pos="+ tmpPos + " AND typ=3 AND tvalue='"+ strShow + "';");
					}
					else{

						// Removes only the type 2 rows linked to this scanned code, then the links
						// themselves.
						conn.Exec("DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk="+ iDeskNum	+ " AND pos="
								+ tmpPos+ " AND typ=2 AND subtyp IN (SELECT subtyp FROM "
								+"uaction.gd_manager_list_addinfo WHERE id_desk="+ iDeskNum	+ " AND pos="
								+ tmpPos + " AND typ=3 AND tvalue='"+ strShow + "');");
							    
						conn.Exec("DELETE FROM uaction.gd_manager_list_addinfo WHERE id_desk="
								+ iDeskNum+ " AND pos="+ tmpPos + " AND typ=3 AND tvalue='"+ strShow + "';");			
					}
				} catch (SQLException ex) {
					javax.swing.JOptionPane
							.showMessageDialog(
									null,
									"Ошибка удаления "+ ex.toString(), "Ошибка",
									JOptionPane.ERROR_MESSAGE);
				}
				// Reloads the list even when a delete failed.
				refresh(iDeskNum,tmpPos);
			}
			
		});	
		jClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JDDialog.dispose();
			}
		});

		jClose.addKeyListener(this);

		sp.setBounds(new Rectangle(10, 10, 360, 330));
		tf.setBounds(new Rectangle(10, 350, 150, 25));
		jAdd.setBounds(new Rectangle(170, 350, 100, 25));
		jDel.setBounds(new java.awt.Rectangle(270, 350, 100, 25));
		jClose.setBounds(new java.awt.Rectangle(270, 380, 100, 25));
				
		
		tf.addKeyListener(this);
		
		JDDialog.add(sp, null);
		JDDialog.add(tf, null);
		JDDialog.add(jAdd, null);
		JDDialog.add(jDel, null);
		JDDialog.add(jClose, null);
			
		JDDialog.setVisible(true);
	}

	void refresh(int iDeskNum,String tmpPos) {

		model.clear();

		try {
			
			// The LEFT JOIN replaces a type 2 row's value with its linked scanned code when one
			// exists. Grouping then collapses all codes from one scan into a single entry with
			// their count, and max(subtyp) keeps the entries in the order they were added.
			rs = conn
					.QueryAsk("SELECT COALESCE(a2.tvalue, a1.tvalue) as t, count(*) as c "
							
							+" FROM uaction.gd_manager_list_addinfo as a1 "
							+"           LEFT JOIN uaction.gd_manager_list_addinfo as a2 "
							+" ON a2.id_desk = "+ iDeskNum	+ " AND a2.pos="+ tmpPos +" AND a2.typ=3 AND a1.subtyp=a2.subtyp  "
							+" WHERE a1.id_desk = "+ iDeskNum + " AND a1.pos="+ tmpPos +" AND a1.typ=2 "+ " GROUP BY t "
							+" ORDER BY max(a1.subtyp)");

			while (this.rs.next()) {
				
				// An entry with a count of 3 reads "code (Количество: 3)"; a single row shows only
				// the code.
				if (rs.getInt(2)>1 ){
					
					model.addElement(rs.getString(1)+" (Количество: "+rs.getString(2)+")");
				}else{
					
					model.addElement(rs.getString(1));
				}				
			}
		} catch (SQLException ex) {
			log.writeErr(ex.getMessage());
		}
	}

}
