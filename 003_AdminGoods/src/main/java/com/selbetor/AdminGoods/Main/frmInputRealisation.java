/*
 * Shows a small modal dialog for choosing a date for one desk position and saves it through a
 * stored function. In mode 1 the date is loaded and saved unchanged. In mode 2 the product's shelf
 * life in days is read first. The date shown is then the stored date minus that many days, and on
 * saving the entered date plus that many days is written back. The constructor does all the
 * loading, layout and wiring, then shows the dialog, and every button closes it when its action
 * ends.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJCalendar;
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
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Форма для  ввода даты. Задается реализация - то есть конечная дата годности.
 *
 */

public class frmInputRealisation implements KeyListener {
    /**
     * Closed by Escape, by each of the three buttons, or early in the constructor when the
     * shelf-life check or its query fails.
     */
    private JDialog JDDialog;//форма

    private JButton jOK = new JButton("\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c");//Кнопка ОК
    private JButton jNull = new JButton("\u0421\u0431\u0440\u043e\u0441\u0438\u0442\u044c");//Кнопка сброса
    private JButton jCancel = new JButton("\u041e\u0442\u043c\u0435\u043d\u0430");//Кнопка Отмена

    private myJCalendar cl = new myJCalendar();//введенное значение
    private JLabel jLDate = new JLabel("\u0414\u0430\u0442\u0430 \u0433\u043e\u0434\u043d\u043e\u0441\u0442\u0438 \u0442\u043e\u0432\u0430\u0440\u0430");
    public ConnectDB conn; //Локальный обьект, для подключения к базе
    private ResultSet rs = null; //Локальный обьект для результатов запросов
    public LogWriter log; //лог
    /**
     * Set only in mode 2; mode 1 leaves it at 0. The same value is subtracted when loading and
     * added back when saving, so the two conversions cancel out.
     */
    private int daysalive = 0;//дней до окончания срока годности


