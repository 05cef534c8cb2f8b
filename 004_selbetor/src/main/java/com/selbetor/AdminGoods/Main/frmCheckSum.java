package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class frmCheckSum implements KeyListener {
	private JDialog JDDialog;

	// Кнопки
	private JButton jOK=new JButton("Применить");
	private JButton jCancel=new JButton("Отмена");

	// Поля ввода данных
	private myJTextField jTFName=new myJTextField(39, 5);
	private myJTextField jTFName2=new myJTextField(39, 5);

	// Надписи
	private JLabel jLName=new JLabel("Сумма НДС");
	private JLabel jLName2=new JLabel("Сумма закупки с НДС");
	
	String result;
	
	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode()==KeyEvent.VK_ESCAPE)
		{
		    result=null;
		    JDDialog.dispose();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {		
	}

	@Override
	public void keyTyped(KeyEvent e) {		
	}
	
	public frmCheckSum(Window parent)
	{
		// Создаем диалоговое окно
		JDDialog=new JDialog(parent,"Проверка значений", Dialog.ModalityType.DOCUMENT_MODAL);
		Dimension size=new Dimension(350,130);
		JDDialog.setLayout(null);
		JDDialog.setSize(size);
		JDDialog.setLocation(parent.getX()+parent.getWidth()/2-(int)size.getWidth()/2,parent.getY()+parent.getHeight()/2-(int)size.getHeight()/2);
		JDDialog.setResizable(false);
		JDDialog.addKeyListener(this);
		// Действие на кнопку Применить
		jOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if (jTFName.getText().length()==0)
				{
					JOptionPane.showMessageDialog(null,"Не введено значение суммы НДС","Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (jTFName2.getText().length()==0)
				{
					JOptionPane.showMessageDialog(null,"Не введено значение суммы закупки с НДС","Ошибка", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				result=jTFName.getText().replaceAll(",", ".")+";"+jTFName2.getText().replaceAll(",", ".");
				JDDialog.dispose();
			}
		});
		jOK.addKeyListener(this);
		// Действие на кнопку Отмена
		jCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				result=null;
				JDDialog.dispose();
			}
		});
		jCancel.addKeyListener(this);

		// Расположение элементов
		jLName.setBounds(new Rectangle(10, 10, 170, 25));
		jTFName.setBounds(new Rectangle(180, 10, 155, 25));
		
		jLName2.setBounds(new Rectangle(10, 40, 170, 25));
		jTFName2.setBounds(new Rectangle(180, 40, 155, 25));
		
		// Расположение кнопок
		jOK.setBounds(new Rectangle(195, 70, 140, 25));
		jCancel.setBounds(new Rectangle(95, 70, 100, 25));
		
		jTFName.addKeyListener(this);

		JDDialog.add(jOK,null);
		JDDialog.add(jCancel,null);
		JDDialog.add(jTFName,null);		
		JDDialog.add(jLName,null);
		JDDialog.add(jTFName2,null);		
		JDDialog.add(jLName2,null);
	
	}
	
    public String Show()
    {
    	jTFName.setText("");
    	JDDialog.setVisible(true);
    	return result;
	}
}
