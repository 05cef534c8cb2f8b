/*
 * Builds a panel with hour and minute spinners beside a myJCalendar day picker, and formats the
 * three values as text. The spinners start at 1. They are set to the clock time of the moment the
 * panel was created, taken from the calendar field, either always or only when first is true.
 * getValue, getValue2 and getDay join the day picker's value with a zero-padded time in different
 * formats.
 */
package com.selbetor.AdminGoods.mycomp;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class myJTimer extends JPanel {
	private static final long serialVersionUID = 1L;

	public JSpinner Shour = new JSpinner(new SpinnerNumberModel(1,0,23,1));
	public JSpinner Sminute = new JSpinner(new SpinnerNumberModel(1,0,59,1));
	public myJCalendar SDay = new myJCalendar();
	public JPanel pl1 = new JPanel();
	public JPanel pl2 = new JPanel();
	public JPanel pl3 = new JPanel();
	/**
	 * The "00" pattern shows each spinner with two digits, so 5 is displayed as 05.
	 */
	JComponent editor1 = new JSpinner.NumberEditor(Shour, "00");
	JComponent editor2 = new JSpinner.NumberEditor(Sminute, "00");
	Calendar calendar = new GregorianCalendar();

	//конструктор с текущим установленным временем
	public myJTimer() {
		myJTimer.this.setLayout(new BorderLayout());
		pl1.setLayout(new BorderLayout());
		pl2.setLayout(new BorderLayout());
		pl3.setLayout(new GridLayout(1,2));
		Shour.setEditor(editor1);	
		Sminute.setEditor(editor2);	
		Shour.setValue(calendar.get(GregorianCalendar.HOUR_OF_DAY));
		Sminute.setValue(calendar.get(GregorianCalendar.MINUTE));
		pl1.add(Shour,BorderLayout.CENTER);
		pl1.add(new JLabel(":"),BorderLayout.EAST);
		pl2.add(new JLabel(" "),BorderLayout.EAST);
		pl2.add(Sminute,BorderLayout.CENTER);
		pl3.add(pl1);pl3.add(pl2);
		myJTimer.this.add(pl3,BorderLayout.WEST);
		myJTimer.this.add(SDay,BorderLayout.CENTER);
	}

	//конструктор с верным или ложным флагом устанавливать время
	public myJTimer(boolean first) {
		myJTimer.this.setLayout(new BorderLayout());
		pl1.setLayout(new BorderLayout());
		pl2.setLayout(new BorderLayout());
		pl3.setLayout(new GridLayout(1,2));
		Shour.setEditor(editor1);	
		Sminute.setEditor(editor2);	
		if (first){
			Shour.setValue(calendar.get(GregorianCalendar.HOUR_OF_DAY));
			Sminute.setValue(calendar.get(GregorianCalendar.MINUTE));
		}
		pl1.add(Shour,BorderLayout.CENTER);
		pl1.add(new JLabel(":"),BorderLayout.EAST);
		pl2.add(new JLabel(" "),BorderLayout.EAST);
		pl2.add(Sminute,BorderLayout.CENTER);
		if (first){pl3.add(pl1);pl3.add(pl2);}
		myJTimer.this.add(pl3,BorderLayout.WEST);
		myJTimer.this.add(SDay,BorderLayout.CENTER);
	}

	public String getValue(){
		String hh=Shour.getValue().toString();
		String mm=Sminute.getValue().toString();
		// Adds a leading zero to one-digit values. For example, hour 9 and minute 5 give "0905",
		// so the result ends in " 090500".
		if (hh.length()==1) hh="0"+hh;
		if (mm.length()==1) mm="0"+mm;
		return SDay.getValue()+" "+hh+mm+"00";
	}

	public String getValue2(){
		String hh=Shour.getValue().toString();
		String mm=Sminute.getValue().toString();
		if (hh.length()==1) hh="0"+hh;
		if (mm.length()==1) mm="0"+mm;
		// The same values formatted with colons, such as " 09:05:00".
		return SDay.getValue()+" "+hh+":"+mm+":00";
	}
	
	/**
	 * Ignores the spinners and always appends a time of "000000".
	 */
	public String getDay(){
		return SDay.getValue()+" "+"000000";
	}
	
}
