/*
 * A one-row Swing search bar with a label, an editable combo box holding the query history, and
 * Find, Cancel and search-settings buttons, where the settings popup has four checkbox options.
 * One constructor loads those options from the "Find" section of an INI file and writes every
 * change back. The other constructor builds a companion bar from an existing one, shares its
 * history list and copies option changes back to it. Outside code hooks the search itself onto the
 * Find button; Enter, Cancel and the inside-subgroups option queue Find's listeners through
 * zero-delay one-shot Swing timers.
 */
package com.selbetor.AdminGoods.mycomp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.func.INIFile;
import com.selbetor.func.func;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.text.DefaultEditorKit;

//Panel c кнопками Поиск






public class myJFind extends JPanel{

	private static final long serialVersionUID = 1L;
	JLabel LFind = new JLabel("Поиск:");
	JComboBox Editt = new JComboBox();
	JButton bFind = new JButton("Найти"); //$NON-NLS-1$
	JButton bCancel = new JButton("Отменить");
	JButton bPref = new JButton("Настр. поиск"); //$NON-NLS-1$
	
	/**
	 * Right-click menu for the combo's editor; its two items are replaced in each constructor by
	 * items that carry the editor-kit copy and paste actions.
	 */
	private JPopupMenu jpp = new JPopupMenu();
	private JMenuItem jcopy = new JMenuItem("копировать"); //$NON-NLS-1$
	private JMenuItem jpaste = new JMenuItem("вставить"); //$NON-NLS-1$
	
	/**
	 * Bar that receives this bar's checkbox states when they change in the INI-backed bar; null
	 * means no mirroring.
	 */
	myJFind inj = null; 

