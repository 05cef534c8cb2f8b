package com.selbetor.AdminGoods.Main;
import com.selbetor.AdminGoods.Text_RU;
import com.selbetor.AdminGoods.mycomp.myBrowser;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.sql.SQLException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class frmSupplier{
    private DefaultTableModel model = new DefaultTableModel(data, columnNames){public boolean isCellEditable(int x, int y){return false;} public Class<?> getColumnClass(int columnIndex){switch (columnIndex){case 0: return Long.class; default: return Object.class;}}};
    private JTable jTable = new JTable(model);
    private TableColumn column = null;

    private JScrollPane JScroll;
    private JButton jBDel = new JButton("Удалить");
    private JButton jBNew = new JButton("Создать");
    private JButton jBEdit = new JButton("Изменить");
    private JButton jBPrint = new JButton("Выгрузить");
    private JPopupMenu jpopuplist = new JPopupMenu();
    private JMenuItem m1 = new JMenuItem("Открыть в Web");
    private JMenuItem m2 = new JMenuItem("Открыть в Excel");

    private myJTextField jTFName = new myJTextField(128,0);
    private myJTextField jTFIndex = new myJTextField(10,1);
    private myJTextField jTFTIN = new myJTextField(1023,0);
    private myJTextField jTFAddress = new myJTextField(1023,0);
    private myJTextField jTFAddress_real = new myJTextField(1023,0);
    private myJTextField jTFBank = new myJTextField(1023,0);
    private myJTextField jTFphone = new myJTextField(1023,0);
    private myJTextField jTFextra = new myJTextField(1023,0);
    private myJTextField jTFContract = new myJTextField(1023,0);

    private JComboBox jCBEnable = new JComboBox();

    private JLabel jLIndex = new JLabel("Номер *");
    private JLabel jLName = new JLabel("Наименование *");
    private JLabel jLIEnable = new JLabel("Статус *");
    private JLabel jLTIN = null;
    private JLabel jLAddress = new JLabel("Адрес юридический");
    private JLabel jLAddress_real = new JLabel("Адрес фактический");
    private JLabel jLBank = new JLabel("Банковские реквизиты");
    private JLabel jLphone = new JLabel("Телефон");
    private JLabel jLextra = new JLabel("Дополнительно");
    private JLabel jLContract = new JLabel("Договор");
    private JPanel jPInsert = new JPanel(new GridLayout(10, 2));

    private JScrollPane jInputT ;
    private JTextArea JTOut = new JTextArea();
    
    private JLabel lblFind = new JLabel("Поиск:");
    private JTextField tfFind = new JTextField();
    
    private JButton btFind = new JButton("Найти");
    
    private JPanel jPAll = new JPanel(new BorderLayout());
    private JLabel jText = new JLabel(" ");
    
    private frmLogo frmLogoInLocal;
    public ConnectDB conn;
    private JFrame frmMainLocal;
    
    public LogWriter log;
    private JEditorPane ep = new JEditorPane();
    private long list_num = -1;
    private String list_name = "";
    private String list_tin = "";
    private String list_bank = "";
    private String list_address = "";
    private String list_address_real = "";
    private String list_phone = "";
    private String list_extra = "";
    private String list_contract = "";
    private int list_uses = 0;

    private JPopupMenu jpopup = new JPopupMenu();
    private JMenuItem msetlist = new JMenuItem("Установить товар поставщика");
    private JFrame frm;
    private JDialog dlg;
    private java.awt.Window ww;

    JMenuBar menuBar = new JMenuBar();
    String sqlprint = "";


    public frmSupplier(frmLogo frmLogoIn, JFrame frmMainLocal, boolean fr) {
        if (fr) {
            frm = new JFrame("Справочник поставщиков");
            frm.setResizable(false);
            ww = frm;
        } else {
            dlg = new JDialog(frmMainLocal, "Справочник поставщиков", Dialog.ModalityType.DOCUMENT_MODAL);
            dlg.setResizable(false);
            ww = dlg;
        }

        Dimension dlm = new Dimension(750, 670);
        if (frmLogoIn.localConf.bConf[143].equals("1")){
            msetprice.setText("Установить максимальные закупочные цены с НДС товара поставщика");
            msetupprice.setText("Изменить максимальные закупочные цены с НДС товара поставщика");
        }

        this.frmLogoInLocal = frmLogoIn;
        this.conn = frmLogoIn.conn;
        this.log = frmLogoIn.log;
        this.frmMainLocal = frmMainLocal;
        gShopNum = new frmShopNum(frmLogoIn, ww, false, false);
        gShopNum.refresh(2);
        bmarkunseet = frmLogoIn.loadini.getProperty("server", "supplierlight", false);

        supplierdefaultgroup = frmLogoIn.loadini.getProperty("server", "supplierdefaultgroup", "");
        supplierdefaultazs = frmLogoIn.loadini.getProperty("server", "supplierdefaultazs", "");
        supplierdefaultactive = frmLogoIn.loadini.getProperty("server", "supplierdefaultactive", false);

        ww.setLayout(null);
        ww.setSize(dlm);
            ww.setLocation((frmMainLocal.getX() + frmMainLocal.getWidth()/2) - (int)dlm.getWidth()/2,
            (frmMainLocal.getY() +  frmMainLocal.getHeight()/2) - (int)dlm.getHeight()/2);
        ww.addKeyListener(klExit);

        jPInsert.setSize(300, 150);

        jLTIN = new JLabel(frmLogoIn.loadini.getProperty("server", "innname", Text_RU.text_tin));

        ep.setContentType("text");


        jBDel.setBounds(new Rectangle(210, 590, 100, 25));
        jBDel.addActionListener(new java.awt.event.ActionListener()                {
            public void actionPerformed(ActionEvent e) {
                if (jTable.getSelectedRow() < 0) {
                    JOptionPane.showMessageDialog(null,"Не выбран поставщик из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
                }else{
                    if (JOptionPane.showConfirmDialog(null,"Вы уверены, что хотите удалить карточку с поставщиком '" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 1) + "' ?","Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        try {
                            conn.ExecAsk("SELECT * FROM gf_do_sup_del('" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() + "','0')");
                            String sOut = conn.getWarninig();
                            if (sOut.length() == 0) sOut = "Карточка успешно удалена.";
                            JOptionPane.showMessageDialog(null,sOut,"",JOptionPane.PLAIN_MESSAGE);
                        } catch (SQLException ex) {
                            JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                            log.writeOp(ex.getMessage());
                        }
                        refresh();
                    }
                }
            }
        });
        jBDel.addKeyListener(klExit);

        if (frmLogoIn.Type != 0) jBDel.setVisible(false);

        jBNew.setBounds(new Rectangle(10, 590, 100, 25));
        jBNew.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                jTFIndex.setText(String.valueOf(getmaxnum()));
                jTFName.setText("");
                jTFBank.setText("");
                jTFAddress.setText("");
                jTFAddress_real.setText("");
                jTFextra.setText("");
                jTFphone.setText("");
                jTFTIN.setText("");
                jTFContract.setText(""); 
                jText.setText("Создать новую карточку?");
                while (true){
                	if (JOptionPane.showConfirmDialog(null,jPAll,"Создание карточки поставщика", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        if (jTFName.getText().length() == 0) {
                            JOptionPane.showMessageDialog(null,"Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
                        }else if (jTFIndex.getText().length() == 0) {
                            JOptionPane.showMessageDialog(null,"Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                        }else{
                            try {
                                // single quotes are doubled so that they stay inside the SQL string literals
                                conn.ExecAsk("SELECT * FROM gf_do_sup_add('" +
                                        jTFIndex.getText().replace("'", "''") + "','" +
                                        jTFName.getText().replace("'", "''") + "','" +
                                        jTFTIN.getText().replace("'", "''") + "','" +
                                        jTFBank.getText().replace("'", "''") + "','" +
                                        jTFAddress.getText().replace("'", "''") + "','" +
                                        jTFAddress_real.getText().replace("'", "''") + "','" +
                                        jTFphone.getText().replace("'", "''") + "','" +
                                        jTFextra.getText().replace("'", "''") + "','" +
                                        jTFContract.getText().replace("'", "''") + "','" +
                                        jCBEnable.getSelectedIndex() + "','0')");
                                String sOut = conn.getWarninig();
                                if (sOut.length() == 0) sOut = "Карточка успешно создана.";
                                JOptionPane.showMessageDialog(null,sOut,"",JOptionPane.PLAIN_MESSAGE);
                                jTFIndex.setText("");
                                refresh();
                                break;
                            } catch (SQLException ex) {
                                JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                                log.writeOp(ex.getMessage());
                            }
                        }
                	}else break;
                }

            }
        });
        jBNew.addKeyListener(klExit);


        jBEdit.setBounds(new Rectangle(110, 590, 100, 25));
        jBEdit.setMargin(new Insets(1,1,1,1));
        jBEdit.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {

                if (jTable.getSelectedRow() < 0) {
                    JOptionPane.showMessageDialog(null,"Не выбран поставщик из списка.","Ошибка",JOptionPane.ERROR_MESSAGE);
                }else{
                    jTFIndex.setText(String.valueOf(list_num));
                    jTFName.setText(list_name);
                    jTFTIN.setText(list_tin);
                    jTFBank.setText(list_bank);
                    jTFAddress.setText(list_address);
                    jTFAddress_real.setText(list_address_real);
                    jTFphone.setText(list_phone);
                    jTFextra.setText(list_extra);
                    jTFContract.setText(list_contract);
                    jCBEnable.setSelectedIndex(list_uses);
                    jText.setText("Сохранить изменения?");
                    while (true){
                        if (JOptionPane.showConfirmDialog(null,jPAll,"Изменение карточки поставщика", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            if (jTFName.getText().length() == 0) {
                                JOptionPane.showMessageDialog(null,"Не введено наименование.","Ошибка",JOptionPane.ERROR_MESSAGE);
                            }else if (jTFIndex.getText().length() == 0) {
                                JOptionPane.showMessageDialog(null,"Не введен номер.","Ошибка",JOptionPane.ERROR_MESSAGE);
                            }else{
                                try {
                                    // single quotes are doubled so that they stay inside the SQL string literals
                                    conn.ExecAsk("SELECT * FROM gf_do_sup_change('" + model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString() +
                                       "'," + jTFIndex.getText() + ", '" +
                                    		 jTFName.getText().replace("'", "''") + "', '" +
                                    		 jTFTIN.getText().replace("'", "''") + "', '" + 
                                    		 jTFBank.getText().replace("'", "''") + "', '" + 
                                    		 jTFAddress.getText().replace("'", "''") + "', '" + 
                                    		 jTFAddress_real.getText().replace("'", "''") + "', '" + 
                                    		 jTFphone.getText().replace("'", "''") + "', '" + 
                                    		 jTFextra.getText().replace("'", "''") + "', '" + 
                                    		 jTFContract.getText().replace("'", "''") + "', '" + 
                                    		 jCBEnable.getSelectedIndex() + "','0')");
                                    String sOut = conn.getWarninig();
                                    if (sOut.length() == 0) sOut = "Карточка успешно изменена.";
                                    JOptionPane.showMessageDialog(null,sOut,"",JOptionPane.PLAIN_MESSAGE);
                                    jTFIndex.setText("");
                                    refresh();
                                    break;
                                } catch (SQLException ex) {
                                    JOptionPane.showMessageDialog(null,ex.getMessage(),"Ошибка",JOptionPane.ERROR_MESSAGE);
                                    log.writeOp(ex.getMessage());
                                }
                            }
                    	}else break;
                    }
                }



            }
        });
        jBEdit.addKeyListener(klExit);


        jTable.addKeyListener(klExit);

        jBPrint.setBounds(new Rectangle(635, 590, 100, 25));
        jBPrint.setMargin(new Insets(1,1,1,1));
        jBPrint.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                JButton c = (JButton) e.getSource();
                jpopuplist.show(c, 0, c.getHeight());
            }
        });
        jBEdit.addKeyListener(klExit);


        jpopuplist.add(m1);
        jpopuplist.add(m2);

        m1.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                new myBrowser(frmLogoIn, "local/dict/supplier", "sql=" + sqlprint, true);
            }
        });

        m2.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                new myBrowser(frmLogoIn, "local/dict/supplier/excel.cgi?sql=" + sqlprint);
            }
        });

        jTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent event){
                if (!event.getValueIsAdjusting()){
                    if (jTable.getSelectedRow() > -1){
                        refresh_info();
                    }
                }
            }
        });


        if (frmLogoIn.Type == 2) {
            msetlist.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    setAZSList(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetlist);

            mgetlist.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    showAZSList(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            mgetlist2.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    showAllList(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            jpopup.add(mgetlist);
            jpopup.add(mgetlist2);
            jpopup.addSeparator();

            msetprice.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    setAZSListPrice(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetprice);

            msetupprice.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    setAZSListPriceUp(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetupprice);

            mgetpricenext.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                    showAZSListPriceNext(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            jpopup.add(mgetpricenext);
            jpopup.addSeparator();


            msetazs.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                	setAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
                }
            });
            jpopup.add(msetazs);

            mgetazs.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e) {
                	showAZS(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
                }
            });
            jpopup.add(mgetazs);
            jpopup.addSeparator();
        }

        msetparam.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {

                setParam(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString(), frmLogoIn);
            }
        });
        jpopup.add(msetparam);

        mgetparam.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                showParam(model.getValueAt(jTable.getRowSorter().convertRowIndexToModel(jTable.getSelectedRow()), 0).toString());
            }
        });
        jpopup.add(mgetparam);
        
        

        jTable.addMouseListener(new MouseAdapter(){public void mousePressed(MouseEvent e){if (e.getButton() != e.BUTTON1){ if (e.getID() == e.MOUSE_PRESSED && jTable.getSelectedRowCount() > 0){msetlist.setEnabled(jTable.getSelectedRowCount() == 1);msetprice.setEnabled(jTable.getSelectedRowCount() == 1);msetupprice.setEnabled(jTable.getSelectedRowCount() == 1);mgetlist.setEnabled(jTable.getSelectedRowCount() == 1);mgetlist2.setEnabled(jTable.getSelectedRowCount() == 1);mgetazs.setEnabled(jTable.getSelectedRowCount() == 1);msetparam.setEnabled(jTable.getSelectedRowCount() == 1);mgetparam.setEnabled(jTable.getSelectedRowCount() == 1);mgetpricenext.setEnabled(jTable.getSelectedRowCount() == 1);jpopup.show(jTable, e.getX(), e.getY());}}}});

        jLIEnable.setBounds(new Rectangle(365, 410, 170, 15));

        column = jTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        column = jTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(350);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        column = jTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(220);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        column = jTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(120);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);

        column = jTable.getColumnModel().getColumn(4);
        column.setMaxWidth(0);
        column.setMinWidth(0);
        column.setPreferredWidth(0);
        if (bmarkunseet) column.setCellRenderer(renderermainwindow);


        jPInsert.add(jLIndex, null);
        jPInsert.add(jTFIndex, null);
        jPInsert.add(jLName, null);
        jPInsert.add(jTFName, null);
        jPInsert.add(jLTIN, null);
        jPInsert.add(jTFTIN, null);
        jPInsert.add(jLBank, null);
        jPInsert.add(jTFBank, null);
        jPInsert.add(jLAddress, null);
        jPInsert.add(jTFAddress, null);
        jPInsert.add(jLAddress_real, null);
        jPInsert.add(jTFAddress_real, null);
        jPInsert.add(jLphone, null);
        jPInsert.add(jTFphone, null);
        jPInsert.add(jLextra, null);
        jPInsert.add(jTFextra, null);
        jPInsert.add(jLContract, null);
        jPInsert.add(jTFContract, null);
        jPInsert.add(jLIEnable, null);
        jPInsert.add(jCBEnable, null);
        JTOut.setEnabled(false);
        JTOut.setDisabledTextColor(Color.BLACK);
        JTOut.setBackground(new Color(231, 231, 231));
        JTOut.addKeyListener(klExit);
        jInputT = new JScrollPane(JTOut);
        jInputT.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        jInputT.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jInputT.setBounds(new Rectangle(10, 480, 725, 108));

        jTable.setAutoCreateRowSorter(true);
        jTable.setRowSelectionAllowed(true);
        jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        jText.setPreferredSize(new Dimension(0,24));
        jText.setHorizontalAlignment(SwingConstants.CENTER);
        jText.setVerticalAlignment(SwingConstants.CENTER);
        jPAll.add(jText, BorderLayout.SOUTH);
        jPAll.add(jPInsert, BorderLayout.CENTER);

        ww.add(jBEdit, null);
        ww.add(jBNew, null);
        ww.add(jBDel, null);
        ww.add(jBPrint, null);
        ww.add(jInputT, null);

        jCBEnable.addItem("Не активный");
        jCBEnable.addItem("Активный");
        jCBEnable.setSelectedIndex(1);

        jTFIndex.setText("");

        JScroll = new JScrollPane(jTable);
        JScroll.setBounds(new Rectangle(10, 10, 725, 440));

        ww.add(JScroll);

        /*REFRESH\FIND*/
        lblFind.setBounds(new Rectangle(10, 455, 150, 20));
        lblFind.addKeyListener(klExit);
        ww.add(lblFind, null);
        tfFind.setBounds(new Rectangle(80, 455, 555, 21));
        tfFind.addKeyListener(new KeyListener() {
                  public void keyTyped(KeyEvent e) {

                  }
                  public void keyReleased(KeyEvent e) {

                  }
                  public void keyPressed(KeyEvent e) {
                      int keyCode = e.getKeyCode();
                      if (keyCode == 27){
                    	  if (tfFind.getText().equals("")) {
    						  ww.dispose();
    					  }else{
    						  tfFind.setText("");
    						  refresh();
    					  }
                      }
                      if (keyCode == 10){
                    	  refresh();
                      }
                  }
           });
        ww.add(tfFind, null);

        /*REFRESH\FIND*/

        btFind.setBounds(new Rectangle(635, 455, 100, 20));
        btFind.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		refresh();
        	}
        });
        btFind.addKeyListener(klExit);
        ww.add(btFind, null);
        
        //БЛОК ПРАВ

        jBNew.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
        jBEdit.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
        jBDel.setEnabled(frmLogoIn.localConf.bMakeChange[6]);
        msetparam.setEnabled(frmLogoIn.localConf.bMakeChange[6]);


        //------------------------МЕНЮ-------------------------

        directionGroup.add(fileMenu311);
        directionGroup.add(fileMenu312);
        directionGroup.add(fileMenu313);
        directionGroup.add(fileMenu314);
        directionGroup.add(fileMenu315);
        fileMenu311.setSelected(true);
        fileMenu3.add(fileMenu311);
        fileMenu3.add(fileMenu312);
        fileMenu3.add(fileMenu313);

        if (frmLogoIn.Type == 2){
            fileMenu3.add(fileMenu314);
            if (frmLogoIn.localConf.bConf[79].equals("2")){fileMenu3.add(fileMenu315);}
        }

        menuBar.add(fileMenu3);
        fileMenu311.addActionListener(al);
        fileMenu312.addActionListener(al);
        fileMenu313.addActionListener(al);
        fileMenu314.addActionListener(al);
        fileMenu315.addActionListener(al);

        if (fr) frm.setJMenuBar(menuBar); else dlg.setJMenuBar(menuBar);
        //------------------------МЕНЮ-------------------------

        if (fr) ww.setVisible(true);
        if (supplierdefaultactive) {
            fileMenu312.setSelected(true);
            radiofn();
        }else{
            if (supplierdefaultgroup.length() > 0){
                String tempres = new frmShopNum(frmLogoIn, ww, true, false).AZSIn(2, supplierdefaultgroup);
                if (tempres != null){
                    setsupplierdefaultgroup = tempres;
                    fileMenu315.setSelected(true);
                    radiofn();
                }
            }else if (supplierdefaultazs.length() > 0){
                String tempres = new frmShopNum(frmLogoIn, ww, false, false).AZSIn(2, supplierdefaultazs);
                if (tempres != null) {
                    setsupplierdefaultazs = tempres;
                    fileMenu314.setSelected(true);
                    radiofn();
                }
            }
        }
        refresh();
        bloading = false;
        if (!fr) ww.setVisible(true);
    }
}
