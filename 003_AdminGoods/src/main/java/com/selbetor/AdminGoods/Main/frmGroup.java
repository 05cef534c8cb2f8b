/*
 * Builds the product-group directory window, a plain frame when opened view-only and a
 * document-modal dialog otherwise, around a myJTreeGroup tree with Create, Edit, Delete and
 * "Other" buttons. Each change goes to a database function through conn, and any warning text the
 * connection returns is shown to the user. After that the tree and the parent-group combo are
 * reloaded by refresh_grp. The refreshing flag is set for the whole reload so the expansion and
 * selection listeners ignore the events it fires. The tax-rate list must load before anything
 * else; if it comes back empty, the window is disposed and the constructor stops early.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myJTreeGroup;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Listens to keys on the window, the tree and every button so that Escape closes whichever window
 * was built.
 */
public class frmGroup implements KeyListener
{
	private myJTreeGroup TreeGroup;
	private JButton jBDel = new JButton ("Удалить");
	private JButton jBNew = new JButton ("Создать");
	private JButton jBEdit = new JButton ("Изменить");
	/**
	 * Captioned "Прочее" in the constructor; clicking it opens jpopup with the move and freeze
	 * items.
	 */
	private JButton jBOther = new JButton ();
	public ConnectDB conn;
	public LogWriter log;
	/**
	 * A single combined form, jPInsert inside jPAll, is reused by both the create and the edit
	 * dialogs, so each handler must reset or refill these fields before showing it.
	 */
	private myJTextField jTFName = new myJTextField(39,0);
	private myJTextField jTFdiscount = new myJTextField(10,2);
	private JComboBox jTFtax = new JComboBox();
	/**
	 * Holds every group as a path-prefixed string; refresh_grp refills it, and handlers compare
	 * entries through localfunc.get_path to find the parent group.
	 */
	private JComboBox jCBIndex = new JComboBox();
	private JLabel jLdiscount = new JLabel ("Торговая наценка, %");
	private JLabel jLtax = new JLabel ("НДС, %");
	private JLabel jLIndex = new JLabel ("Вышестоящая группа");
	private JLabel jLName = new JLabel ("Наименование новой группы  ");
	private JPanel jPInsert = new JPanel(new GridLayout(4,2));
	private JPanel jPAll = new JPanel(new BorderLayout());
	private JLabel jText = new JLabel (" ");
	//////////////////////////////всплывающее меню кнопки "Прочее"///////////////////////////////////////////////
    private JPopupMenu jpopup = new JPopupMenu();
    private JMenuItem mifreeze =
    		new JMenuItem ("Зафиксировать вид справочника");
    private JMenuItem moveup = new JMenuItem ("Передвинуть группу выше");
    private JMenuItem movedown = new JMenuItem ("Передвинуть группу ниже");
   
    /**
     * Borrowed from frmLogo; the freeze menu item writes the tree's expanded and collapsed state
     * into it.
     */
    INIFile loadini = null;
    
    /**
     * Set to true around each tree rebuild so the expansion and selection listeners skip events
     * caused by the reload itself.
     */
    boolean refreshing = false;
    private JEditorPane ep = new JEditorPane();
    ////////////////////////   Ид в базе текущей строки  //////////////////////////////////////	    
    private int curId = -1;
    private JFrame frm;
    private JDialog dlg;
    /**
     * Points at frm or dlg, whichever the constructor created; the rest of the class works only
     * through this reference.
     */
    private Window ww;
    private frmLogo frmlg;
    ///////////////////////  Доп функционал дерева,касающийся дополнительной информации к групповому коду  /////////////
    private JPopupMenu jpopuptree = new JPopupMenu();
    private JMenuItem mchangeaddinfo = new JMenuItem ("Изменить доп. параметры");
    
	@Override
	public void keyTyped(KeyEvent e)
	{	}
	@Override
	public void keyPressed (KeyEvent e)
	{
		 // Only Escape is handled, and it disposes the window whether it is the frame or the
		 // dialog.
		 if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
		 {
			 ww.dispose ();
			 return;
		 }
	}
	@Override
	public void keyReleased (KeyEvent e)
	{ }
	
