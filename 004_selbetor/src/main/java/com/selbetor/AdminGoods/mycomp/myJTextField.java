/*
 * Provides a text field that filters typed characters according to a type code and stops accepting
 * input once the text reaches jlen characters. It also adds a right-click popup with copy and
 * paste. The filter only acts on key events, so getText2 strips again and truncates the text when
 * it is read back. The two constructors set up the same behaviour, except that only the
 * two-argument one sets a preferred size.
 */
package com.selbetor.AdminGoods.mycomp;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class myJTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private JPopupMenu jpp = new JPopupMenu();
	private JMenuItem jcopy = new JMenuItem("копировать");
	private JMenuItem jpaste = new JMenuItem("вставить");
	private int tt;
	private int len;
		
	public myJTextField(int jlen,int type) {

		KeyListener kl = new KeyListener(){
			public void keyPressed(KeyEvent ke){}
			public void keyReleased(KeyEvent ke){}
			// Any rejected character is swapped for (char)12 instead of the typed one. Type codes:
			// 0 rejects ', \, $, % and |; 1 allows only digits and (char)8; 2 also allows '.'; 3
			// allows digits, (char)8 and 'A' to 'U'; 4 rejects the same characters as 0 plus ',';
			// 5 allows digits, (char)8, '.', ',' and '-'.
			public void keyTyped(KeyEvent ke){
				char ch = ke.getKeyChar();
				if(type==0 && (ch=='\''||ch=='\\'||ch=='$'||ch=='%'||ch=='|')) ke.setKeyChar((char)12);
				if(type==1 && (ch<'0'||ch>'9') && (ch!=(char)8) ) ke.setKeyChar((char)12);
				if(type==2 && (ch<'0'||ch>'9') && (ch!=(char)8) && (ch!='.') ) ke.setKeyChar((char)12);
				if(type==3 && (ch<'0'||ch>'9') && (ch!=(char)8) && (ch<'A'||ch>'U') ) ke.setKeyChar((char)12);
				if(type==4 && (ch=='\''||ch=='\\'||ch=='$'||ch=='%'||ch==','||ch=='|')) ke.setKeyChar((char)12);
				if(type==5 && (ch<'0'||ch>'9') && (ch!=(char)8) && (ch!='.') && (ch!=',')&& (ch!='-') ) ke.setKeyChar((char)12);
				// Once the text holds jlen characters, every further typed character is replaced.
				if(myJTextField.this.getText().length()>=jlen) ke.setKeyChar((char)12);
			}
		};
		addKeyListener(kl);

		int w=200;
		int h=0;
		// Fixes the preferred width at 200 with a height of 0. The three-argument constructor
		// leaves the preferred size alone.
		setPreferredSize(new Dimension(w,h));

		ActionListener l = new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				copy();
			}
		};
		jcopy.addActionListener(l);

		l = new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				paste();
			}
		};
		jpaste.addActionListener(l);

		jpp.add(jcopy);
		jpp.add(jpaste);

		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// The popup opens on a press of any mouse button other than the first, at the
				// pointer position.
				if (me.getButton() != MouseEvent.BUTTON1) {
					if (me.getID() == MouseEvent.MOUSE_PRESSED) {
						(jpp).show(me.getComponent(), me.getX(), me.getY());
					}
				}
			}
		};
		addMouseListener(ma);

		// Kept for getText2, which runs long after the listeners were built.
		tt=type;
		len=jlen;
	}

	public myJTextField(int jlen, int type,boolean sol) {

		KeyListener kl = new KeyListener(){
			public void keyPressed(KeyEvent ke){}
			public void keyReleased(KeyEvent ke){}
			public void keyTyped(KeyEvent ke){
				char ch = ke.getKeyChar();
				if(type==0 && (ch=='\''||ch=='\\'||ch=='$'||ch=='%'||ch=='|')) ke.setKeyChar((char)12);
				if(type==1 && (ch<'0'||ch>'9') && (ch!=(char)8) ) ke.setKeyChar((char)12);
				if(type==2 && (ch<'0'||ch>'9') && (ch!=(char)8) && (ch!='.') ) ke.setKeyChar((char)12);
				if(type==3 && (ch<'0'||ch>'9') && (ch!=(char)8) && (ch<'A'||ch>'U') ) ke.setKeyChar((char)12);
				if(type==4 && (ch=='\''||ch=='\\'||ch=='$'||ch=='%'||ch==','||ch=='|')) ke.setKeyChar((char)12);
				if(type==5 && (ch<'0'||ch>'9') && (ch!=(char)8) && (ch!='.') && (ch!=',')&& (ch!='-') ) ke.setKeyChar((char)12);
				if(myJTextField.this.getText().length()>=jlen) ke.setKeyChar((char)12);
			}
		};
		addKeyListener(kl);
		
		ActionListener l = new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				copy();
			}
		};
		jcopy.addActionListener(l);

		l = new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				paste();
			}
		};
		jpaste.addActionListener(l);

		jpp.add(jcopy);
		jpp.add(jpaste);

		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if (me.getButton() != MouseEvent.BUTTON1) {
					if (me.getID() == MouseEvent.MOUSE_PRESSED) {
						(jpp).show(me.getComponent(), me.getX(), me.getY());
					}
				}
			}
		};
		addMouseListener(ma);

		tt=type;
		len=jlen;
	}

	/**
	 * Text can arrive without typed keys, for example through paste(), so the text is cleaned
	 * again here. Type 0 removes ', $, % and |, type 4 also removes ',', and the result is then
	 * cut to len. For example, with type 4 and len 5, "a,b$cdef" becomes "abcdef" and then
	 * "abcde".
	 */
	public String getText2(){
		String s=getText();
		if(tt==0) s=s.replaceAll("['\\$%|]", "");
		if(tt==4) s=s.replaceAll("['\\$%|,]", "");
		if(s.length()>len) s=s.substring(0,len);
		return s;
	}

}
