/*
 * Builds a date-time picker from hour and minute spinners shown with two digits beside a
 * myJCalendar day field, and converts their values to and from text. The constructors lay out the
 * panels and set the spinners from the current time. The getValue methods join SDay's value with
 * zero-padded hour and minute in different layouts, and the setValue methods parse strings back by
 * fixed character positions.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class myJTimer extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Ranges are 0-23 and 0-59; the initial value 1 remains only when the time is not taken from
     * the clock.
     */
    public JSpinner Shour = new JSpinner(new SpinnerNumberModel(1, 0, 23, 1));
    
    public JSpinner Sminute = new JSpinner(new SpinnerNumberModel(1, 0, 59, 1));
    
    public myJCalendar SDay = new myJCalendar();
    
    public JPanel pl1 = new JPanel();
    
    public JPanel pl2 = new JPanel();
    
    public JPanel pl3 = new JPanel();

    JComponent editor1 = new JSpinner.NumberEditor(Shour, "00");
    
    JComponent editor2 = new JSpinner.NumberEditor(Sminute, "00");
    
    /**
     * Read once at construction, so the spinners show the time the panel was created.
     */
    Calendar calendar = new GregorianCalendar();
    
    public myJTimer()
    {
        setLayout(new BorderLayout());
        
        pl1.setLayout(new BorderLayout());
        pl2.setLayout(new BorderLayout());
        pl3.setLayout(new GridLayout(1,2));
        
        
        Shour.setEditor(editor1);
        Sminute.setEditor(editor2);
        
        Shour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        Sminute.setValue(calendar.get(Calendar.MINUTE));

        pl1.add(Shour, BorderLayout.CENTER);
        pl1.add(new JLabel(":"), BorderLayout.EAST);
        
        pl2.add(new JLabel(" "), BorderLayout.EAST);
        pl2.add(Sminute, BorderLayout.CENTER);

        pl3.add(pl1);
        pl3.add(pl2);
        
        add(pl3, BorderLayout.WEST);
        add(SDay, BorderLayout.CENTER);
        return;
    }
    
    public myJTimer(boolean p)
    {
        setLayout(new BorderLayout());
        
        pl1.setLayout(new BorderLayout());
        pl2.setLayout(new BorderLayout());
        pl3.setLayout(new GridLayout(1,2));
        
        
        Shour.setEditor(editor1);
        Sminute.setEditor(editor2);
        
        // With p false the spinners keep their initial value 1, so getValue still reports hour 01
        // and minute 01.
        if(p)
        {
            Shour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            Sminute.setValue(calendar.get(Calendar.MINUTE));
        }
        
        pl1.add(Shour, BorderLayout.CENTER);
        pl1.add(new JLabel(":"), BorderLayout.EAST);
        
        pl2.add(new JLabel(" "), BorderLayout.EAST);
        pl2.add(Sminute, BorderLayout.CENTER);

        // without time the hour and minute spinners are not shown
        if(p)
        {
            pl3.add(pl1);
            pl3.add(pl2);
        }
        
        add(pl3, BorderLayout.WEST);
        add(SDay, BorderLayout.CENTER);
        return;
    }

    public String getValue()
    {
        String s1 = Shour.getValue().toString();
        String s2 = Sminute.getValue().toString();

        // Spinner values carry no leading zero, so single digits are padded: hour 7 and minute 5
        // give "<day> 070500".
        if(s1.length() == 1) s1 = "0"+s1;
        if(s2.length() == 1) s2 = "0"+s2;
        
        return SDay.getValue()+" "+s1+s2+"00";
    }

    public String getValue2()
    {
        String s1 = Shour.getValue().toString();
        String s2 = Sminute.getValue().toString();

        if(s1.length() == 1) s1 = "0"+s1;
        if(s2.length() == 1) s2 = "0"+s2;
        
        // Same padding; hour 7 and minute 5 give "<day> 07:05:00".
        return SDay.getValue()+" "+s1+":"+s2+":00";
    }

    public String getValue3()
    {
        String s1 = Shour.getValue().toString();
        String s2 = Sminute.getValue().toString();

        if(s1.length() == 1) s1 = "0"+s1;
        if(s2.length() == 1) s2 = "0"+s2;
        
        return SDay.getValue()+" "+s1+":"+s2;
    }
    
    public String getDay()
    { 
        // The spinners are ignored and the time part is always zeros.
        return SDay.getValue()+" 000000";
    }
    
    /**
     * Expects HHMM in characters 0-3 and a ten-character day in characters 5-14, e.g. "0705 "
     * followed by the day; a shorter string throws StringIndexOutOfBoundsException.
     */
    public void setValue(String s)
    {
        SDay.setValue(s.substring(5, 15));
        
        Shour.setValue(func.StrToInt(s.substring(0, 2)));
        Sminute.setValue(func.StrToInt(s.substring(2, 4)));
        return;
    }

    /**
     * Expects a ten-character day, one separator, then HH:MM in characters 11-15, which is the
     * layout getValue3 produces for a ten-character day.
     */
    public void setValue2(String s)
    {
        SDay.setValue(s.substring(0, 10));
        
        Shour.setValue(func.StrToInt(s.substring(11, 13)));
        Sminute.setValue(func.StrToInt(s.substring(14, 16)));
        return;
    }
}
