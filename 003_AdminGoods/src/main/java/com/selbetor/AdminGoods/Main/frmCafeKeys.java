/*
 * Window for maintaining the tree of cafe buttons: group buttons and article buttons that sit
 * under a parent group. The constructor builds either a frame or a dialog, lays out a myTreeKey
 * tree and a row of buttons, and wires each button to a database function call
 * (gf_do_cafe_keys_add, _del, _move, _change_local). Every successful change is followed by
 * TreeKey.refresh_grp, which reloads the tree and the two parent-group combo boxes. The refreshing
 * flag is raised around each reload so the tree selection listener ignores the selection events
 * fired meanwhile. Create and edit share two reusable option-pane panels, one for groups and one
 * for articles.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.AdminGoods.mycomp.myListChoose;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;

import java.awt.BorderLayout;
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
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;

public class frmCafeKeys implements KeyListener {
  /**
   * Tree of cafe buttons and the source of the current selection (id, parent, type, title, article
   * list, enabled flag) that every action reads; it is built late in the constructor, after all
   * listeners that reference it.
   */
  private myTreeKey TreeKey;

  private JButton jBDel = new JButton("Удалить");
  private JButton jBNew = new JButton("Создать");
  private JButton jBEdit = new JButton("Изменить");
  private JButton jBChange = new JButton("Отключить");
  private JButton jBPic = new JButton("Изображение");
  private JButton jBOther = new JButton("Двигать");
  public ConnectDB conn;
  public LogWriter log;


  /**
   * Two-radio panel shown by jBNew to choose between creating a group button and an article
   * button; both radios share the ButtonGroup below, so exactly one can be selected.
   */
  private JPanel jPChooseTyp = new JPanel(new GridLayout(2, 1));
  private JRadioButton rgroup = new JRadioButton("Создание кнопки группы");
  private JRadioButton rart = new JRadioButton("Создание кнопки товара");
  private ButtonGroup group = new ButtonGroup();
  /**
   * Widgets of the group create/edit panel (jPAll): a parent-group combo and a name field, with
   * jText as the prompt line underneath.
   */
  private myJTextField jTFName = new myJTextField(80, 0);
  private JComboBox<ComboItem> jCBIndex = new JComboBox<>();
  private JLabel jLIndex = new JLabel("Вышестоящая группа");
  private JLabel jLName = new JLabel("Наименование");
  private JPanel jPInsert = new JPanel(new GridLayout(2, 2));
  private JPanel jPAll = new JPanel(new BorderLayout());
  private JLabel jText = new JLabel(" ");

  /**
   * Widgets of the article create/edit panel (jPAll2): parent-group combo, article field with a
   * picker button, and name field with a button that fills the name from the article.
   */
  private myJTextField jTFName2 = new myJTextField(80, 0);
  private myJTextField jTFArt2 = new myJTextField(13, 1);
  private JComboBox<ComboItem> jCBIndex2 = new JComboBox<>();
  private JLabel jLArt2 = new JLabel ("Артикул");
  private JButton jBArt2 = new JButton("Выбор");
  private JLabel jLIndex2 = new JLabel("Вышестоящая группа");
  private JLabel jLName2 = new JLabel("Наименование");
  private JButton jBName2 = new JButton("От артикула");
  /**
   * Three columns of 170, 200 and 150 px separated by 5 px gaps, and three 20 px rows separated by
   * 5 px gaps; components go only in odd columns and rows 1, 3 and 5, so the even indices stay as
   * spacers.
   */
  private JPanel jPInsert2 = new JPanel(new FormLayout("170px:grow(1),5px,200px:grow(1),5px,150px:grow(1)",
          "20px,5px,20px,5px,20px"));
  private JPanel jPAll2 = new JPanel(new BorderLayout());
  private JLabel jText2 = new JLabel(" ");

  /**
   * Popup opened by jBOther below the button, offering move up and move down for the selected
   * node.
   */
  private JPopupMenu jpopup = new JPopupMenu();
  private JMenuItem moveup = new JMenuItem("Передвинуть выше");
  private JMenuItem movedown = new JMenuItem("Передвинуть ниже");

  private frmLogo frmlg;
  /**
   * Whichever window was created, frame or dialog; all sizing, layout and disposal go through this
   * reference.
   */
  private Window ww;
  private JFrame frm;
  private JDialog dlg;
  /**
   * Taken from the owner and passed on to every refresh_grp call.
   */
  INIFile loadini = null;

  /**
   * True while the tree is being rebuilt; the selection listener checks it and skips relabelling
   * jBChange during that time.
   */
  boolean refreshing = false;


  /**
   * Registered on the window, every button and the tree, so Escape closes the window wherever the
   * keyboard focus is.
   */
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode()==KeyEvent.VK_ESCAPE) ww.dispose();
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  private JEditorPane ep = new JEditorPane();


  /**
   * When ModalWindow is true a resizable-off JFrame is created; otherwise a DOCUMENT_MODAL JDialog
   * is created over parent. Either one is stored in ww.
   */
  public frmCafeKeys(frmLogo owner, JFrame parent, boolean ModalWindow) {
    if(ModalWindow) {
      frm = new JFrame("Справочник кнопок кафе");
      frm.setResizable(false);
      ww = frm;
    }else{
      dlg = new JDialog(parent, "Справочник кнопок кафе", Dialog.ModalityType.DOCUMENT_MODAL);
      dlg.setResizable(false);
      ww = dlg;
    }

    loadini = owner.loadini;
    Dimension fsize = new Dimension (750, 557);
    frmlg = owner;
    conn = frmlg.conn;
    log = frmlg.log;
    // A null layout means every child is placed by the setBounds calls that follow.
    ww.setLayout(null);
    ww.setSize(fsize);
    // Centres the 750x557 window over parent; for a parent at (0,0) of size 1024x768, x = 512 -
    // 375 = 137 and y = 384 - 278 = 106, using integer division.
    ww.setLocation(parent.getX() + parent.getWidth() / 2 - (int) fsize.getWidth() / 2,
            parent.getY() + parent.getHeight() / 2 - (int) fsize.getHeight() / 2);
    ww.addKeyListener(this);
    ep.setContentType("text");


    jBDel.setBounds(new Rectangle(210, 465, 100, 25));
    jBDel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A negative current id means no node is selected.
        if (TreeKey.getCurid()<0)
          JOptionPane.showMessageDialog(null, "Не выбрана группа из списка.", "Ошибка", JOptionPane.ERROR_MESSAGE);
        else {
          TreeNode tn = (TreeNode) TreeKey.Tree.getLastSelectedPathComponent();
          // Only leaf nodes may be deleted; a node with children is refused before the
          // confirmation is shown.
          if(tn.getChildCount()>0) {
            JOptionPane.showMessageDialog(null, "Не возможно удалить объект, имеющий внутренние объекты.", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
          }
          if (JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите удалить '" + TreeKey.getCurTitle() + "' ?", "Подтверждение",
                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            try {
              // Deletes by the selected id; the second argument is always passed as '0'.
              conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_del('" + TreeKey.getCurid() + "','0');");
              String warn = conn.getWarninig();
              // The database warning, if any, replaces the default success text, so a warning is
              // shown in place of the success message.
              if (warn.length() == 0) warn = "Запись успешно удалена.";
              JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
              // Reloading the tree fires selection events; refreshing keeps the listener from
              // reading a half-built selection.
              refreshing = true;
              TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
              refreshing = false;
            } catch (SQLException sqe) {
              JOptionPane.showMessageDialog(null, sqe.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
              log.writeOp(sqe.getMessage());
            }
          }
        }
      }
    });
      jBDel.addKeyListener(this);
      // Deleting is hidden unless the owner's Type is 0, even though Type 2 also gets the other
      // editing buttons.
      if (owner.Type!=0) jBDel.setVisible(false);

    group.add(rgroup);
    group.add(rart);
    jPChooseTyp.add(rgroup);
    jPChooseTyp.add(rart);

    jBNew.setBounds(new Rectangle(10, 465, 100, 25));
    jBNew.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Resets the choice to group on every click, so the last choice is not remembered.
        rgroup.setSelected(true);
        if (JOptionPane.showConfirmDialog(null, jPChooseTyp, "Создание элемента", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
          return;
        if (rgroup.isSelected()) {
          //Диалог для новой группы
          jTFName.setText("");
          jText.setText("Создать новой кнопки группы?");
          // Preselects as parent the combo entry whose CValue equals the selected node's id, so a
          // new group goes under the current selection; if none matches, the combo keeps its
          // previous item, and if several match, the last one wins.
          for (int i = 0; i < jCBIndex.getItemCount(); i++) {
            if (((ComboItem) jCBIndex.getItemAt(i)).getCValue().toString().equals(String.valueOf(TreeKey.getCurid())))
              jCBIndex.setSelectedIndex(i);
          }
          // Re-shows the panel until the user declines or the insert succeeds; the typed values
          // are kept when a check fails or the SQL throws, because the loop only continues.
          while (JOptionPane.showConfirmDialog(null, jPAll, "Создание элемента", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            if (jTFName.getText().length() == 0) {
              JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              continue;
            }
            try {
              // A NULL first argument means a new record; type 0 marks a group, so the article
              // argument is NULL. Single quotes in the name are doubled so they stay literal
              // inside the SQL string.
              conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_add( NULL, " + ((ComboItem) jCBIndex.getSelectedItem()).getValue().toString() + ", NULL, " + "0, '" + jTFName.getText().replace("'", "''") + "', NULL,  false);");
              String warn = conn.getWarninig();
              if (warn.length() == 0) warn = "Запись успешно добавлена.";
              JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
              refreshing = true;
              TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
              refreshing = false;
              // Leaves the loop only after a successful insert and refresh.
              return;
            } catch (SQLException sqe) {
              JOptionPane.showMessageDialog(null, sqe.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
              log.writeOp(sqe.getMessage());
            }
          }
        } else {
          //Диалог для нового артикула
          jTFName2.setText("");
          jTFArt2.setText("");
          jText2.setText("Создать новой кнопки кафе?");
          // Same parent preselection as for groups, applied to the article panel's combo.
          for (int i = 0; i < jCBIndex2.getItemCount(); i++) {
            if (((ComboItem) jCBIndex2.getItemAt(i)).getCValue().toString().equals(String.valueOf(TreeKey.getCurid())))
              jCBIndex2.setSelectedIndex(i);
          }
          while (JOptionPane.showConfirmDialog(null, jPAll2, "Создание элемента", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            if (jTFName2.getText().length() == 0) {
              JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              continue;
            }
            // Article buttons need both a name and an article; the name is checked first.
            if (jTFArt2.getText().length()==0) {
              JOptionPane.showMessageDialog(null, "Не введен артикул.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              continue;
            }
            try {
              // Type 1 marks an article button; both the name and the article have their quotes
              // doubled.
              conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_add( NULL, " + ((ComboItem) jCBIndex2.getSelectedItem()).getValue().toString() + ", NULL, " + "1, '" + jTFName2.getText().replace("'", "''") + "', '" + jTFArt2.getText().replace("'", "''") + "',  false);");
              String warn = conn.getWarninig();
              if (warn.length() == 0) warn = "Запись успешно добавлена.";
              JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
              refreshing = true;
              TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
              refreshing = false;
              return;
            } catch (SQLException sqe) {
              JOptionPane.showMessageDialog(null, sqe.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
              log.writeOp(sqe.getMessage());
            }
          }
        }
      }
    });
      jBNew.addKeyListener(this);

    jBEdit.setBounds(new Rectangle(110, 465, 100, 25));
    jBEdit.setMargin(new Insets(1, 1, 1, 1));
    jBEdit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // getCurTyp returns -1 for no selection and 0 for a group; any other value is treated as
        // an article button.
        if(TreeKey.getCurTyp()==-1) {
          JOptionPane.showMessageDialog(null, "Не выбран элемент для правки", "Ошибка", JOptionPane.ERROR_MESSAGE);
          return;
        }
        if(TreeKey.getCurTyp()==0) {
         //Правка кнопки группы
          for (int i = 0; i < jCBIndex.getItemCount(); i++) {
            // For editing, the preselected parent is the node's own parent (getCurParent), not the
            // node itself as in creation.
            if (((ComboItem) jCBIndex.getItemAt(i)).getCValue().toString().equals(String.valueOf(TreeKey.getCurParent())))
              jCBIndex.setSelectedIndex(i);
          }
          jTFName.setText(TreeKey.getCurTitle());
          jText.setText("Изменить кнопку группы кафе?");

          while( JOptionPane.showConfirmDialog(null, jPAll, "Изменение элемента", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION ) {
            if(jTFName.getText().length()==0) {
              JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              continue;
            }
            try {
              // Passing the current id as the first argument makes the same add function update
              // that record instead of inserting a new one.
              conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_add( " + TreeKey.getCurid()+", "+((ComboItem) jCBIndex.getSelectedItem()).getValue().toString() + ", NULL, " + "0, '" + jTFName.getText().replace("'", "''") + "', NULL,  false);");
              String warn = conn.getWarninig();
              if (warn.length() == 0) warn = "Запись успешно изменена.";
              JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
              refreshing = true;
              TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
              refreshing = false;
              return;
            }  catch (SQLException sqe) {
              JOptionPane.showMessageDialog(null, sqe.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
              log.writeOp(sqe.getMessage());
            }
          }
        }else{
          //Правка кнопки артикула
          for (int i = 0; i < jCBIndex2.getItemCount(); i++) {
            if (((ComboItem) jCBIndex2.getItemAt(i)).getCValue().toString().equals(String.valueOf(TreeKey.getCurParent())))
              jCBIndex2.setSelectedIndex(i);
          }
          jTFName2.setText(TreeKey.getCurTitle());
          // The article field is filled from getCurIdList, the same value jBPic passes for article
          // buttons.
          jTFArt2.setText(TreeKey.getCurIdList());
          jText2.setText("Изменить кнопку кафе?");

          while( JOptionPane.showConfirmDialog(null, jPAll2, "Изменение элемента", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION ) {
            if(jTFName2.getText().length()==0) {
              JOptionPane.showMessageDialog(null, "Не введено наименование.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              continue;
            }if(jTFArt2.getText().length()==0) {
              JOptionPane.showMessageDialog(null, "Не введен артикул.", "Ошибка", JOptionPane.ERROR_MESSAGE);
              continue;
            }
            try {
              // Updates the article button under the current id with the edited parent, name and
              // article.
              conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_add( " + TreeKey.getCurid()+", "+((ComboItem) jCBIndex2.getSelectedItem()).getValue().toString() + ", NULL, " + "1, '" + jTFName2.getText().replace("'", "''") + "', '"+jTFArt2.getText().replace("'", "''")+"',  false);");
              String warn = conn.getWarninig();
              if (warn.length() == 0) warn = "Запись успешно изменена.";
              JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
              refreshing = true;
              TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
              refreshing = false;
              return;
            }  catch (SQLException sqe) {
              JOptionPane.showMessageDialog(null, sqe.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
              log.writeOp(sqe.getMessage());
            }
          }
        }
      }
    });
    jBEdit.addKeyListener(this);

    jBOther.setBounds(new Rectangle(310, 465, 100, 25));

    moveup.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if(TreeKey.getCurTyp()==-1) {
          JOptionPane.showMessageDialog(null, "Не выбран элемент для правки", "Ошибка", JOptionPane.ERROR_MESSAGE);
          return;
        }
        try {
          // true moves the node up; movedown passes false. Unlike delete and edit, a warning is
          // shown only when it is non-empty, and there is no success message.
          conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_move('"+TreeKey.getCurid()+"',true,'0')");
          String warn = conn.getWarninig();
          if (warn.length() > 0) JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
          refreshing=true;
          TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
          refreshing = false;
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      }
    });
    movedown.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        if(TreeKey.getCurTyp()==-1) {
          JOptionPane.showMessageDialog(null, "Не выбран элемент для правки", "Ошибка", JOptionPane.ERROR_MESSAGE);
          return;
        }
        try {
          conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_move('"+TreeKey.getCurid()+"',false,'0')");
          String warn = conn.getWarninig();
          if (warn.length() > 0) JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
          refreshing=true;
          TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
          refreshing = false;
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      }
    });

    jpopup.add(moveup);
    jpopup.add(movedown);

    jBOther.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JButton src = (JButton) e.getSource();
        // Opens the popup directly beneath the pressed button, aligned to its left edge.
        jpopup.show(src, 0, src.getHeight());
      }
    });
    jBOther.addKeyListener(this);

    jBPic.setMargin(new Insets(1, 1, 1, 1));
    jBPic.setBounds(new Rectangle(410, 465, 120, 25));
    jBPic.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(TreeKey.getCurTyp()==-1) {
          JOptionPane.showMessageDialog(null, "Не выбран элемент из дерева.", "Ошибка", JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Groups are identified to the image list by their numeric id, and article buttons by
        // their id list; the tree is reloaded once the constructor call returns.
        new frmListImage(frmlg, ww, TreeKey.getCurTyp(),
                TreeKey.getCurTyp()==0?String.valueOf(TreeKey.getCurid()):TreeKey.getCurIdList());
        refreshing=true;
        TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
        refreshing = false;
      }
    });
    jBPic.addKeyListener(this);

    jBChange.setBounds(new Rectangle(615, 465, 120, 25));
    jBChange.addKeyListener(this);
    jBChange.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(TreeKey.getCurTyp()==-1) {
          JOptionPane.showMessageDialog(null, "Не выбран элемент для отключения/включения", "Ошибка", JOptionPane.ERROR_MESSAGE);
          return;
        }
        try {
          // Sends the opposite of the current enabled flag, so each click toggles the selected
          // node.
          conn.ExecAsk("SELECT * FROM gf_do_cafe_keys_change_local('"+TreeKey.getCurid()+"',"+
                  (TreeKey.getCurEnable()?"false":"true")+")");
          String warn = conn.getWarninig();
          if (warn.length() > 0) JOptionPane.showMessageDialog(null, warn, "", JOptionPane.PLAIN_MESSAGE);
          refreshing=true;
          TreeKey.refresh_grp(conn, loadini, log, jCBIndex, jCBIndex2);
          refreshing = false;
        } catch (SQLException ex) {
          JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка", JOptionPane.ERROR_MESSAGE);
          log.writeOp(ex.getMessage());
        }
      }
    });

    // The tree constructor already fills both combos, so the flag is raised here too.
    refreshing = true;
    TreeKey=new myTreeKey(conn, loadini, log, jCBIndex, jCBIndex2);
    refreshing=false;


    jPInsert.add(jLIndex);
    jPInsert.add(jCBIndex);
    jPInsert.add(jLName);
    jPInsert.add(jTFName);
    jText.setPreferredSize(new Dimension(0, 24));
    jText.setHorizontalAlignment(JLabel.CENTER);
    jText.setVerticalAlignment(JLabel.CENTER);
    jPAll.add(jText, BorderLayout.SOUTH);
    jPAll.add(jPInsert, BorderLayout.CENTER);

    jBArt2.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // The picker is parented to the window that holds jPAll2, which is the open option-pane
        // dialog; the chosen article then drives a name lookup that overwrites the name field.
        myListChoose MLC=new myListChoose(owner, SwingUtilities.getWindowAncestor(jPAll2));
        jTFArt2.setText(MLC.getOneArt());
        jTFName2.setText(getArtTitle(jTFArt2.getText()));
      }
    });
    jBName2.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // Replaces the typed name with the article's title, or with an empty string if the article
        // is not found.
        jTFName2.setText(getArtTitle(jTFArt2.getText()));
      }
    });
    jPInsert2.add(jLIndex2, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert2.add(jCBIndex2, new CellConstraints(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert2.add(jLArt2, new CellConstraints(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert2.add(jTFArt2, new CellConstraints(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert2.add(jBArt2, new CellConstraints(5, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert2.add(jLName2, new CellConstraints(1, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert2.add(jTFName2, new CellConstraints(3, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jPInsert2.add(jBName2, new CellConstraints(5, 5, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
    jText2.setPreferredSize(new Dimension(0, 24));
    jText2.setHorizontalAlignment(JLabel.CENTER);
    jText2.setVerticalAlignment(JLabel.CENTER);
    jPAll2.add(jText2, BorderLayout.SOUTH);
    jPAll2.add(jPInsert2, BorderLayout.CENTER);



    // Create, edit, delete, move and image buttons are only added for owner Type 0 or 2; the
    // enable/disable button is added for every type.
    if(owner.Type==0 || owner.Type==2 ) {
      ww.add(jBNew, null);
      ww.add(jBEdit, null);
      ww.add(jBDel, null);
      ww.add(jBOther, null);
      ww.add(jBPic, null);
    }
    ww.add(jBChange,null);
    TreeKey.addKeyListener(this);

    TreeKey.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        // Relabels the toggle to match the newly selected node's enabled state so the text shows
        // what a click will do.
        if(!refreshing)
          jBChange.setText(TreeKey.getCurEnable()?"Отключить":"Включить");
      }
    });
    // start is called before the tree is given its bounds and added to the window.
    TreeKey.start();
    TreeKey.setBounds(new Rectangle(10, 10, 725, 440));
    ww.add(TreeKey);

    // All editing actions, including the popup items and the toggle, are enabled or disabled
    // together by the same permission flag, index 11 of bMakeChange.
    jBNew.setEnabled(owner.localConf.bMakeChange[11]);
    jBEdit.setEnabled(owner.localConf.bMakeChange[11]);
    jBDel.setEnabled(owner.localConf.bMakeChange[11]);
    moveup.setEnabled(owner.localConf.bMakeChange[11]);
    movedown.setEnabled(owner.localConf.bMakeChange[11]);
    jBChange.setEnabled(owner.localConf.bMakeChange[11]);

    // Shown last, after every component and listener is in place.
    ww.setVisible(true);
  }

  /**
   * Looks up an article's title in gd_list by id, doubling quotes in the id. It returns the first
   * column of the first row, an empty string when no row matches, and also an empty string after
   * logging any SQLException.
   */
  String getArtTitle(String artid){
    ResultSet res=null;
    try {
      res=conn.QueryAsk("SELECT title from gd_list WHERE id='"+artid.replace("'", "''")+"';");
      if(!res.next()) return "";
      return res.getString(1);
    } catch (SQLException ex) {
      log.writeErr(ex.getMessage());
    }
    return "";
  }


}