	/**
	 * Query history, newest first, with duplicates kept; the second constructor replaces it with
	 * the source bar's list, so both bars share one object.
	 */
	ArrayList<String>  QueryList = new ArrayList<String>();  
	private  JPopupMenu jpopup = new JPopupMenu();
	private JCheckBoxMenuItem findart = new JCheckBoxMenuItem("Поиск в артикуле"); //$NON-NLS-1$
	private JCheckBoxMenuItem findbar = new JCheckBoxMenuItem("Поиск в штрих-коде"); //$NON-NLS-1$
	private JCheckBoxMenuItem findname = new JCheckBoxMenuItem("Поиск в наименовании"); //$NON-NLS-1$
	private JCheckBoxMenuItem findinsidegroup = new JCheckBoxMenuItem("Поиск внутри подгрупп"); //$NON-NLS-1$
	
	
	/**
	 * Passes focus on to the combo, so focusing the panel puts the caret in the query field.
	 */
	private FocusListener fl = new FocusListener(){
        public void focusGained(FocusEvent e){
        	Editt.requestFocus();
        }

        public void focusLost(FocusEvent e){
           
        }
	};
	
	
	/**
	 * Builds the main bar: initial option states come from the config file, defaulting to selected
	 * when a key is absent, and each later change is saved under the same key.
	 */
	public myJFind(final INIFile configfile)
	{
		super();
		
		 
		
		// Six columns: a 100px label, an empty 5px gap, a query field that takes all spare width,
		// then three 100px buttons, in one 20px row.
		setLayout(new FormLayout("100px,5px,1px:grow(1),100px,100px,100px", //$NON-NLS-1$
		"20px")); //$NON-NLS-1$

		
        jpopup.add(findart);
        jpopup.add(findbar);
        jpopup.add(findname);
        jpopup.add(findinsidegroup);

        
        
        findart.setSelected(configfile.getProperty("Find", "Art", true));  //$NON-NLS-1$//$NON-NLS-2$
        findbar.setSelected(configfile.getProperty("Find", "Bar", true));  //$NON-NLS-1$//$NON-NLS-2$
        findname.setSelected(configfile.getProperty("Find", "Name", true)); //$NON-NLS-1$//$NON-NLS-2$
        findinsidegroup.setSelected(configfile.getProperty("Find", "Inside", true)); //$NON-NLS-1$ //$NON-NLS-2$
        
     
			
		Editt.setEditable(true);
		
		
	
		
		bPref.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				 JButton from = (JButton) arg0.getSource();
		         jpopup.show(from,0, from.getHeight());
			}
			});
		
		
		bCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				
				// With the selection cleared to -1, the queued history listener sees a null item
				// and leaves the list unchanged.
				Editt.setSelectedIndex(-1);
				   // getActionListeners lists listeners in the order they were added, so index 0
				   // is the history listener added below; the timer runs it later on the event
				   // thread, once this handler has returned.
				   Timer TB = new Timer(0,bFind.getActionListeners()[0]);
				     TB.setRepeats(false);
				     TB.start();
			}
			});

		bFind.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int pos = -1;
				if (Editt.getSelectedItem()!=null){
					// pos+1 is 0, so each query is inserted at the front of the history.
					QueryList.add(pos+1,String.valueOf(Editt.getSelectedItem()));
				// Rebuilds the items from the history; after removeAllItems nothing is selected,
				// so the default combo model selects the first item added, which is the newest
				// query.
				Editt.removeAllItems();
				for (final String s: QueryList){
				  Editt.addItem(s.toString());
				}
				}
				}
			});
		bCancel.setMargin(new Insets(1,1,1,1));
		bPref.setMargin(new Insets(1,1,1,1));
		 
		Editt.getEditor().getEditorComponent().addKeyListener( new KeyListener(){

				public void keyPressed(KeyEvent e) {
					
				}

				public void keyReleased(KeyEvent e) {
					if (e.getKeyCode()==KeyEvent.VK_ENTER) //enter
			        {
						  // Enter is handled on key release and both Find listeners are queued
						  // rather than called directly, so they run after the key event is
						  // finished.
						  Timer TB = new Timer(0,bFind.getActionListeners()[0]);
					      TB.setRepeats(false);
					      TB.start();
					      
						  // Index 1 is the first listener added after the history one, for example
						  // through addActionListenerButton.
						  Timer TB1 = new Timer(0,bFind.getActionListeners()[1]);
					      TB1.setRepeats(false);
					      TB1.start();
					   
			        	}

				}

				public void keyTyped(KeyEvent e) {
			          // These characters, including the numero sign U+2116, also clear the combo's
			          // selection.
			          if(e.getKeyChar()=='@' || e.getKeyChar()=='(' || e.getKeyChar()=='#' ||
			        		 e.getKeyChar()=='"' || e.getKeyChar()=='\u2116')
			          { 	Editt.setSelectedIndex(-1);
			        	  	// Form feed is a control character, which the text editor's default
			        	  	// typing action does not insert, so the typed character is dropped.
			        	  	e.setKeyChar('\f');
			          }
			          if(e.getKeyChar()==':')
			        	  e.setKeyChar('\f');
				} 
				});
		
		// The editor-kit copy and paste actions work on the focused text component, which is why
		// the mouse handler below focuses the combo first.
		jcopy = new JMenuItem(new DefaultEditorKit.CopyAction()); 
		jpaste = new JMenuItem(new DefaultEditorKit.PasteAction()); 
		jcopy.setText("копировать"); //$NON-NLS-1$
		jpaste.setText("вставить"); //$NON-NLS-1$

		jpp.add(jcopy);
		jpp.add(jpaste);
		Editt.getEditor().getEditorComponent().addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                  // Any button other than the left one opens the copy/paste menu where the mouse
                  // was pressed.
                  if((e.getButton() != MouseEvent.BUTTON1)&&((e.getID()==MouseEvent.MOUSE_PRESSED)))
                   {
                  	if (!Editt.isFocusOwner()){
                  		Editt.requestFocus();
                  }
                    jpp.show(e.getComponent(), e.getX(), e.getY());
                   } 
                }
            });
		
      LFind.setHorizontalAlignment(SwingConstants.RIGHT);
      // Saves the new state under its key as the string of a boolean and mirrors it into inj; the
      // other three checkbox listeners follow the same pattern.
      findart.addItemListener(new ItemListener()  {
      	public void itemStateChanged(ItemEvent e) {
      		configfile.writePrivateProfileString("Find","Art", String.valueOf(findart.getState())); //$NON-NLS-1$ //$NON-NLS-2$
      		if (inj!=null){
      			inj.findart.setSelected(findart.getState());
      		}
      	}});
      findbar.addItemListener(new ItemListener()  {
      	public void itemStateChanged(ItemEvent e) {
      		configfile.writePrivateProfileString("Find","Bar", String.valueOf(findbar.getState())); //$NON-NLS-1$ //$NON-NLS-2$
      		if (inj!=null){
      			inj.findbar.setSelected(findbar.getState());
      		}
      	}});
      findname.addItemListener(new ItemListener()  {
      	public void itemStateChanged(ItemEvent e) {
      		configfile.writePrivateProfileString("Find","Name", String.valueOf(findname.getState())); //$NON-NLS-1$ //$NON-NLS-2$
      		if (inj!=null){
      			inj.findname.setSelected(findname.getState());
      		}
      	}});
      findinsidegroup.addItemListener(new ItemListener()  {
      	public void itemStateChanged(ItemEvent e) {
           	configfile.writePrivateProfileString("Find","Inside", String.valueOf(findinsidegroup.getState()));;	 //$NON-NLS-1$ //$NON-NLS-2$
      		if (inj!=null){
      			inj.findinsidegroup.setSelected(findinsidegroup.getState());
      		}

      		   // Changing the inside-subgroups option also re-runs the history listener, as Find
      		   // would.
      		   Timer TB = new Timer(0,bFind.getActionListeners()[0]);
		      TB.setRepeats(false);
		      TB.start();
		      	}});
			  
			  this.addFocusListener(fl);
			  
			  // The panel must be focusable to get the focusGained event that moves focus to the
			  // combo.
			  setFocusable(true);


      add(LFind,
              new CellConstraints(1, 1, 1, 1, CellConstraints.FILL,
			CellConstraints.FILL));
      this.add(Editt,
              new CellConstraints(3, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
      
      
      add(bFind,
              new CellConstraints(4, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
      add(bCancel,
              new CellConstraints(5, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
      
      add(bPref,
              new CellConstraints(6, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
	}
	
	/**
	 * Builds a companion bar that starts with myJ's option states and history and writes back to
	 * myJ instead of to a config file.
	 */
	public myJFind(final myJFind myJ)
	{
		super();
		
		
		setLayout(new FormLayout("100px,5px,1px:grow(1),100px,100px,100px", //$NON-NLS-1$
		"20px")); //$NON-NLS-1$

		
      
        jpopup.add(findart);
        jpopup.add(findbar);
        jpopup.add(findname);
        jpopup.add(findinsidegroup);

        
        
        
        findart.setSelected(myJ.findart.getState()); 
        findbar.setSelected(myJ.findbar.getState());
        findname.setSelected(myJ.findname.getState());
        findinsidegroup.setSelected(myJ.findinsidegroup.getState());
        
     
			
			
		Editt.setEditable(true);
		
		
	
		
		bPref.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				 JButton from = (JButton) arg0.getSource();
		         jpopup.show(from,0, from.getHeight());
			}
			});
		
		
		bCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				
				Editt.setSelectedIndex(-1);
				   Timer TB = new Timer(0,bFind.getActionListeners()[0]);
				     TB.setRepeats(false);
				     TB.start();
			}
			});

		// Adds the query to the history and then rebuilds the items of both this bar and myJ,
		// leaving myJ with nothing selected.
		bFind.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int pos = -1;
				if (Editt.getSelectedItem()!=null){
					// QueryList is read when the listener runs, not when it is created, so after
					// the assignment near the end of this constructor it adds to the list shared
					// with myJ.
					QueryList.add(pos+1,String.valueOf(Editt.getSelectedItem()));
				Editt.removeAllItems();
				
				
				
				for (final String s: QueryList){
				   
				  Editt.addItem(s.toString());
				 
				}
				myJ.Editt.removeAllItems();
				for (final String s: myJ.QueryList){
				   
				  myJ.Editt.addItem(s.toString());
				 
				}
				myJ.Editt.setSelectedIndex(-1);
				}
				}
			});
		jcopy = new JMenuItem(new DefaultEditorKit.CopyAction()); 
		jpaste = new JMenuItem(new DefaultEditorKit.PasteAction()); 
		jcopy.setText("копировать"); //$NON-NLS-1$
		jpaste.setText("вставить"); //$NON-NLS-1$

		jpp.add(jcopy);
		jpp.add(jpaste);
		Editt.getEditor().getEditorComponent().addMouseListener(
            new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                  if((e.getButton() != MouseEvent.BUTTON1)&&((e.getID()==MouseEvent.MOUSE_PRESSED)))
                   {
                  	if (!Editt.isFocusOwner()){
                  		Editt.requestFocus();
                  }
                    jpp.show(e.getComponent(), e.getX(), e.getY());
                   } 
                }
            });
		
		bCancel.setMargin(new Insets(1,1,1,1));
		bPref.setMargin(new Insets(1,1,1,1));
	
      Editt.getEditor().getEditorComponent().addKeyListener( new KeyListener(){

			public void keyPressed(KeyEvent e) {
				
			}

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_ENTER) //enter
		        {
					  Timer TB = new Timer(0,bFind.getActionListeners()[0]);
				      TB.setRepeats(false);
				      TB.start();
				      
					  Timer TB1 = new Timer(0,bFind.getActionListeners()[1]);
				      TB1.setRepeats(false);
				      TB1.start();
				   
		        	}

			}

			public void keyTyped(KeyEvent e) {
		          if(e.getKeyChar()=='@' || e.getKeyChar()=='(' || e.getKeyChar()=='#' ||
		        		 e.getKeyChar()=='"' || e.getKeyChar()=='\u2116')
		          { 	Editt.setSelectedIndex(-1);
		        	  	e.setKeyChar('\f');
		          }
		          if(e.getKeyChar()==':')
		        	  e.setKeyChar('\f');
			} 
			});
			
      LFind.setHorizontalAlignment(SwingConstants.RIGHT);
      // ActionListener fires only on user clicks, not on setSelected, so when myJ's item listener
      // mirrors a change back into this bar, no event echoes it back to myJ.
      findart.addActionListener(new ActionListener()  {
      	public void actionPerformed(ActionEvent e) {
      		myJ.findart.setSelected(findart.getState());
      	}});
      findbar.addActionListener(new ActionListener()  {
      	public void actionPerformed(ActionEvent e) {
      		myJ.findbar.setSelected(findbar.getState());
      	}});
      findname.addActionListener(new ActionListener()  {
      	public void actionPerformed(ActionEvent e) {
      		myJ.findname.setSelected(findname.getState());
      	}});
      findinsidegroup.addActionListener(new ActionListener()  {
      	public void actionPerformed(ActionEvent e) {
      		   // The history listener is queued before myJ's option is updated, but it runs only
      		   // after this handler returns.
      		   Timer TB = new Timer(0,bFind.getActionListeners()[0]);
		      TB.setRepeats(false);
		      TB.start();
      		myJ.findinsidegroup.setSelected(findinsidegroup.getState());
      		
      	}});
			  
			  this.addFocusListener(fl);
			  
			  setFocusable(true);
			
			Editt.removeAllItems();
			// From here on, both bars add to and read the same history list.
			QueryList = myJ.QueryList;
			
			for (final String s: QueryList){
			  Editt.addItem(s.toString());
			}
			Editt.setSelectedIndex(-1);
	

      add(LFind,
              new CellConstraints(1, 1, 1, 1, CellConstraints.FILL,
			CellConstraints.FILL));
      this.add(Editt,
              new CellConstraints(3, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
      
      
      add(bFind,
              new CellConstraints(4, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
      add(bCancel,
              new CellConstraints(5, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
      
      add(bPref,
              new CellConstraints(6, 1, 1, 1, CellConstraints.FILL,
                      CellConstraints.FILL));
	}
	

	/**
	 * Returns the selected combo item as a string, or "" when nothing is selected.
	 */
	public String getText()
	{
		String res = "";
		if (Editt.getSelectedItem()!=null){
			res =  String.valueOf( Editt.getSelectedItem() );  
				
		}
		return res;
	}
	
	/**
	 * Changes only the text shown in the editor, not the selected item or the history.
	 */
	public void setText(String str)
	{
		Editt.getEditor().setItem(str);
		
	}

	/**
	 * Four BoolToStr results, each in single quotes and joined by commas, in the order article,
	 * barcode, name, inside subgroups.
	 */
	public String getConf(){
		 return "'"+ func.BoolToStr(findart.isSelected())+ //$NON-NLS-1$
		 		"','"+func.BoolToStr(findbar.isSelected())+ //$NON-NLS-1$
		 		"','"+func.BoolToStr(findname.isSelected())+ //$NON-NLS-1$
		 		"','"+func.BoolToStr(findinsidegroup.isSelected())+"'" ; //$NON-NLS-1$		 		 //$NON-NLS-2$
	}
	
	public String getfindart(){
		 return   func.BoolToStr(findart.isSelected());} 
	public String getfindbar(){
		 return   func.BoolToStr(findbar.isSelected());} 
	public String getfindname(){
		 return   func.BoolToStr(findname.isSelected());} 
	public String getfindinsidegroup(){
		 return   func.BoolToStr(findinsidegroup.isSelected());}
	
	/**
	 * Sends focus requests on to the query field instead of the panel.
	 */
	public void requestFocus()
	{
		
		Editt.requestFocus();
	}
	
	public void addKeyListenerButton(KeyListener kl)
	{
        bFind.addKeyListener(kl);
        bCancel.addKeyListener(kl);
        bPref.addKeyListener(kl);

	}
	
	/**
	 * A listener added here comes after the built-in history listener, so it is the one at index 1
	 * that Enter queues.
	 */
	public void addActionListenerButton(ActionListener al){
	bFind.addActionListener(al);
	}
	
	/**
	 * Sets the bar that the INI-backed checkbox listeners mirror into; only the first
	 * constructor's listeners read inj.
	 */
	public void setmyFind(myJFind inj){
		this.inj = inj;
	}
	
	/**
	 * Enables or disables only the combo and the three buttons; super.setEnabled is not called, so
	 * the panel's own enabled state does not change.
	 */
	public void setEnabled(boolean value){
	
		Editt.setEnabled(value);
        bFind.setEnabled(value);
        bCancel.setEnabled(value);
        bPref.setEnabled(value);

		}

}
