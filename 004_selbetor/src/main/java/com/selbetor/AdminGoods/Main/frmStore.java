/*
 * Shows a sortable, searchable list of stores loaded from a database function and lets the user
 * create, change and delete store cards and manage which shops or shop groups each store is linked
 * to. The constructor builds either a standalone frame or a document-modal dialog, wires the
 * buttons, menus and key handlers, loads the list once and shows the window. refresh reloads the
 * table from gf_get_str_list using the search box text plus the filter clause chosen by radiofn,
 * and returns the highest id so the number field can be prefilled with the next value. Selecting a
 * row calls refresh_info, which caches that row's full card in the list_* fields; the edit handler
 * later copies them into the shared input panel. The popup menu's access items call setAZS and
 * showAZS, which query and change gd_store_access rows through the ConnectDB and LogWriter taken
 * from the frmLogo passed in.
 */
package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;
import com.selbetor.func.func;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmStore
{
    /**
     * Column headers; their order must match the four values each refresh row adds and the widths
     * set in the constructor.
     */
    String[]
            columnNames = {"Ном.", "Наименование", "Телефон", "Статус"};
    /**
     * Starts with no rows; the table is filled only by refresh.
     */
    Object[][] data =
            {
            };

    /**
     * Table model shared by the table, the row sorter and every handler that reads store ids from
     * column 0.
     */
    private DefaultTableModel model = new DefaultTableModel(data, columnNames)
    {
        // Every cell is read-only; changes go through the create and edit dialogs instead.
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        // Reporting Long for the id column lets the auto-created row sorter compare ids as
        // numbers, so 9 sorts before 12 instead of after it as text would.
        @Override public Class<?> getColumnClass(int columnIndex)
        {
            switch (columnIndex)
            {
                case 0:
                    return Long.class;
                default:
                    return Object.class;
            }
        }
    };
    private JTable jTable = new JTable(model);
    private TableColumn column = null;
    private JScrollPane JScroll;

    /**
     * Action buttons placed at absolute positions along the bottom edge.
     */
    private JButton
            jBDel = new JButton(),
            jBNew = new JButton(),
            jBEdit = new JButton();
    /**
     * Input fields of the card editor; the same instances serve both the create and the edit
     * dialog, so each handler sets every text field before showing the panel.
     */
    private myJTextField
            jTFName = new myJTextField(39, 0),
            jTFIndex = new myJTextField(5, 1),
            jTFAddress = new myJTextField(1023, 0),
            jTFphone = new myJTextField(1023, 0),
            jTFextra = new myJTextField(1023, 0);
    /**
     * Status selector; index 0 is inactive and 1 active, and that index is sent to the database
     * and restored from list_uses.
     */
    private JComboBox
            jCBEnable = new JComboBox();
    private JLabel
            jLIndex = new JLabel("Номер *"),
            jLName = new JLabel("Наименование *"),
            jLIEnable = new JLabel("Статус *"),
            jLAddress = new JLabel("Адрес"),
            jLphone = new JLabel("Телефон"),
            jLextra = new JLabel("Дополнительно");
    /**
     * Six label/field rows in a 6x2 grid, embedded in the confirmation dialogs through jPAll.
     */
    private JPanel jPInsert = new JPanel(new GridLayout(6, 2));

    private JScrollPane jInputT;
    /**
     * Read-only detail box under the list, filled by refresh_info with the selected card.
     */
    private JTextArea JTOut = new JTextArea();

    /**
     * Wraps the input grid and the jText prompt line so one panel serves both the create and the
     * edit confirmation.
     */
    private JPanel jPAll = new JPanel(new BorderLayout());
    private JLabel jText = new JLabel(" ");

    /**
     * Owner object holding conn, log, Type and localConf; also handed to frmShopNum by the filter
     * menu.
     */
    private frmLogo frmLogoInLocal;
    public ConnectDB conn;
    /**
     * Result set shared by refresh, refresh_info and showAZS; each query replaces it.
     */
    private ResultSet rs = null;
    /**
     * Receives a plain-text id and name listing on each refresh.
     */
    private JEditorPane ep = new JEditorPane();

    public LogWriter log;
    /**
     * Id of the card last loaded by refresh_info, or -1 when nothing is cached; refresh resets it
     * so the next selection always queries again.
     */
    private int list_num = -1;
    /**
     * Cached fields of the selected card, copied into the editor when the edit button is pressed.
     */
    private String
            list_name = "",
            list_address = "",
            list_phone = "",
            list_extra = "";

    /**
     * Cached status as a combo index: 1 for active, 0 for inactive.
     */
    private int
            list_uses = 0;

    private JLabel
            lblFind = new JLabel("Поиск:");
    private JTextField
            tfFind = new JTextField();
    private JButton
            btFind = new JButton("Найти");

    /**
     * Right-click menu over the table; the two access items are added only for Type 2.
     */
    private JPopupMenu
            jpopup = new JPopupMenu();
    private JMenuItem
            mprint = new JMenuItem("Распечатать данный список"),
            msetazs = new JMenuItem("Установить АЗС склада"),
            mgetazs = new JMenuItem("Отобразить АЗС склада");
    private JFrame frm;
    private JDialog dlg;
    /**
     * Whichever of frm or dlg was created; handlers dispose it, centre dialogs on it and use it as
     * their owner.
     */
    private Window ww;

    /**
     * Result of frmShopNum.ShowGroup2 for the chosen shop groups, placed verbatim into the
     * access-change call; empty means no groups were chosen.
     */
    private String
            imasArray = "";

    /**
     * Result of frmShopNum.Show for the chosen shops, placed verbatim into the access-change call;
     * empty means no shops were chosen.
     */
    private String
            ishopArray = "";


    /**
     * Menu bar holding only the filter menu.
     */
    JMenuBar menuBar = new JMenuBar();

    JMenu fileMenu3 = new JMenu("Фильтр");

    /**
     * Filter choices; the ButtonGroup keeps one selected at a time, and all five share the al
     * listener.
     */
    JRadioButtonMenuItem fileMenu311 = new JRadioButtonMenuItem("Все склады");
    JRadioButtonMenuItem fileMenu312 = new JRadioButtonMenuItem("Все активные склады");
    JRadioButtonMenuItem fileMenu313 = new JRadioButtonMenuItem("Все не активные склады");
    JRadioButtonMenuItem fileMenu314 = new JRadioButtonMenuItem("Активные для АЗС");
    JRadioButtonMenuItem fileMenu315 = new JRadioButtonMenuItem("Активные для группы АЗС");

    ButtonGroup directionGroup = new ButtonGroup();
    /**
     * Which filter item (1 to 5) was last applied, used to restore the previous radio choice when
     * a shop or group picker is cancelled.
     */
    int
            curpos = 1;
    /**
     * SQL fragment appended to the WHERE clause in refresh; it is either empty or begins with AND
     * and ends with a space so it fits before ORDER BY.
     */
    String
            filter = "";
    /**
     * Escape in any component carrying this listener closes the window, frame or dialog alike.
     */
    KeyListener klExit = new KeyListener()
    {
        public void keyPressed(KeyEvent event)
        {
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
                ww.dispose();
        }
        public void keyReleased(KeyEvent event) {}
        public void keyTyped(KeyEvent event) {}
    };

    /**
     * Routes each filter item click to radiofn, which checks which item is now selected.
     */
    ActionListener al = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            radiofn();
        }
    };


    /**
     * bool picks the container: true makes a non-resizable JFrame, false a document-modal JDialog
     * owned by frame; ww points at whichever was created so the rest of the code treats both
     * alike. The window is shown at the end, so in dialog mode the constructor returns only after
     * the modal dialog closes.
     */
    public frmStore(frmLogo conn1, JFrame frame, boolean bool)
    {

        if (bool == true)
        {
            frm = new JFrame("Справочник складов");
            frm.setResizable(false);
            ww = frm;

        } else
        {
            dlg = new JDialog(frame, "Справочник складов", Dialog.ModalityType.DOCUMENT_MODAL);
            dlg.setResizable(false);
            ww = dlg;
        }


        // Fixed window size; components are placed with absolute bounds because the layout is
        // null.
        Dimension
                frmStore = new Dimension(650, 615);

        frmLogoInLocal = conn1;
        conn = conn1.conn;
        log = conn1.log;
        ww.setLayout(null);

        ww.setSize(frmStore);
        // Centres the window over frame: a frame at x=100 with width 1000 gives a left edge of
        // 100+500-325=275.
        ww.setLocation(
                (int) frame.getX() + (int) frame.getWidth() / 2 - (int) frmStore.getWidth() / 2,
                (int) frame.getY() + (int) frame.getHeight() / 2 - (int) frmStore.getHeight() / 2);
        jPInsert.setSize(300, 150);

        ww.addKeyListener(klExit);


        jBDel.setText("Удалить");
        jBDel.setBounds(new Rectangle(210, 535, 100, 25));
        jBDel.addActionListener(new ActionListener()
                                {
                                    public void actionPerformed(ActionEvent event)
                                    {
                                        // View row indexes go through the row sorter before
                                        // reading the model, because sorting changes the view
                                        // order; only a Yes answer (option 0) proceeds to
                                        // deletion.
                                        if (jTable.getSelectedRow() < 0)
                                            JOptionPane.showMessageDialog(null, "Не выбран склад из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                        else if (JOptionPane.showConfirmDialog(null,
                                                "Вы уверены, что хотите удалить карточку со складом '" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1) + "' ?", "Подтверждение", JOptionPane.YES_NO_OPTION) == 0)
                                        {
                                            try
                                            {
                                                // Deletes by the id in column 0 of the selected row;
                                                // the trailing '0' is the constant passed to every
                                                // gf_do_str_* call here.
                                                conn.ExecAsk("SELECT * FROM gf_do_str_del(" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() + ",'0')");
                                                // An empty warning string from the connection counts
                                                // as success and is replaced by a default message;
                                                // otherwise the warning text is shown as it is.
                                                String s = conn.getWarninig();
                                                if (s.length() == 0)
                                                    s = "Карточка успешно удалена.";
                                                JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);
                                            } catch (SQLException ex)
                                            {
                                                JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                                                log.writeOp(ex.getMessage());
                                            }

                                            // Reloads the list whether or not deletion succeeded
                                            // and prefills the number field with the next id.
                                            jTFIndex.setText(String.valueOf(refresh() + 1));
                                        }
                                    }
                                }

        );

        jBDel.addKeyListener(klExit);

        // Delete is hidden for any Type other than 0, even when bMakeChange later enables it.
        if (conn1.Type != 0)
        {
            jBDel.setVisible(false);
        }



        ep.setContentType("text");


        jBNew.setText("Создать");
        jBNew.setBounds(new Rectangle(10, 535, 100, 25));
        jBNew.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Prefills the next id from refresh, the highest listed id plus 1 (ids 3, 7 and 12
                // give 13; an empty list gives 1), and blanks the text fields; the status combo
                // keeps its last choice.
                jTFIndex.setText(String.valueOf(refresh() + 1));
                jTFName.setText("");
                jTFAddress.setText("");
                jTFextra.setText("");
                jTFphone.setText("");

                jText.setText("Создать новую карточку?");
                // The panel reappears until the user answers No or closes it, or a save succeeds;
                // a validation failure shows a message and loops back with the typed values
                // intact.
                while (JOptionPane.showConfirmDialog(null, jPAll, "Создание карточки склада", JOptionPane.YES_NO_OPTION) == 0)
                {
                    // The number must be an optional minus sign followed by digits, because it is
                    // placed unquoted in the SQL call.
                    if (jTFName.getText().length() == 0)
                        JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    else if (jTFIndex.getText().length() == 0)
                        JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    else if (!isIntegerText(jTFIndex.getText()))
                        JOptionPane.showMessageDialog(null, "Номер должен быть целым числом.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    else
                    {
                        try
                        {
                            // Text values have single quotes doubled so they stay inside their SQL
                            // literals; the status is the combo index, 0 or 1.
                            conn.ExecAsk("SELECT * FROM gf_do_str_add(" + jTFIndex.getText().trim() + ",'" + jTFName.getText().replace("'", "''") + "','" + jTFAddress.getText().replace("'", "''") + "','" + jTFphone.getText().replace("'", "''") + "','" + jTFextra.getText().replace("'", "''") + "', '" + jCBEnable.getSelectedIndex() + "','0')");

                            String s = conn.getWarninig();
                            if (s.length() == 0)
                                s = "Карточка успешно создана.";
                            JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);

                            // After a successful save the list reloads and return leaves the loop,
                            // so the dialog does not reappear.
                            jTFIndex.setText(String.valueOf(refresh() + 1));
                            return;
                        } catch (SQLException ex)
                        {
                            JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                            log.writeOp(ex.getMessage());
                            // After an error the number field is reset to the next id before the
                            // dialog shows again, so a number the user typed is replaced.
                            jTFIndex.setText(String.valueOf(refresh() + 1));
                        }

                    }
                }
            }
        });
        jBNew.addKeyListener(klExit);

        jBEdit.setText("Изменить");
        jBEdit.setBounds(new Rectangle(110, 535, 100, 25));
        jBEdit.setMargin(new Insets(1, 1, 1, 1));
        jBEdit.addActionListener(new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent event)
                                     {

                                         // The editor is filled from the list_* cache that
                                         // refresh_info loaded when the row was selected, not from
                                         // the table row itself.
                                         if (jTable.getSelectedRow() < 0)
                                            JOptionPane.showMessageDialog(null, "Не выбран склад из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                         else
                                         {
                                             jTFIndex.setText(String.valueOf(list_num));
                                             jTFName.setText(list_name);
                                             jTFAddress.setText(list_address);
                                             jTFphone.setText(list_phone);
                                             jTFextra.setText(list_extra);
                                             jCBEnable.setSelectedIndex(list_uses);

                                             jText.setText("Сохранить изменения?");
                                             // Same retry loop as creation: No ends it, invalid
                                             // input shows a message and asks again.
                                             while (JOptionPane.showConfirmDialog(null, jPAll, "Изменение карточки склада", JOptionPane.YES_NO_OPTION) == 0)
                                             {
                                                 if (jTFName.getText().length() == 0)
                                                    JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                                 else if (jTFIndex.getText().length() == 0)
                                                    JOptionPane.showMessageDialog(null, "Не введен номер.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                                 else if (!isIntegerText(jTFIndex.getText()))
                                                    JOptionPane.showMessageDialog(null, "Номер должен быть целым числом.", "Ошибка", JOptionPane.ERROR_MESSAGE);
                                                 else
                                                 {
                                                     try
                                                     {
                                                         // The first argument is the id stored for the
                                                         // selected row and the second the number from the
                                                         // form, so an edit can renumber a store.
                                                         conn.ExecAsk("SELECT * FROM gf_do_str_change(" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() + "," + jTFIndex.getText().trim() + ", '" + jTFName.getText().replace("'", "''") + "', '" + jTFAddress.getText().replace("'", "''") + "', '" + jTFphone.getText().replace("'", "''") + "', '" + jTFextra.getText().replace("'", "''") + "', '" + jCBEnable.getSelectedIndex() + "','0');");

                                                         String s = conn.getWarninig();
                                                         if (s.length() == 0)
                                                             s = "Карточка успешно изменена.";
                                                         JOptionPane.showMessageDialog(null, s, "", JOptionPane.PLAIN_MESSAGE);


                                                         // On success the list reloads, which clears the
                                                         // selection and the cache, and the handler exits.
                                                         jTFIndex.setText(String.valueOf(refresh() + 1));
                                                         return;
                                                     } catch (SQLException ex)
                                                     {
                                                         // On a database error the loop continues and shows
                                                         // the editor again with the user's values.
                                                         JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
                                                         log.writeOp(ex.getMessage());
                                                     }

                                                 }
                                             }
                                         }

                                     }
                                 }

        );
        jBEdit.addKeyListener(klExit);

        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
                                                            {
                                                                public void valueChanged(ListSelectionEvent event)
                                                                {
                                                                    // Waits until the selection stops changing, so
                                                                    // dragging across rows triggers one lookup.
                                                                    if (!event.getValueIsAdjusting())
                                                                    {
                                                                        // The event fired when refresh clears the selection
                                                                        // has no selected row and is skipped here.
                                                                        if (jTable.getSelectedRow() > -1)
                                                                            refresh_info();
                                                                    }
                                                                }
                                                            }
        );

        jTable.addKeyListener(klExit);


        jLIEnable.setBounds(new Rectangle(365, 410, 170, 15));

        // Preferred widths for the four columns, in header order.
        column = jTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);

        column = jTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(350);

        column = jTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(220);

        column = jTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(120);



        // Label and field pairs fill the 6x2 grid row by row in this order.
        jPInsert.add(jLIndex);
        jPInsert.add(jTFIndex);

        jPInsert.add(jLName);
        jPInsert.add(jTFName);

        jPInsert.add(jLAddress);
        jPInsert.add(jTFAddress);

        jPInsert.add(jLphone);
        jPInsert.add(jTFphone);

        jPInsert.add(jLextra);
        jPInsert.add(jTFextra);

        jPInsert.add(jLIEnable);
        jPInsert.add(jCBEnable);

        // Disabled so the text cannot be edited, with black text so it stays readable on the grey
        // background.
        JTOut.setEnabled(false);
        JTOut.setDisabledTextColor(Color.BLACK);
        JTOut.setBackground(new Color(231, 231, 231));
        JTOut.addKeyListener(klExit);
        jInputT = new JScrollPane(JTOut);
        jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jInputT.setBounds(new Rectangle(10, 450, 625, 78));

        // The auto row sorter enables sorting by header click, which is why every handler converts
        // view rows to model rows.
        jTable.setAutoCreateRowSorter(true);
        jTable.setRowSelectionAllowed(true);
        // Several rows may be selected; setAZS acts on all of them, while the other actions read
        // only the first selected row.
        jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Prompt line under the input grid; each handler sets its question before showing jPAll.
        jText.setPreferredSize(new Dimension(0, 24));
        jText.setHorizontalAlignment(JLabel.CENTER);
        jText.setVerticalAlignment(JLabel.CENTER);
        jPAll.add(jText, BorderLayout.SOUTH);
        jPAll.add(jPInsert, BorderLayout.CENTER);

        mprint.addActionListener(new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                         try
                                         {
                                             // Prints the table as currently shown; a printer
                                             // failure only prints a stack trace.
                                             jTable.print();
                                         } catch (PrinterException pe)
                                         {
                                             pe.printStackTrace();
                                         }
                                     }
                                 }
        );
        jpopup.add(mprint);

        // Access items are added only for Type 2.
        if (conn1.Type == 2)
        {
            jpopup.addSeparator();

            msetazs.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                              // setAZS applies the chosen change to every selected
                                              // row, not just the one whose id is passed.
                                              setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), conn1);
                                          }
                                      }
            );
            jpopup.add(msetazs);

            mgetazs.addActionListener(new ActionListener()
                                      {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                              showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                                          }
                                      }
            );
            jpopup.add(mgetazs);
        }

        jTable.addMouseListener(new MouseAdapter()
                                {
                                    public void mousePressed(MouseEvent e)
                                    {
                                        // Any button other than the left one opens the popup, and
                                        // only while at least one row is selected.
                                        if ((e.getButton() != MouseEvent.BUTTON1) && (e.getID() == MouseEvent.MOUSE_PRESSED))
                                        {
                                            int n = (int) Math.round(e.getY() / jTable.getRowHeight());

                                            if (jTable.getSelectedRowCount() > 0)
                                            {
                                                // Listing a store's links needs a single store, so
                                                // that item is disabled when several rows are
                                                // selected.
                                                mgetazs.setEnabled(jTable.getSelectedRowCount() == 1);
                                                jpopup.show(jTable, e.getX(), e.getY());
                                            }
                                        }
                                    }
                                }
        );

        ww.add(jBEdit, null);
        ww.add(jBNew, null);
        ww.add(jBDel, null);
        ww.add(jInputT, null);

        // Item order fixes the index meaning used throughout: 0 inactive, 1 active.
        jCBEnable.addItem("Не активный");
        jCBEnable.addItem("Активный");

        // New cards default to active.
        jCBEnable.setSelectedIndex(1);
        // First load of the list; its result prefills the number field.
        jTFIndex.setText(String.valueOf(refresh() + 1));

        JScroll = new JScrollPane(jTable);
        JScroll.setBounds(new Rectangle(10, 10, 625, 410));

        ww.add(JScroll);
        lblFind.setBounds(new Rectangle(10, 425, 150, 20));
        lblFind.addKeyListener(klExit);
        ww.add(lblFind, null);

        tfFind.setBounds(new Rectangle(80, 425, 455, 21));
        tfFind.addKeyListener(new KeyListener()
                              {
                                  public void keyTyped(KeyEvent event)
                                  {
                                  }

                                  public void keyReleased(KeyEvent event)
                                  {
                                  }

                                  public void keyPressed(KeyEvent event)
                                  {
                                      // Escape clears a non-empty search and reloads the full
                                      // list; Escape on an empty field closes the window.
                                      int key = event.getKeyCode();
                                      if (key == KeyEvent.VK_ESCAPE)
                                      {
                                          if (tfFind.getText().equals(""))
                                              ww.dispose();
                                          else
                                          {
                                              tfFind.setText("");
                                              refresh();
                                          }
                                      }
                                      // Enter runs the search with the current text.
                                      if (key == KeyEvent.VK_ENTER)
                                          refresh();
                                  }
                              }
        );


        ww.add(tfFind, null);

        btFind.setBounds(new Rectangle(535, 425, 100, 20));
        btFind.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                refresh();
            }

        });
        btFind.addKeyListener(klExit);

        ww.add(btFind, null);

        // Create, edit and delete are all enabled or disabled by the sixth bMakeChange flag of the
        // local configuration.
        jBNew.setEnabled(conn1.localConf.bMakeChange[5]);
        jBEdit.setEnabled(conn1.localConf.bMakeChange[5]);
        jBDel.setEnabled(conn1.localConf.bMakeChange[5]);

        directionGroup.add(fileMenu311);
        directionGroup.add(fileMenu312);
        directionGroup.add(fileMenu313);
        directionGroup.add(fileMenu314);
        directionGroup.add(fileMenu315);

        // "All stores" corresponds to the empty initial filter.
        fileMenu311.setSelected(true);

        fileMenu3.add(fileMenu311);
        fileMenu3.add(fileMenu312);
        fileMenu3.add(fileMenu313);

        // The shop filter is offered only for Type 2, and the group filter additionally only when
        // bConf[79] is "2".
        if (conn1.Type == 2)
        {
            fileMenu3.add(fileMenu314);
            if (conn1.localConf.bConf[79].equals("2"))
            {
                fileMenu3.add(fileMenu315);
            }
        }

        menuBar.add(fileMenu3);

        fileMenu311.addActionListener(al);
        fileMenu312.addActionListener(al);
        fileMenu313.addActionListener(al);
        fileMenu314.addActionListener(al);
        fileMenu315.addActionListener(al);

        // The menu bar goes on whichever container was created.
        if (bool)
            frm.setJMenuBar(menuBar);
        else
            dlg.setJMenuBar(menuBar);


        // In dialog mode this call blocks until the dialog closes.
        ww.setVisible(true);
    }

    /**
     * Reloads the table and returns the highest store id among the loaded rows, or 0 when nothing
     * matched or the query failed; callers add 1 to propose the next number. The maximum covers
     * only rows that pass the current search and filter.
     */
    private int refresh()
    {
        int n = 0;
        ww.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String s = "";
        // Selection is cleared before rows are removed; the resulting selection event finds no
        // selected row and is ignored.
        jTable.clearSelection();

        while (model.getRowCount() > 0)
            model.removeRow(0);
        try
        {
            // quotes doubled so the search text stays inside the SQL literal
            String find = tfFind.getText().replace("'", "''");
            // Empty search text matches every row; otherwise a row matches when its id equals the
            // text exactly or its title contains it ignoring case, so "12" matches id 12 and any
            // title containing 12. The radiofn filter is appended before ordering by title.
            rs = conn.QueryAsk("SELECT id_o, title_o, phone_o, showing_o " +
                    "  FROM gf_get_str_list() as g " +
                    " WHERE ('" + find + "'=''  OR id_o::text='" + find + "' " +
                    " OR UPPER(title_o) LIKE '%'||UPPER('" + find + "')||'%') "+filter+"ORDER BY title_o");

            while (rs.next())
            {
                // Values follow columnNames: id as Long for numeric sorting, title, phone, and the
                // status flag turned into its label.
                model.addRow(new Object[]{
                        rs.getLong(1), rs.getString(2), rs.getString(3), (rs.getBoolean(4) ? "Активный" : "Не активный")
                });

                // Rows arrive ordered by title, so the largest id has to be tracked while reading.
                if (n < rs.getInt(1))
                    n = rs.getInt(1);
                s = s + rs.getString(1) + " " + rs.getString(2) + "\n";
            }
        } catch (SQLException e)
        {
            // Query errors are only logged, leaving the table empty or partial and n at the
            // largest id read so far.
            log.writeErr(e.getMessage());
        } finally
        {
            // The wait cursor is restored even when the query fails.
            ww.setCursor(Cursor.getDefaultCursor());
        }

        ep.setText(s);
        model.newRowsAdded(new TableModelEvent(model));
        JTOut.setText(" ");
        // Forces refresh_info to query again on the next selection, even for the same id.
        list_num = -1;

        return n;
    }

    /**
     * Accepts trimmed text made of an optional leading minus and at least one digit: " 42 " and
     * "-3" pass, while "", "4.2" and "12a" fail.
     */
    private static boolean isIntegerText(String text)
    {
        return text != null && text.trim().matches("-?\\d+");
    }

    /**
     * Loads the full card of the first selected row into the list_* cache and the detail box,
     * skipping the query when that id is already cached.
     */
    private void refresh_info()
    {
        // func.StrToInt turns the model id text into an int for comparison with the cached id.
        if (list_num != func.StrToInt(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString()))
            try
            {
                rs = conn.QueryAsk("SELECT * FROM gf_get_str_info(" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() + ")");
                if (rs.next())
                {
                    list_num = rs.getInt(1);
                    list_name = rs.getString(2);
                    list_address = rs.getString(3);
                    list_phone = rs.getString(4);
                    list_extra = rs.getString(5);
                    // Status stored as the combo index the edit handler restores.
                    list_uses = (rs.getBoolean(6)) ? 1 : 0;

                    JTOut.setText(
                            list_name
                                    + "\n" + list_address
                                    + "\n" + list_phone
                                    + "\n" + list_extra
                    );
                    // Scrolls the detail box back to the start of the text.
                    JTOut.setCaretPosition(0);
                }

            } catch (SQLException e)
            {
                log.writeErr(e.getMessage());
            }
    }

    /**
     * Shows, in a modal dialog over this window, the shop groups and the individual shops linked
     * to store num in gd_store_access; when neither query returns rows the default "available to
     * all" text remains.
     */
    void showAZS(String num)
    {
        final JDialog dlgparamshow = new JDialog(ww, "Список АЗС склада", Dialog.ModalityType.DOCUMENT_MODAL);
        dlgparamshow.setLayout(null);
        dlgparamshow.setSize(new Dimension(600, 500));

        dlgparamshow.setResizable(false);
        dlgparamshow.setLocation(ww.getX() + ww.getWidth() / 2 - dlgparamshow.getWidth() / 2, ww.getY() + ww.getHeight() / 2 - dlgparamshow.getHeight() / 2);

        final JLabel jl = new JLabel();
        jl.setVerticalAlignment(JLabel.TOP);

        JScrollPane JScroll = new JScrollPane(jl);
        JScroll.setBounds(new Rectangle(10, 10, 580, 430));
        JScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        JButton jb = new JButton("Закрыть");
        jb.setBounds(new Rectangle(490, 447, 100, 20));
        jb.addActionListener(new ActionListener()
                             {
                                 public void actionPerformed(ActionEvent event)
                                 {
                                     dlgparamshow.dispose();
                                 }

                             }
        );
        dlgparamshow.add(jb);


        // Default text, replaced as soon as either section finds a row.
        jl.setText(jl.getText() + "<html>Доступно всем АЗС.</html>");

        try
        {
            // n: the label still holds the default text; b, b2: section header not written yet
            int n = 1;
            boolean b = true;
            // Group links are access rows with id_shop -1 and a real id_matrix, shown by group
            // title.
            rs = conn.QueryAsk("SELECT t0.title FROM sd_group_ident AS t0, gd_store_access as t1 WHERE t1.id_store=" + num + " AND t1.id_shop=(-1) AND t1.id_matrix!=(-1) AND t0.id=t1.id_matrix ORDER BY t0.id");
            while (rs.next())
            {
                // The header and table opening are written once, on the first group row.
                if (b == true)
                {
                    // n is 1 only while the default text is still present; the first section to
                    // produce a row restarts the label with "<html>".
                    if (n == 1)
                        jl.setText("<html>");
                    jl.setText(jl.getText() + "<div>Для группы АЗС: </div><br/><table>");
                    b = false;
                    n = 0;
                }
                jl.setText(jl.getText() + "<tr><td>" + rs.getString(1) + "</td></tr>");
            }
            if (b == false)
                jl.setText(jl.getText() + "</table><br/><br/>");

            boolean b2 = true;

            // Shop links are rows with a real id_shop and id_matrix -1, shown as title followed by
            // doc_num.
            rs = conn.QueryAsk("SELECT t0.title||' '||t0.doc_num FROM sd_ident AS t0, gd_store_access as t1 WHERE t1.id_store=" + num + " AND t1.id_shop!=(-1) AND t1.id_matrix=(-1) AND t0.id=t1.id_shop ORDER BY t0.id");
            while (rs.next())
            {
                if (b2 == true)
                {
                    // If the group section already replaced the default, n is 0 and the shop
                    // section is appended after it.
                    if (n == 1)
                        jl.setText("<html>");
                    jl.setText(jl.getText() + "<div>Для АЗС: </div><br/><table>");
                    b2 = false;
                    n = 0;
                }
                jl.setText(jl.getText() + "<tr><td>" + rs.getString(1) + "</td></tr>");
            }
            if (b2 == false)
                jl.setText(jl.getText() + "</table><br/><br/>");

        } catch (SQLException ex)
        {
            log.writeErr(ex.getMessage());
        }
        // Closes the HTML after both sections, also when a query failed.
        jl.setText(jl.getText() + "</html>");
        dlgparamshow.add(JScroll);

        dlgparamshow.setVisible(true);
    }

    /**
     * Grants or revokes, for every selected store, access for a set of shops or shop groups chosen
     * through frmShopNum. When bConf[79] is "2" the user first chooses between shops and groups;
     * otherwise only shops are offered. A cancelled picker or a No answer returns without changes.
     */
    void setAZS(String sklad, frmLogo logo)
    {
        // Both selections start empty so the kind not chosen is later sent as null.
        imasArray = "";
        ishopArray = "";

        if (logo.localConf.bConf[79].equals("2"))
        {
            ButtonGroup bg = new ButtonGroup();

            final JRadioButton rb_az = new JRadioButton("Выбранные АЗС");
            final JRadioButton rb_group = new JRadioButton("Выбранные группы АЗС");

            bg.add(rb_az);
            bg.add(rb_group);

            JPanel panel2 = new JPanel();
            panel2.setLayout(new GridLayout(2, 1));

            panel2.add(rb_az);
            panel2.add(rb_group);

            rb_az.setSelected(true);

            if (JOptionPane.showConfirmDialog(null, panel2, "Изменение АЗС скада", JOptionPane.YES_NO_OPTION) == 0)
            {
                if (rb_az.isSelected() == true)
                {
                    ishopArray = new frmShopNum(logo, ww, false, false).Show(3);
                    // A null result from the picker means the choice was cancelled.
                    if (ishopArray == null)
                        return;
                }
                if (rb_group.isSelected() == true)
                {
                    imasArray = new frmShopNum(logo, ww, true, false).ShowGroup2(3);
                    if (imasArray == null)
                        return;
                }

            } else
                return;

        } else
        {
            ishopArray = new frmShopNum(logo, ww, false, false).Show(3);
            if (ishopArray == null)
                return;
        }

        ButtonGroup bg = new ButtonGroup();

        final JRadioButton rb_add = new JRadioButton("Дать доступ");
        final JRadioButton rb_drop = new JRadioButton("Отменить доступ");

        bg.add(rb_add);
        bg.add(rb_drop);

        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayout(2, 1));

        panel2.add(rb_add);
        panel2.add(rb_drop);

        rb_add.setSelected(true);

        String
                s = "1";

        // Only a Yes answer applies the change; s becomes "1" to grant and "0" to revoke.
        if (JOptionPane.showConfirmDialog(null, panel2, "Изменение АЗС склада", JOptionPane.YES_NO_OPTION) == 0)
        {
            if (rb_add.isSelected() == true) s = "1";
            if (rb_drop.isSelected() == true) s = "0";


            // An empty selection becomes the SQL keyword null: picking shops sends ishopArray and
            // null in place of the groups.
            if (imasArray.length() == 0) imasArray = "null";
            if (ishopArray.length() == 0) ishopArray = "null";

            // Walks the selected rows from last to first, issuing one call per store.
            int len = jTable.getSelectedRowCount();
            String res = "";
            while (len > 0)
            {
                try
                {
                    len--;
                    conn.ExecAsk("SELECT * FROM gf_do_str_access_change('" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRows()[len]), 0).toString() + "', '" + s + "' ," + ishopArray + "," + imasArray + ",'0')");

                    // Warnings and errors from each call are collected into one report, and a
                    // failing store does not stop the others.
                    String w = conn.getWarninig();
                    if (w.length() > 0)
                        res = res + w + "\n";

                } catch (SQLException ex)
                {
                    res = res + ex.getMessage() + "\n";
                    log.writeErr(ex.getMessage());
                }
            }
            // With nothing collected the default saved message is shown; the list then reloads.
            if (res.length() == 0)
                res = "Данные сохранены.";
            JOptionPane.showMessageDialog(null, res, "", JOptionPane.PLAIN_MESSAGE);
            refresh();

        } else
            return;
    }


    /**
     * Applies the filter item that is now selected: the first three set a fixed status clause and
     * reload at once, while the last two first ask for a shop or a group through frmShopNum and
     * build a clause from gd_store_access.
     */
    void radiofn()
    {
        if (fileMenu311.isSelected())
        {
            filter = "";
            refresh();
            fileMenu314.setText("Активные для АЗС");
            fileMenu315.setText("Активные для группы АЗС");
            curpos = 1;
            return;
        }

        if (fileMenu312.isSelected())
        {
            // Only active stores.
            filter = " AND showing_o=true ";
            refresh();
            fileMenu314.setText("Активные для АЗС");
            fileMenu315.setText("Активные для группы АЗС");
            curpos = 2;
            return;
        }

        if (fileMenu313.isSelected())
        {
            // Only inactive stores.
            filter = " AND showing_o=false ";
            refresh();
            fileMenu314.setText("Активные для АЗС");
            fileMenu315.setText("Активные для группы АЗС");
            curpos = 3;
            return;
        }

        if (fileMenu314.isSelected())
        {
            frmShopNum fsn = new frmShopNum(frmLogoInLocal, ww, false, false);
            int n = fsn.ShowOne(3);
            // -1 from the picker is treated as no choice: the previously applied item is
            // reselected and the list is left as it was.
            if (n == -1)
            {
                if (curpos == 1) fileMenu311.setSelected(true);
                if (curpos == 2) fileMenu312.setSelected(true);
                if (curpos == 3) fileMenu313.setSelected(true);
                if (curpos == 5) fileMenu315.setSelected(true);

                return;
            }

            // Active stores that have no access rows at all, or are linked to shop n through a
            // group listing it in sd_group_ident_list, or are linked to shop n directly.
            filter = " AND showing_o = true  AND (id_o NOT IN (SELECT DISTINCT id_store FROM gd_store_access) OR "+
                     "   id_o IN (SELECT DISTINCT id_store FROM gd_store_access, sd_group_ident_list "+
                     "WHERE sd_group_ident_list.id_group_ident=gd_store_access.id_matrix AND sd_group_ident_list.id_shop="+n+") OR "+
	                 "   id_o IN (SELECT DISTINCT id_store FROM gd_store_access WHERE id_shop="+n+")) ";
            refresh();
            curpos = 4;
            // The picked name is shown in this item's text and the other picker item's text is
            // reset.
            fileMenu314.setText("Активные для АЗС("+fsn.getName()+")");
            fileMenu315.setText("Активные для группы АЗС");
            return;
        }

        if (fileMenu315.isSelected())
        {
            frmShopNum fsn = new frmShopNum(frmLogoInLocal, ww, true, false);
            int n = fsn.ShowOne(3);
            if (n == -1)
            {
                if (curpos == 1) fileMenu311.setSelected(true);
                if (curpos == 2) fileMenu312.setSelected(true);
                if (curpos == 3) fileMenu313.setSelected(true);
                if (curpos == 4) fileMenu314.setSelected(true);

                return;
            }

            // Active stores that have no access rows at all, or have an access row for group n.
            filter = " AND showing_o = true  AND (id_o NOT IN (SELECT DISTINCT id_store FROM gd_store_access) OR "+
                    "   id_o IN (SELECT DISTINCT id_store FROM gd_store_access WHERE id_matrix="+n+")) ";
            refresh();
            curpos = 5;
            fileMenu314.setText("Активные для АЗС");
            fileMenu315.setText("Активные для группы АЗС("+fsn.getName()+")");
            return;
        }

    }

}