    //по нажатию ESC - форма закроется
    @Override
    public void keyPressed(KeyEvent evt) {
        // Key code 27 is Escape. This listener is attached to the dialog, OK, Cancel and the
        // calendar, so Escape works while any of them has focus.
        if ((evt.getKeyCode() == 27)) JDDialog.dispose();
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    //Конструктор. Основные действия
    public frmInputRealisation(ConnectDB conn, LogWriter log, Window form, final String listId, final String tmpPos, String dateValue, final int iDesk, final int type) {
        JDDialog = new JDialog(form, "\u0414\u043e\u043f. \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", Dialog.ModalityType.DOCUMENT_MODAL);
        Dimension FormSize = new Dimension(350, 130);
        this.conn = conn;
        this.log = log;//Тип формы: 1- реализация, 2- производство
        if (type == 2) {
            jLDate.setText("\u0414\u0430\u0442\u0430 \u043f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0441\u0442\u0432\u0430");
            //Получаю срок годности товара для производства - обязательно
            try {
                // Prefixing '0' lets an empty value convert to 0: '' becomes '0', giving 0, and
                // '30' becomes '030', giving 30. A NULL value comes back as SQL NULL, which getInt
                // reads as 0.
                rs = this.conn.QueryAsk("SELECT TO_NUMBER('0'||value, '99999999') FROM gd_list_addinfo WHERE id_addinfo=25 AND id_list=" + listId + " LIMIT 1");
                if (rs.next()) daysalive = rs.getInt(1);
                // No row, NULL, zero or a negative value all end here: the error is shown and the
                // dialog is disposed before it is ever laid out or shown.
                if (daysalive <= 0) {
                    JOptionPane.showMessageDialog(null, "\u041d\u0435 \u0443\u043a\u0430\u0437\u0430\u043d \u0441\u0442\u0440\u043e\u043a \u0433\u043e\u0434\u043d\u043e\u0441\u0442\u0438 \u0443 \u0442\u043e\u0432\u0430\u0440\u0430.", "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);
                    JDDialog.dispose();
                    return;
                }
            } catch (SQLException ce) {
                this.log.writeErr(ce.getMessage());
                JDDialog.dispose();
                return;
            }
        }

        JDDialog.setLayout(null);
        JDDialog.setSize(FormSize);
        // Centres the dialog on the parent, e.g. a parent at x 100 with width 800 gives 100 + 400
        // - 175 = 325.
        JDDialog.setLocation(form.getX() + form.getWidth() / 2 - (int) FormSize.getWidth() / 2, form.getY() + form.getHeight() / 2 - (int) FormSize.getHeight() / 2);
        JDDialog.setResizable(false);
        JDDialog.addKeyListener(this);

        jOK.setMargin(new Insets(1, 1, 1, 1));
        jCancel.setMargin(new Insets(1, 1, 1, 1));
        // In mode 2 the passed dateValue is always replaced by a value derived from the stored
        // date. In mode 1 it is replaced only when the caller passes "-".
        if (dateValue.equals("-") || type == 2) {
            try {
                // In mode 2 the stored date is moved back by daysalive days, e.g. day 31 of a
                // month with a shelf life of 30 days becomes day 1.
                if (type == 1)
                    rs = this.conn.QueryAsk("SELECT tvalue FROM uaction.gd_manager_list_addinfo WHERE id_desk=" + iDesk + " AND pos=" + tmpPos + " AND tvalue IS NOT NULL AND typ=1 AND subtyp=0 LIMIT 1");
                else
                    //Для производства дата вычисляется: из даты годности вычитается срок годности в днях.
                    rs = this.conn.QueryAsk("SELECT TO_CHAR(TO_TIMESTAMP(tvalue,'YYYY-MM-DD')-interval'1 day'*" + daysalive + ", 'YYYY-MM-DD') FROM uaction.gd_manager_list_addinfo WHERE id_desk=" + iDesk + " AND pos=" + tmpPos + " AND tvalue IS NOT NULL AND typ=1 AND subtyp=0 LIMIT 1");
                // No matching row, like a query error, leaves dateValue empty, so the calendar
                // keeps its own initial value.
                if (rs.next()) {
                    dateValue = rs.getString(1);
                } else {
                    dateValue = "";
                }
            } catch (SQLException ce) {
                this.log.writeErr(ce.getMessage());
                dateValue = "";
            }
        }

        if (!dateValue.equals("")) cl.setValue(dateValue);

        //при нажатии ОК, то выполнится процедура,
        //которая запишет в базу введенное значение.
        jOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Mode 1 stores the calendar value as is. Mode 2 adds daysalive on the server,
                    // reversing the load query, so both modes store the same kind of date. On
                    // failure the error is shown, but the dialog still closes below.
                    if (type == 1) conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('" + iDesk + "','" + tmpPos + "',1,0,'0','" + cl.getValue() + "')");
                    else
                        conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('" + iDesk + "','" + tmpPos + "',1,0,'0',TO_CHAR(TO_TIMESTAMP('" + cl.getValue() + "','YYYY-MM-DD')+interval'1 day'*" + daysalive + ",'YYYY-MM-DD'))");
                } catch (SQLException ce) {
                    JOptionPane.showMessageDialog(null, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044b\u0445 \u0434\u0430\u043d\u043d\u044b\u0445" + ce.toString(), "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);

                }

                JDDialog.dispose();
            }
        });

        jOK.addKeyListener(this);

        //Нажатие на кнопку удаления даты годности
        jNull.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Passing NULL for the last two arguments clears the stored date for this
                    // position, in either mode.
                    conn.ExecAsk("SELECT * FROM uaction.gf_manager_mod_art_param('" + iDesk + "','" + tmpPos + "',1,0,NULL,NULL)");
                } catch (SQLException ce) {
                    JOptionPane.showMessageDialog(null, "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044b\u0445 \u0434\u0430\u043d\u043d\u044b\u0445" + ce.toString(), "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);

                }

                JDDialog.dispose();
            }
        });

        //при нажатии на кнопку отмена, происходит закрытие формы
        jCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JDDialog.dispose();
            }
        });
        jCancel.addKeyListener(this);

        // The layout is null, so every component needs explicit bounds. The buttons sit right to
        // left as OK, Reset and Cancel at x 235, 135 and 35.
        jLDate.setBounds(new Rectangle(10, 10, 170, 25));
        cl.setBounds(new Rectangle(180, 10, 155, 25));
        jOK.setBounds(new Rectangle(235, 40, 100, 25));
        jNull.setBounds(new Rectangle(135, 40, 100, 25));
        jCancel.setBounds(new Rectangle(35, 40, 100, 25));
        cl.addKeyListener(this);

        //Помещаю все компоненты на форму
        JDDialog.add(jOK, null);
        JDDialog.add(jCancel, null);
        JDDialog.add(jNull, null);
        JDDialog.add(jLDate, null);
        JDDialog.add(cl, null);

        //делаем видимой :-)
        JDDialog.setVisible(true);
    }
}
