/*
 * Password field with a key listener that replaces each further typed character with control code
 * 12 once the field already holds jlen characters.
 */
package com.selbetor.AdminGoods.mycomp;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPasswordField;

public class myJPassField extends JPasswordField {
	private static final long serialVersionUID = 1L;

	// поле ввода пароля не длиннее jlen символов
	public myJPassField(final int jlen) {
		KeyListener kl = new KeyListener(){
			public void keyPressed(KeyEvent ke){}
			public void keyReleased(KeyEvent ke){}
			public void keyTyped(KeyEvent ke){
				if(myJPassField.this.getPassword().length>=jlen) ke.setKeyChar((char)12);
			}
		};
		addKeyListener(kl);
	}
}