	/**
	 * The onlyview flag picks a standalone resizable-off JFrame or a dialog modal to frm1's
	 * document; frm1 is used in both cases to centre the window.
	 */
	public frmGroup (frmLogo frm0,JFrame frm1,boolean onlyview)
	{
		if (onlyview)
		{
			frm = new JFrame ("Справочник групп товаров");
			frm.setResizable(false);
			ww = frm;
		}
		else
		{
			dlg = new JDialog (frm1,"Справочник групп товаров",
					Dialog.ModalityType.DOCUMENT_MODAL);
			dlg.setResizable(false);
			ww = dlg;
		}
		loadini = frm0.loadini;  // для возможности запоминания разметки //
		Dimension dm = new Dimension (650,557);
		conn = frm0.conn;
		log = frm0.log;
		this.frmlg = frm0;
		// A null layout means every component is placed by the explicit setBounds calls below.
		ww.setLayout (null);
		ww.setSize (dm);
		// Centres the window on frm1, for example a 1000x800 parent at (0,0) puts the 650x557
		// window at (175,121).
		ww.setLocation (frm1.getX() + frm1.getWidth () / 2 - (int)dm.getWidth () / 2,
	       frm1.getY () + frm1.getHeight () / 2 - (int)dm.getHeight () / 2);
		ww.addKeyListener(this);
		ep.setContentType("text");
		jBDel.setBounds (new Rectangle(210,465,100,25));
		jBDel.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				 // The root node is not a real group, so it is rejected the same way as an empty
				 // selection.
				 if ((TreeGroup.getLastSelectedPathComponent () == null) || 
					TreeGroup.getLastSelectedPathComponent () == TreeGroup.getTop ())
				 {
					 JOptionPane.showMessageDialog(null,"Не выбрана группа из списка.",
						"Ошибка",JOptionPane.ERROR_MESSAGE);
					return;
				 }	
				 // Only leaf groups can be deleted; a group with subgroups is refused before any
				 // database call.
				 if (TreeGroup.getCurPath ().getChildCount() > 0)
				 {
					 JOptionPane.showMessageDialog(null,"Не возможно удалить объект, имеющий внутренние объекты.",
						"Ошибка",JOptionPane.ERROR_MESSAGE);
						return;
				 }
				 if (JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить группу '" +
					localfunc.get_path (TreeGroup.getCurPath ()) + " " + get_name(TreeGroup.getCurPath ()) + 
					"' ?","Подтверждение",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				 {
  					try
					{
						 // The group is identified by its path string, with a trailing '0'
						 // argument; the result set is not read, only the connection's warning
						 // text.
						 conn.ExecAsk ("SELECT * FROM gf_do_grp_del('" + localfunc.get_path (TreeGroup.getCurPath ()) + "','" + 0 + "');");
						 String warn = conn.getWarninig ();
						 if (warn.length () == 0)
							warn = "Запись успешно удалена.";
						 JOptionPane.showMessageDialog(null,warn,"",
							JOptionPane.PLAIN_MESSAGE);
						 refreshing = true;
	   			         TreeGroup.refresh_grp(curId,false,conn,loadini,log,jCBIndex);
	   			         refreshing = false;
					}
					catch (SQLException ex)
					{
						 JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
						 log.writeOp (ex.getMessage());
					}
				 }
			}
		});
		jBDel.addKeyListener(this);
		// Delete is hidden entirely for any frmLogo.Type other than 0, in addition to the
		// permission check at the end of the constructor.
		if (frm0.Type != 0)
		{
			jBDel.setVisible(false);
		}
		jBNew.setBounds (new Rectangle(10,465,100,25));
		jBNew.addActionListener (new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jTFName.setText("");
				jTFdiscount.setText("");
				jTFtax.setSelectedIndex (0);
				jText.setText("Создать новую группу?");
				// Preselects the currently selected group as the parent of the new one; when no
				// combo entry matches, the previous selection remains.
				for (int i = 0; i < jCBIndex.getItemCount(); i++)
				{
 				 if
					(localfunc.get_path (jCBIndex.getItemAt (i).toString ()).equals
							(localfunc.get_path (TreeGroup.getCurPath ())))
					   jCBIndex.setSelectedIndex (i);
				}
				// The loop re-shows the form after a missing name or an SQL error, keeping what
				// was typed; it ends on success (return) or when the user answers No.
				while (JOptionPane.showConfirmDialog(null,jPAll,"Создание группы"
					,JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				{
					 if (jTFName.getText ().length () == 0)
					 {
					    JOptionPane.showMessageDialog(null,
							  "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
						 continue;
					 }
					 // A blank markup becomes "0" so that func.StrToNumStr always gets a number to
					 // put into the SQL call.
					 if (jTFdiscount.getText ().length () == 0)
					 {
						  jTFdiscount.setText ("0");
					 }
					 try
					 {
						 // Single quotes in the name are doubled so the text stays inside its SQL
						 // string literal; markup and tax go in unquoted as numbers.
						 conn.ExecAsk ("SELECT * FROM gf_do_grp_add('" + localfunc.get_path (jCBIndex.getSelectedItem ().toString ()) +
										"','" + jTFName.getText ().replace ("'","''") + "'," + func.StrToNumStr(jTFdiscount.getText ()) + "," +
										jTFtax.getSelectedItem ().toString () + ",'" + 0 + "')");
						 String warn = conn.getWarninig ();
						 if (warn.length () == 0)
							warn = "Запись успешно добавлена.";
						 JOptionPane.showMessageDialog(null,warn,"",
							JOptionPane.PLAIN_MESSAGE);
						 refreshing = true;
	   			         TreeGroup.refresh_grp(curId,false,conn,loadini,log,jCBIndex);
	   			         refreshing = false;
						 return;
					 }
					 catch (SQLException ex)
					 {
						 JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
						 log.writeOp (ex.getMessage());
					 }
				}
			}
		});
		jBNew.addKeyListener(this);
		jBEdit.setBounds (new Rectangle(110,465,100,25));
		jBEdit.setMargin(new Insets(1,1,1,1));
		jBEdit.addActionListener (new ActionListener()
		{
			public void actionPerformed (ActionEvent e)
			{
				 // Editing follows the same root and empty-selection check as delete.
				 if ((TreeGroup.getLastSelectedPathComponent () == null) ||
					TreeGroup.getLastSelectedPathComponent () == TreeGroup.getTop ())
				 {
					 JOptionPane.showMessageDialog(null,"Не выбрана группа из списка.",
						"Ошибка",JOptionPane.ERROR_MESSAGE);
					return;
				 }	
				 // Here the combo is set to the parent of the selected node, not the node itself,
				 // so an unchanged combo keeps the group where it is.
				 for (int i = 0; i < jCBIndex.getItemCount(); i++)
				 {
				    if (localfunc.get_path (jCBIndex.getItemAt (i).toString ()).equals
						(localfunc.get_path (TreeGroup.getCurPath ().getParent ())))
						   jCBIndex.setSelectedIndex (i);
				 }
				 // The form is filled by parsing the node's display text, so these fields only
				 // reflect what the tree label shows.
				 jTFName.setText(get_name(TreeGroup.getCurPath ()));
				 jTFdiscount.setText(get_discount(TreeGroup.getCurPath ()));
	   		     for (int i = 0; i < jTFtax.getItemCount(); i++)
				 {
				    if (get_tax(TreeGroup.getCurPath ()).equals(jTFtax.getItemAt (i).toString ()))
					   jTFtax.setSelectedIndex (i);
				 }
				 jText.setText("Сохранить изменения?");
				 while (JOptionPane.showConfirmDialog(null,jPAll,
					"Изменение",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				 {
				     if (jTFName.getText ().length () == 0)
					 {
					   JOptionPane.showMessageDialog(null,
						  "Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
					   continue;
					 }	 
					 if (jTFdiscount.getText ().length () == 0)
					 {
					   jTFdiscount.setText ("0");
					 }
					 try
					 {
						 // The old path comes first, so the database function can both rename the
						 // group and move it under the newly chosen parent.
						 conn.ExecAsk ("SELECT * FROM gf_do_grp_change('" + localfunc.get_path (TreeGroup.getCurPath ()) +
								"','" + localfunc.get_path (jCBIndex.getSelectedItem ().toString ()) + "','" + jTFName.getText ().replace ("'","''") + "'," +
								func.StrToNumStr(jTFdiscount.getText ()) + "," + jTFtax.getSelectedItem ().toString () + "," +
										"'" + 0 + "')");
						 String warn = conn.getWarninig ();
						 if (warn.length () == 0)
						   warn = "Запись успешно изменина.";
						 JOptionPane.showMessageDialog(null,warn,"",
								JOptionPane.PLAIN_MESSAGE);
						 refreshing = true;
	   			         TreeGroup.refresh_grp(curId,false,conn,loadini,log,jCBIndex);
						 refreshing = false;
						 return;
					 }
					 catch (SQLException ex)
					 {
						 JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
						 log.writeOp (ex.getMessage());
					 }
				}
			}
		});
		jBEdit.addKeyListener (this);
		jBOther.setText ("Прочее");
		jBOther.setBounds (new Rectangle(310,465,100,25));
		moveup.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				 if ((TreeGroup.getLastSelectedPathComponent () == null) ||
						TreeGroup.getLastSelectedPathComponent () == TreeGroup.getTop ())
					 {
						 JOptionPane.showMessageDialog(null,"Не выбрана группа из списка!!!",
							"Ошибка",JOptionPane.ERROR_MESSAGE);
						return;
					 }	
					 try
					 {
						 // The boolean true asks gf_do_grp_move to move up; movedown passes false.
						 // Unlike create and edit, no message appears when there is no warning.
						 conn.ExecAsk ("SELECT * FROM gf_do_grp_move('" + localfunc.get_path (TreeGroup.getCurPath ()) + "'," + true + ",'0')");
	   		     		 String warn = conn.getWarninig ();
						 if (warn.length () > 0)
							JOptionPane.showMessageDialog(null,warn,"",
									JOptionPane.PLAIN_MESSAGE);
						 refreshing = true;
	   			         TreeGroup.refresh_grp(curId,false,conn,loadini,log,jCBIndex);
						 refreshing = false;
					 }
					 catch (SQLException se)
					 {
						JOptionPane.showMessageDialog(null,se.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
					    log.writeOp (se.getMessage());
					 }
			}
		});
		movedown.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				 if ((TreeGroup.getLastSelectedPathComponent () == null) ||
						TreeGroup.getLastSelectedPathComponent () == TreeGroup.getTop ())
					 {
						 JOptionPane.showMessageDialog(null,"Не выбрана группа из списка!!!",
							"Ошибка",JOptionPane.ERROR_MESSAGE);
						return;
					 }	
					 try
					 {
						 conn.ExecAsk ("SELECT * FROM gf_do_grp_move('" + localfunc.get_path (TreeGroup.getCurPath ()) + "'," + false + ",'0')");
	   		     		 String warn = conn.getWarninig ();
						 if (warn.length () > 0)
							JOptionPane.showMessageDialog(null,warn,"",
									JOptionPane.PLAIN_MESSAGE);
						 refreshing = true;
	   			         TreeGroup.refresh_grp(curId,false,conn,loadini,log,jCBIndex);
						 refreshing = false;
					 }
					 catch (SQLException se)
					 {
						JOptionPane.showMessageDialog(null,se.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
					    log.writeOp (se.getMessage());
					 }
			}
		});
		mifreeze.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				 // Nothing is written and no message appears when getChildCount reports zero.
				 if (TreeGroup.getChildCount () > 0)
				 {
					 // Stores one entry per group in the "group" section, keyed "g" plus its id,
					 // with its hide flag; array slots whose path is null are skipped.
					 for (int j = 0; j < TreeGroup.GetArray ().getLength (); j++)
					 {
						 if (TreeGroup.GetArray ().path[j] != null)
						 {
							 loadini.writePrivateProfileString ("group",
						 	    "g" + TreeGroup.GetArray ().id[j],String.valueOf(TreeGroup.GetArray ().hide[j]));
						 }
	   		         }
					 JOptionPane.showMessageDialog(null,"Настройки окна успешно зафиксированы.","",
	 		 			JOptionPane.PLAIN_MESSAGE);
				 }
			}
		});
		jpopup.add (moveup);
		jpopup.add (movedown);
		jpopup.add (mifreeze);
		jBOther.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				JButton but = (JButton)e.getSource ();
				// Shows the menu directly below the button by offsetting it by the button's
				// height.
				jpopup.show (but,0,but.getHeight ());
			}
		});
		jBOther.addKeyListener(this);
		// Must run first: when no tax rates load, refreshtax disposes the window and the
		// constructor returns here, leaving TreeGroup null and no components added.
		refreshtax();		
		if (jTFtax.getItemCount() == 0)
			return;
		refreshing = true;
		// Building the tree fills jCBIndex too, so the flag suppresses listener work during that
		// first load.
		TreeGroup = new myJTreeGroup(conn,loadini,log,jCBIndex);
		refreshing = false;
		jPInsert.add(jLIndex);
		jPInsert.add(jCBIndex);
		jPInsert.add(jLName);
		jPInsert.add(jTFName);
		jPInsert.add(jLdiscount);
		jPInsert.add(jTFdiscount);
		jPInsert.add(jLtax);
		jPInsert.add(jTFtax);
		jText.setPreferredSize(new Dimension(0,24));
		jText.setHorizontalAlignment (JLabel.CENTER);
		jText.setVerticalAlignment (JLabel.CENTER);
		jPAll.add(jText,BorderLayout.SOUTH);
		jPAll.add(jPInsert,BorderLayout.CENTER);
		ww.add (jBEdit,null);
		ww.add (jBNew,null);
		ww.add (jBDel,null);
		ww.add (jBOther,null);
		TreeGroup.addKeyListener(this);
		TreeGroup.addTreeExpansionListener (new TreeExpansionListener ()
		{
			public void treeCollapsed (TreeExpansionEvent e)
			{
				// Records each user collapse (true) or expand (false) by path in the tree's array,
				// which is what the freeze item later saves.
				if (!refreshing)
				TreeGroup.GetArray ().reput (localfunc.get_path ((TreeNode)e.getPath ().getLastPathComponent ()),true);
			}	
			public void treeExpanded (TreeExpansionEvent e)
			{
				if (!refreshing)
				TreeGroup.GetArray ().reput (localfunc.get_path ((TreeNode)e.getPath ().getLastPathComponent ()),false);
			}	
		});
		TreeGroup.addTreeSelectionListener (new TreeSelectionListener ()
		{
			public void valueChanged (TreeSelectionEvent e)
			{
				// Keeps curId in step with the user's selection by looking up the id for the
				// selected path.
				if (!refreshing)
				curId = TreeGroup.GetArray ().getid (localfunc.get_path (TreeGroup.getCurPath ()));
			}
		});
		TreeGroup.addMouseListener (new MouseListener()
		{
			public void mouseExited (MouseEvent e)		{ }
			public void mouseEntered (MouseEvent e)		{ }
			public void mouseClicked (MouseEvent e)		{ }
			public void mousePressed (MouseEvent e)
			{
				// A right click first moves the selection under the cursor (clearing it when no
				// row is hit), and the popup opens only over a real row.
				if (SwingUtilities.isRightMouseButton (e))
				{
					int selRow = TreeGroup.getRowForLocation (e.getX(),e.getY ());
					TreePath selPath = TreeGroup.getPathForLocation (e.getX(),e.getY ());
					TreeGroup.setSelectionPath (selPath);
					if (selRow > -1)
					{
					  TreeGroup.setSelectionRow (selRow);
	    			  jpopuptree.show (TreeGroup,e.getX(),e.getY());
					}
				}
			}
			public void mouseReleased (MouseEvent e)	{ }
		});
		// Called after the listeners are attached, so whatever start triggers is seen by them with
		// refreshing false.
		TreeGroup.start ();
		mchangeaddinfo.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				// Opens the additional-parameters form for curId with this window as owner.
				new frmInputGroupListConf (frmlg,ww,curId);
			}
		});
		jpopuptree.add (mchangeaddinfo);
		TreeGroup.setBounds (new Rectangle(10,10,625,440));
		ww.add(TreeGroup);
		
		// Entry 2 of bMakeChange controls every editing action at once; the freeze item is not
		// affected.
		jBNew.setEnabled(frm0.localConf.bMakeChange[2]);
		jBEdit.setEnabled(frm0.localConf.bMakeChange[2]);
		jBDel.setEnabled(frm0.localConf.bMakeChange[2]);
		moveup.setEnabled(frm0.localConf.bMakeChange[2]);
		movedown.setEnabled(frm0.localConf.bMakeChange[2]);
		mchangeaddinfo.setEnabled(frm0.localConf.bMakeChange[2]);
		
		
		ww.setVisible(true);
	}

	/**
	 * Takes the text after the first space and cuts it off before " (", dropping one leading
	 * character; for "1.2 Milk (10%)" this gives "Milk".
	 */
	private String get_name(TreeNode tn)
	{
		 String res = "";
		 res = tn.toString ().substring(tn.toString ().indexOf (' '));
		 return res.substring(1,res.indexOf(" ("));
	}
	private String get_discount(TreeNode tn)
	{
		String res = "";
	    int pos = 0;
	    // Scanning from the end with pos still 0 finds the last '('; index 0 is never checked, so
	    // if no bracket is found pos stays 0 and parsing starts at the beginning.
	    for (int i = tn.toString ().length () - 1; i != 0; i--)
		{
		   if (pos == 0 && tn.toString ().charAt (i) == '(')
		   {
		     pos = i;
		   }
		}
        res = tn.toString ().substring(pos);
        // Returns what lies between '(' and the character before ')'; for "Milk (12%)" the tail is
        // "(12%)" and the result is "12".
        return res.substring(1,res.indexOf(')') - 1);
	}
	private String get_tax(TreeNode tn)
	{
		String res = "";
	    int pos = 0;
	    for (int i = tn.toString ().length () - 1; i != 0; i--)
		{
		   if (pos == 0 && tn.toString ().charAt (i) == '[')
		   {
		     pos = i;
		   }
		}
        // Skips the '[' plus the next four characters, then drops the following character and the
        // one before ']'; for "[abcd 20%]" the tail is " 20%]" and the result is "20".
        res = tn.toString ().substring(pos + 5);
        return res.substring(1,res.indexOf (']') - 1);
	}
	/**
	 * Refills the tax combo from the second column of gf_get_tax_list; a query error is only
	 * logged, and an empty list then leads to the same error message as no rates.
	 */
	private void refreshtax()
	{
		ResultSet rs = null;
		jTFtax.removeAllItems();
		try
		{
		 rs = conn.QueryAsk ("SELECT * FROM gf_get_tax_list()");
		 while (rs.next())
		 {
			 jTFtax.addItem(rs.getString(2));
		 }
		}
		catch (SQLException e)
		{
		 log.writeErr(e.getMessage());
		}
		
		if (jTFtax.getItemCount() == 0)
		{
			JOptionPane.showMessageDialog(null,"НДС ставки отстствуют. " +
					"Необходимо завести их в первую очередь в справочнике НДС.","Ошибка",JOptionPane.ERROR_MESSAGE);
			// Disposing here closes the window, but the constructor still has to check the item
			// count itself and return.
			ww.dispose();	
		}
	}
}
