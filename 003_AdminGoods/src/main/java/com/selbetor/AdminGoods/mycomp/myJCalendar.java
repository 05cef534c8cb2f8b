/*
 * A compact Swing date picker: a read-only text field with a "..." button that opens a popup for
 * choosing either a month and year or a single day. The frmMain and boolean constructors build a
 * month-only popup, where the arrows move yy/mm and "Выбрать" commits the choice as MM/yyyy. The
 * no-argument constructor adds a 6x7 day grid, where clicking a day commits dd/MM/yyyy. The
 * yy/mm/dd fields hold the position being browsed and thisyy/thismm/thisdd hold the committed
 * choice; opening the popup copies the committed values into the browsing ones. All getters slice
 * the field text at fixed character positions, so they depend on which format was last written.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class myJCalendar extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton btn = new JButton("..."); 
	private JTextField field = new JTextField("");
    private JPanel hide = new JPanel();
    private JPopupMenu jpopup = new JPopupMenu();
    
    
    /**
     * Day cells for the grid, 6 rows of 7 columns, in Monday-first order; only the no-argument
     * constructor creates them.
     */
    protected JButton[][] labs;
    /**
     * Header buttons showing the weekday names, placed as the first row of the 7x7 grid.
     */
    private JButton[] b;

    private JButton BLeft = new JButton("<");
    private JButton BSLeft = new JButton("<<");
    /**
     * Caption in the form "month name, year" for the month being browsed; every navigation handler
     * rewrites it.
     */
    private JLabel Labelo = new JLabel("");
    private JButton BRight = new JButton(">");
    private JButton BSRight = new JButton(">>");
    private JButton BOk = new JButton("Выбрать");
    
	/**
	 * Browsing position, changed by the arrows; it only becomes the selection when copied into
	 * thisyy/thismm/thisdd.
	 */
	protected int yy,mm,dd;

    private Calendar calendar = new GregorianCalendar();

    /**
     * Committed selection, written back to the field; mm-style values are 0-based, so field text
     * shows thismm+1.
     */
    private int thisyy, thismm, thisdd;
    private frmMain mainform;

    /**
     * Number of empty cells before day 1 in the grid, from 0 (month starts Monday) to 6 (month
     * starts Sunday); recompute sets it.
     */
    protected int leadGap = 0;

    public static final String[] months = {"Январь","Февраль","Март","Апрель","Май","Июнь","Июль","Август","Сентябрь","Октябрь","Ноябрь","Декабрь"};
    public static final String[] days   = {"Пн","Вт","Ср","Чт","Пт","Сб","Вс"};
    /**
     * Days per month in a non-leap year; recompute adds one to February when isLeap holds.
     */
    public static final int[] dom = {31,28,31,30,31,30,31,31,30,31,30,31};

    /**
     * Original text colour, saved so showdate can undo hideDate.
     */
    private Color mcolor;
    private boolean bvisible = true;

    
    private class ActionBLeft implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		// Going back from January (mm 0) wraps to December of the previous year; at year 0 and
    		// January nothing changes.
    		if (mm > 0) mm--; else if (yy > 0) { mm =11; yy--; }
    		Labelo.setText(months[mm]+", "+yy);
    		hide.repaint();
    	}
    } 
    private class ActionBRight implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		// Going forward from December wraps to January of the next year, up to the 3000 limit.
    		if (mm < 11) mm++; else if (yy < 3000) { mm =0; yy++; }
    		Labelo.setText(months[mm]+", "+yy);
    		hide.repaint();
    	}
    }    
    private class ActionBSLeft implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		if (yy > 0) {
    			yy--;
    			Labelo.setText(months[mm]+", "+yy);
    			hide.repaint();
    		}
    	}
    } 
    private class ActionBSRight implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		if (yy < 3000) {
    			yy++;
    			Labelo.setText(months[mm]+", "+yy);
    			hide.repaint();
    		}
    	}
    }
    private class ActionBOk implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		thisyy = yy;
    		thismm = mm;
    		// Writes the month-only form, e.g. month index 2 and year 1999 give "03/1999", so
    		// getValue below takes its 7-character branch.
    		field.setText(new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
    		showdate();
    		// Pushes the committed value back to the main form in yyyy-MM form, the same layout
    		// the frmMain constructor reads from it.
    		mainform.sInvoicwDate = getValue();
    		jpopup.setVisible(false);
    	}
    }
    private class ActionBtn implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		JButton bt = (JButton)e.getSource();
    		// Restores the browsing position from the committed choice, so months browsed earlier
    		// without pressing "Выбрать" are discarded.
    		yy = thisyy;
    		mm = thismm;
    		Labelo.setText(months[mm]+", "+yy);
    		hide.repaint();
    		// Opens the popup directly below the button, offset by the button's height.
    		jpopup.show(bt,0,bt.getHeight());
    	}
    }      
    
    public myJCalendar(frmMain mainform) {
        setLayout(new BorderLayout());

        this.mainform = mainform;
    	field.setEditable(false);
    	field.setDisabledTextColor(Color.BLACK);
    	mcolor = field.getForeground();

        hide.setPreferredSize(new Dimension(250,65));
        hide.setBorder(BorderFactory.createEtchedBorder());
        hide.setLayout(new BorderLayout());
        
    	// Reads the starting month from characters 5-6 and the year from characters 0-3 of the
    	// main form's date string; the month is made 0-based.
    	thismm = func.StrToInt(mainform.sInvoicwDate.substring(5, 7))-1;
    	thisyy = func.StrToInt(mainform.sInvoicwDate.substring(0, 4));
    	
    	field.setText(new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
		
        showdate();
        
        JPanel panel = new JPanel(new GridBagLayout());
        Labelo.setHorizontalAlignment(SwingConstants.CENTER);

        BSLeft.setMargin(new Insets(1,1,1,1));
        BLeft.setMargin(new Insets(1,1,1,1));
        BSRight.setMargin(new Insets(1,1,1,1));
        BRight.setMargin(new Insets(1,1,1,1));
        BSLeft.addActionListener(new ActionBSLeft());
        BSRight.addActionListener(new ActionBSRight());
        BLeft.addActionListener(new ActionBLeft());
        BRight.addActionListener(new ActionBRight());
        BOk.setMargin(new Insets(1,1,1,1));
        BOk.addActionListener(new ActionBOk());
        
        panel.add(BSLeft, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BLeft, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        // Only the caption has weightx 1, so it takes all spare width between the arrow buttons;
        // BOk sits under it in row 1.
        panel.add(Labelo, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BRight, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BSRight, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BOk, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),0,0));

        hide.add("North", panel);

        jpopup.add(hide);
        btn.addActionListener(new ActionBtn());
        btn.setMargin(new Insets(1,3,1,3));
        add(btn, "East");
        add(field, "Center");
    }
    
    /**
     * Month-only picker starting at the current month; unlike the frmMain version it does not
     * write the choice anywhere but the field.
     */
    public myJCalendar(boolean mes) {
        setLayout(new BorderLayout());

    	field.setEditable(false);
    	field.setDisabledTextColor(Color.BLACK);
    	hide.setPreferredSize(new Dimension(250,65));
    	mcolor = field.getForeground();

        hide.setBorder(BorderFactory.createEtchedBorder());
        hide.setLayout(new BorderLayout());
        thisyy = calendar.get(Calendar.YEAR);
        thismm = calendar.get(Calendar.MONTH);
        thisdd = calendar.get(Calendar.DAY_OF_MONTH);
        field.setText(new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
        showdate();
		
        
        JPanel panel = new JPanel(new GridBagLayout());
        Labelo.setHorizontalAlignment(SwingConstants.CENTER);
        
        BSLeft.setMargin(new Insets(1,1,1,1));
        BLeft.setMargin(new Insets(1,1,1,1));
        BSRight.setMargin(new Insets(1,1,1,1));
        BRight.setMargin(new Insets(1,1,1,1));
        // The four navigation handlers below work like the named inner classes used by the frmMain
        // constructor, with the same 0 and 3000 year limits.
        BSLeft.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent e) 
      	  {
      		  if (yy>0) { 
      			  yy = yy -1;
      			  Labelo.setText(months[mm]+", "+yy);
      			  hide.repaint();
      		  }
      	  }
      	});
        BSRight.addActionListener(new ActionListener() {
       	  public void actionPerformed(ActionEvent e) 
       	  {
       		  if (yy<3000) { 
       			  yy = yy + 1;
       			  Labelo.setText(months[mm]+", "+yy);
       			  hide.repaint();
       		  }
       	  }
       	});
        BLeft.addActionListener(new ActionListener() {
       	  public void actionPerformed(ActionEvent e) 
       	  {
       		  if (mm>0) {
       			  mm = mm - 1;
       		  } else if (yy>0) { mm = 11; yy = yy - 1; } 
   			  Labelo.setText(months[mm]+", "+yy);
   			  hide.repaint();
       	  }
       	});
        BRight.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent e) 
      	  {
      		  if (mm<11) {
      			  mm = mm + 1;
      		  } else if (yy <3000) { mm = 0; yy = yy + 1; } 
  			  Labelo.setText(months[mm]+", "+yy);
  			  hide.repaint();
      	  }
      	});
        BOk.setMargin(new Insets(1,1,1,1));
        BOk.addActionListener(new ActionListener() {
        	  public void actionPerformed(ActionEvent e) 
        	  {
        		  thisyy = yy;
        		  thismm = mm;
        		  field.setText(new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
        		  showdate();
             	  jpopup.setVisible(false);
        	  }
        	});
        
        panel.add(BSLeft, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BLeft, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(Labelo, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BRight, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BSRight, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BOk, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0),0,0));

        hide.add("North", panel);
        jpopup.add(hide);
        btn.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent ae) 
      	  {
      		  JButton fl = (JButton)ae.getSource();
      		  yy = thisyy;
      		  mm = thismm;
      		  Labelo.setText(months[mm]+", "+yy);
      		  hide.repaint();
      		  jpopup.show(fl,0,fl.getHeight());
      	  }
      	});
        btn.setMargin(new Insets(1,3,1,3));
        add(btn, "East");
        add(field, "Center");
    }
    
    public myJCalendar() {
        setLayout(new BorderLayout());

        field.setEditable(false);
        field.setDisabledTextColor(Color.BLACK);
        mcolor = field.getForeground();

        // Taller than the month-only variants to make room for the day grid.
        hide.setPreferredSize(new Dimension(250,200));

        hide.setBorder(BorderFactory.createEtchedBorder());
        hide.setLayout(new BorderLayout());
        thisyy = calendar.get(Calendar.YEAR);
        thismm = calendar.get(Calendar.MONTH);
        thisdd = calendar.get(Calendar.DAY_OF_MONTH);
        // The field starts with today in dd/MM/yyyy form, the 10-character layout all the
        // day-based getters expect.
        field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
        showdate();
        
        
        JPanel panel = new JPanel(new GridBagLayout());
        Labelo.setHorizontalAlignment(SwingConstants.CENTER);

        BSLeft.setMargin(new Insets(1,1,1,1));
        BLeft.setMargin(new Insets(1,1,1,1));
        BSRight.setMargin(new Insets(1,1,1,1));
        BRight.setMargin(new Insets(1,1,1,1));
        BSLeft.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent e) 
      	  {
      		  if (yy>0) { 
      			  // clearDayActive must run before yy or mm change: it finds the highlighted cell
      			  // using the current leadGap, which recompute then replaces.
      			  clearDayActive();
      			  yy = yy - 1;
      			  recompute();
      		  }
      	  }
      	});
        BSRight.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent e) 
      	  {
      		  if (yy<3000) { 
      			  clearDayActive();
      			  yy = yy + 1;
      			  recompute();
      		  }
      	  }
      	});
        BLeft.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent e) 
      	  {
      		  if (mm>0) {
      			  clearDayActive();
      			  mm = mm - 1;
      		  } else if (yy>0) { clearDayActive(); mm = 11; yy = yy - 1; } 
      		  recompute();
      	  }
      	});
        BRight.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent e) 
      	  {
      		  if (mm<11) {
      			  clearDayActive();
      			  mm = mm + 1;
      		  } else if (yy <3000) { clearDayActive(); yy = yy + 1; mm = 0; } 
      		  recompute();
      	  }
      	});
        
        panel.add(BSLeft, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BLeft, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(Labelo, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BRight, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));
        panel.add(BSRight, new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0),0,0));

        hide.add("North", panel);
        
        JPanel panel1 = new JPanel();
        // Seven rows: one of weekday headers plus six of days. Six rows hold 42 cells, and the
        // last day's index is at most 6 + 31 - 1 = 36.
        panel1.setLayout(new GridLayout(7,7));
        
        labs = new JButton[6][7];
        b    = new JButton[7];
        
        for (int i=0; i<7; i++) {
            panel1.add( (b[i] = new JButton(days[i])) );
            b[i].setMargin(new Insets(1,1,1,1));
        }
        
        ActionListener showInfo = new ActionListener() {
      	  public void actionPerformed(ActionEvent e) {
      	    // A JButton's action command defaults to its text, so blank padding cells yield "" and
      	    // are ignored, while numbered cells parse to their day.
      	    String value =  e.getActionCommand();
      	    if (!value.equals("")) {
      	    	clearDayActive();
      	        // setDayActive commits the browsed month and year along with the clicked day, then
      	        // the popup closes.
      	        setDayActive(Integer.parseInt(value));
            	jpopup.setVisible(false);
      	    }
      	  }
      		};
        
        
        for (int i=0; i<6; i++) { 
            for (int j=0; j<7; j++) {
                panel1.add( (labs[i][j] = new JButton("")) );
                labs[i][j].addActionListener(showInfo);
                labs[i][j].setMargin(new Insets(1,1,1,1));
            }
        }

        hide.add("Center", panel1);

        jpopup.add(hide);
        btn.addActionListener(new ActionListener() {
      	  public void actionPerformed(ActionEvent ae) 
      	  {
      		  JButton fl = (JButton)ae.getSource();
      		  // The old highlight is removed before the committed values are reloaded, because its
      		  // cell position depends on the current leadGap and thisdd.
      		  clearDayActive();
      		  yy = thisyy;
      		  mm = thismm;
      		  dd = thisdd;
      		  recompute();
      		  jpopup.show(fl,0,fl.getHeight());
      	  }
      	});
        btn.setMargin(new Insets(1,3,1,3));
        add(btn, "East");
        add(field, "Center");
    }

    public boolean isLeap(int yyyy) {
        // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400; so 1900 is not
        // a leap year and 2000 is.
        return ( yyyy % 4 == 0 && yyyy % 100 != 0 ) || (yyyy % 400 ==0);
    }

    /**
     * Refills the day grid for the browsed yy/mm. It places day i at flat index leadGap+i-1, then
     * splits that into row /7 and column %7.
     */
    protected void recompute() {
        // An out-of-range month is forced to January, so the dom and months lookups stay in
        // bounds.
        if (mm<0 || mm>11) mm=0;
        calendar = new GregorianCalendar(yy, mm, dd);
        // offset of the 1st in a Monday-first week
        leadGap  = new GregorianCalendar(yy, mm, 1).get(Calendar.DAY_OF_WEEK)-2;
        // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so subtracting 2 gives Monday 0 and
        // Sunday -1, which is mapped to 6. E.g. a Wednesday (4) gives 2, day 1 lands in labs[0][2]
        // and day 10 at index 11, i.e. labs[1][4].
        if (leadGap==-1) leadGap=6;

        // Get feb right
        int mdays = dom[mm];
        if (isLeap(calendar.get(Calendar.YEAR)) && mm==1)
            mdays++;

        // Clear out dates for invalid days.
        for (int i=0; i < leadGap; i++)
            labs[0][i].setText("");

        for(int i = 1; i <= mdays; i++)
            labs[(leadGap+i-1)/7][(leadGap+i-1)%7].setText(Integer.toString(i));

        // Blanks every cell after the last day up to 42, so a shorter month leaves no numbers from
        // the month shown before.
        for(int i = leadGap + mdays; i<42; i++)
            labs[i/7][i%7].setText("");
        
        // The green highlight is redrawn only when the grid shows the month that holds the
        // committed day.
        if (mm == thismm && yy == thisyy) setDayActive(thisdd);
        
        Labelo.setText(months[mm]+", "+yy);
        hide.repaint();
    }
    
    /**
     * Resets the committed day's cell to a default button background. It uses the current leadGap,
     * so it must run while the grid still shows the month the highlight was drawn for.
     */
    private void clearDayActive() {
    	if (thisdd > 0) {
    		JButton b = labs[(leadGap+thisdd-1)/7][(leadGap+thisdd-1)%7];
    		b.setBackground((new JButton()).getBackground());
    		b.repaint();
    	}
    }
    
    public void setDayActive(int dd) {
    	// A day of 0 or less falls back to today's day of the month.
    	if (dd<=0) {
    		thisdd = (new GregorianCalendar()).get(Calendar.DAY_OF_MONTH);
    	} else thisdd = dd;
    	// The committed month and year come from the browsed yy/mm, so the selection always
    	// matches the grid on screen.
    	thismm = mm;
    	thisyy = yy;
    	field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
        showdate();
    	Component lb = labs[(leadGap+thisdd-1)/7][(leadGap+thisdd-1)%7];
    	lb.setBackground(Color.GREEN);
    	lb.repaint();
    }

    public String getValue() {
    	// Text longer than 7 characters is read as dd/MM/yyyy and returned as yyyy-MM-dd;
    	// otherwise it is read as MM/yyyy and returned as yyyy-MM.
    	if (field.getText().length() > 7) {
    		return field.getText().substring(6,10) +"-"+ field.getText().substring(3,5) +"-"+ field.getText().substring(0,2);
    	} else return field.getText().substring(3,7) +"-"+field.getText().substring(0,2);
    }
    /**
     * Needs the 10-character dd/MM/yyyy text; on the 7-character month-only form, substring(6,10)
     * throws.
     */
    public String getValuePoint() {
   		return field.getText().substring(0,2) +"."+ field.getText().substring(3,5) +"."+ field.getText().substring(6,10); // ddmmyyyy    	
    }    
    public String getValueLine() {
   		return field.getText().substring(0,2) +"/"+ field.getText().substring(3,5) +"/"+ field.getText().substring(6,10); // ddmmyyyy    	
    }
    /**
     * Takes the last two digits of the year (characters 8-9), then month and day, with no
     * separators.
     */
    public String getShortValue() {
    	return field.getText().substring(8,10)+field.getText().substring(3,5)+ 
    		   field.getText().substring(0,2); // yymmdd
    }
    
    public void setValue(Date md) {
    	clearDayActive();
    	// The field is written before the this* fields change, so clearDayActive above has already
    	// used the old day.
    	field.setText((new SimpleDateFormat("dd/MM/yyyy")).format(md));
        showdate();
    	// Day, month and year are re-read from the Date by separate formatters; the month becomes
    	// 0-based to match Calendar.
    	thisdd = func.StrToInt((new SimpleDateFormat("dd")).format(md));
    	thismm = func.StrToInt((new SimpleDateFormat("MM")).format(md))-1;
    	thisyy = func.StrToInt((new SimpleDateFormat("yyyy")).format(md));
    	recompute();
    }

    /**
     * Expects the year at characters 0-3, the month at 5-6 and the day at 8-9, e.g. a yyyy-MM-dd
     * string as getValue returns.
     */
    public void setValue(String md) {
    	clearDayActive();
    	thisdd = func.StrToInt(md.substring(8,10));
    	thismm = func.StrToInt(md.substring(5,7))-1;
    	thisyy = func.StrToInt(md.substring(0,4));
    	field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
        showdate();
    	recompute();
    }

    public void setValueYYMMDD(String md) {
    	clearDayActive();
    	thisdd = func.StrToInt(md.substring(4,6));
    	thismm = func.StrToInt(md.substring(2,4))-1;
    	// Two-digit years are read as 2000 plus their value, so "NN" becomes 20NN; this is the
    	// reverse of getShortValue.
    	thisyy = 2000+func.StrToInt(md.substring(0,2));
    	field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
        showdate();
    	recompute();
    }    

    /**
     * Reads the same dd/MM/yyyy layout that getValuePoint and getValueLine slice.
     */
    public void setValueDDMMYYYY(String md) {
    	clearDayActive();
    	thisdd = func.StrToInt(md.substring(0,2));
    	thismm = func.StrToInt(md.substring(3,5))-1;
    	thisyy = func.StrToInt(md.substring(6,10));
    	field.setText(new DecimalFormat("00").format(thisdd)+"/"+new DecimalFormat("00").format(thismm+1)+"/"+new DecimalFormat("0000").format(thisyy));
        showdate();
    	recompute();
    } 
    
    /**
     * Forwards key listeners to the inner field and button, which take the keyboard focus, rather
     * than to the panel itself.
     */
    public void addKeyListener(KeyListener k) {
    	field.addKeyListener(k);
        btn.addKeyListener(k);
    }

    /**
     * Enables or disables only the field and button; the panel's own enabled state is left as it
     * was.
     */
    public void setEnabled(boolean enabled) {
    	field.setEnabled(enabled); btn.setEnabled(enabled);
    }
    
    public void hideDate() {
    	// Hides the text by painting it in the background colour; the value stays in the field, so
    	// all getters still work.
    	field.setForeground(field.getBackground());
    	bvisible = false;
    }
    
    /**
     * Undoes hideDate. Every path that writes a new value calls it, so setting a date always makes
     * it visible again.
     */
    public void showdate() {
    	if (!bvisible) {
    		field.setForeground(mcolor);
    		bvisible = true;
    	}
    }
    
    public boolean getvisible(){
    	return bvisible;
    }
}
