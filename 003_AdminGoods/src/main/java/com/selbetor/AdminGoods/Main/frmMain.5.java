package com.selbetor.AdminGoods.Main;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.AdminGoods.func.localfunc;
import com.selbetor.AdminGoods.mycomp.myGetConfig;
import com.selbetor.AdminGoods.mycomp.myJPopupMenuReport;
import com.selbetor.AdminGoods.mycomp.myJTextField;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;
import com.selbetor.func.LogWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class frmMain extends JFrame
{
    public myJTextField IName = new myJTextField(40, 0, false);
    public JComboBox IType = new JComboBox(new String[] {"Приход", "Расход",
            "Внутренние"});
    public JComboBox ISybType = new JComboBox();
    private JButton BOk = new JButton("Провести");
    private JButton BChooseSup = new JButton("...");
    private JLabel LOrderNum = new JLabel("Номер заказа:");
    public JTextField IOrderNum = new JTextField("");
    private JButton BInputOrderNum = new JButton("...");
    JPanel pMain =
            new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px,5px,95px,5px,100px,0px:grow(1),0px:grow(1),100px,100px,5px", "5px,fill:1px:grow(1),5px, 20px, 5px,pref, 5px, fill:1px:grow(1),5px"));
    private JLabel LFrom = new JLabel();
    public JComboBox IFrom = new JComboBox();
    public JComboBox IWho = new JComboBox();
    public JComboBox IMake = new JComboBox();
    JPanel pInv =
            new JPanel(new FormLayout("5px,fill:40px:grow(1),5px,100px:grow(2),5px", "5px,fill:1px:grow(1),5px,pref,5px"));
    JPanel pMake = new JPanel(new FormLayout("5px,fill:40px:grow(1),5px",
            "5px,20px,5px,fill:1px:grow(1),5px,20px,5px,fill:1px:grow(1),5px"));
    public ConnectDB conn;
    private ResultSet rs = null;
    public LogWriter log;
    frmShopNum ShopNum;
    public myGetConfig localConf;
    public long imasSupplier[] = null;
    Integer imasStore[] = null;
    Integer imasMake[] = null;
    public INIFile loadini = null;
    private int iLastOp = -1;
    private JMenuItem menuInvCreateNow = new JMenuItem("Провести");
    private JMenuItem menuInvCreateLater = new JMenuItem("Провести с задержкой");
    private JMenu menuInvent = new JMenu("Инвентаризация");

    private myJPopupMenuReport jpopupreport;

    private boolean bShowLast = false;

    private void vChangeView()
    {
        bShowLast = false;

        IName.setEditable(true);
        menuInvent.setEnabled(false);

        if (IType.getSelectedIndex() == 0) { //Приход
            if (ISybType.getSelectedIndex() == 0) {
                LFrom.setText("Поставщик:");
                IFrom.setVisible(true);
                BChooseSup.setVisible(true);
                IWho.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(true);
                    IOrderNum.setVisible(true);
                    BInputOrderNum.setVisible(true);
                }
                for (int i = 6; i < 15; i++) {
                    vHideColumn(i, false); //колонки
                }
                vHideColumn(1, false);
                vHideColumn(2, false);
            } else if (ISybType.getSelectedIndex() == 1) {
                LFrom.setText("Склад:");
                IFrom.setVisible(false);
                IWho.setVisible(true);
                BChooseSup.setVisible(true);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                for (int i = 6; i < 15; i++) {
                    vHideColumn(i, false); //колонки
                }
                vHideColumn(1, true);
                vHideColumn(2, true);
            } else { //Возврат
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                vHideColumn(6, false);
                for (int i = 7; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);

                vChooseFromListForReturn();
            }
        } else if (IType.getSelectedIndex() == 1) { //Расход
            if (ISybType.getSelectedIndex() == 0 ||
                    ISybType.getSelectedIndex() == 3 ||
                    ISybType.getSelectedIndex() == 4) {
                LFrom.setText(" ");
                IFrom.setVisible(false);
                IWho.setVisible(false);
                BChooseSup.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                vHideColumn(6, false);
                for (int i = 7; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);
            } else if (ISybType.getSelectedIndex() == 1) {
                LFrom.setText("Склад:");
                IFrom.setVisible(false);
                IWho.setVisible(true);
                BChooseSup.setVisible(true);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(false);
                    IOrderNum.setVisible(false);
                    BInputOrderNum.setVisible(false);
                }
                vHideColumn(6, false);
                if (localConf.bConf[45].equals("1")) {
                    IName.setEditable(false);
                    IName.setText(get_outnum(13));
                }
                for (int i = 7; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);

            } else {
                LFrom.setText("Поставщик:");
                IFrom.setVisible(true);
                BChooseSup.setVisible(true);
                IWho.setVisible(false);
                IMake.setVisible(false);
                if (!localConf.bConf[242].equals("0")) {
                    LOrderNum.setVisible(true);
                    IOrderNum.setVisible(true);
                    BInputOrderNum.setVisible(true);
                }
                for (int i = 6; i < 12; i++) {
                    vHideColumn(i, false);
                }

                for (int i = 12; i < 15; i++) {
                    vHideColumn(i, true);
                }

                vHideColumn(1, true);
                vHideColumn(2, true);
                if (localConf.bConf[118].equals("1")) {
                    IName.setEditable(false);
                    IName.setText(get_outnum(14));
                }
            }
        } else if (ISybType.getSelectedIndex() == 0) {
            LFrom.setText(" ");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            IMake.setVisible(false);
            BChooseSup.setVisible(false);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
            for (int i = 6; i < 15; i++) {
                vHideColumn(i, true);
            }
            vHideColumn(1, true);
            vHideColumn(2, true);

            vHideColumn(13, false);
        } else if (ISybType.getSelectedIndex() == 1 && ShopNum.hasLocal()) { // Инвентаризация
            LFrom.setText(" ");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            IMake.setVisible(false);
            BChooseSup.setVisible(false);
            menuInvent.setEnabled(true);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
        } else if (ISybType.getSelectedIndex() == 1 && !ShopNum.hasLocal()) {
            LFrom.setText("Рецепт:");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            BChooseSup.setVisible(false);
            IMake.setVisible(true);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }

        } else if (ISybType.getSelectedIndex() == 2) {
            LFrom.setText(" ");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            BChooseSup.setVisible(false);
            IMake.setVisible(false);
            if (localConf.bConf[62].equals("1")) {
                IName.setEditable(false);
                IName.setText(get_outnum(17));
            }
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
        } else if (ISybType.getSelectedIndex() == 3) {
            LFrom.setText("Рецепт:");
            IFrom.setVisible(false);
            IWho.setVisible(false);
            BChooseSup.setVisible(true);
            IMake.setVisible(true);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
        } else if (ISybType.getSelectedIndex() == 4) {
            LFrom.setText("Поставщик:");
            IFrom.setVisible(true);
            IWho.setVisible(false);
            BChooseSup.setVisible(true);
            IMake.setVisible(false);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
            if (localConf.bConf[136].equals("1")) {
                IName.setEditable(false);
                IName.setText(get_outnum(23));
            }
            for (int i = 6; i < 15; i++) {
                vHideColumn(i, true);
            }

            vHideColumn(1, true);
            vHideColumn(2, true);

            vHideColumn(6, false);
        } else {
            LFrom.setText(" ");
            IFrom.setVisible(false);
            BChooseSup.setVisible(false);
            IWho.setVisible(false);
            IMake.setVisible(false);
            if (!localConf.bConf[242].equals("0")) {
                LOrderNum.setVisible(false);
                IOrderNum.setVisible(false);
                BInputOrderNum.setVisible(false);
            }
            vHideColumn(6, false);
            for (int i = 7; i < 15; i++) {
                vHideColumn(i, true);
            }

            vHideColumn(1, true);
            vHideColumn(2, true);
        }
        // pick which panel to show for the selected operation
        if (IType.getSelectedIndex() == 2 && ShopNum.hasLocal() &&
            (ISybType.getSelectedIndex() == 1 || ISybType.getSelectedIndex() == 2)) {
            if ((pMain.isVisible() || pMake.isVisible()) && isVisible()) {
                piget_list_frm_grp();
            }
            pMain.setVisible(false);
            pMake.setVisible(false);
            pInv.setVisible(true);
        } else if (IType.getSelectedIndex() == 2 &&
                   ((ISybType.getSelectedIndex() == 3 && ShopNum.hasLocal()) ||
                   (ISybType.getSelectedIndex() == 1 && !ShopNum.hasLocal()))) {
            if ((pMain.isVisible() || pInv.isVisible()) && isVisible()) {
                pmake_list_frm_grp();
            }
            pMake.setVisible(true);
            pMain.setVisible(false);
            pInv.setVisible(false);
        } else {
            if ((pInv.isVisible() || pMake.isVisible()) && isVisible()) {
                get_list_frm_grp();
            }
            if (iLastOp !=  localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal()))
                refresh_bill();

            pInv.setVisible(false);
            pMain.setVisible(true);
            pMake.setVisible(false);
        }
        iLastOp = localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal());

        drowcount();
        if (jpopupreport != null) {
            jpopupreport.settype(localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal()), bShowLast);
        }
        BOk.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        menuInvCreateNow.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
        menuInvCreateLater.setEnabled(localConf.bOper[localfunc.GetIDOp(IType.getSelectedIndex(),
                                    ISybType.getSelectedIndex(), ShopNum.hasLocal())]);
    }


    private void vLoadSupplersList()
    {
        int i = 1;
        String s = "";
        IFrom.removeAllItems();
        IFrom.addItem("");

        try {
            rs = conn.QueryAsk(
                    "SELECT id_o, title_o, phone_o, showing_o, tin_o " +
                    "from gf_get_sup_list('') " +
                    "LEFT JOIN (SELECT distinct 1 as n, id_supplier FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m WHERE id_shop=m.a) as s ON id_o=id_supplier " +
                    "ORDER BY n NULLS LAST, title_o ASC");
            rs.last();
            imasSupplier = new long[rs.getRow() + 1];
            imasSupplier[0] = -1;
            rs.beforeFirst();
            while (rs.next()) {
                if (rs.getBoolean(4)) {
                    String sDop = "";
                    if (loadini.getProperty("server", "shownum", false)) {
                        sDop = sDop + rs.getString(1) + " ";
                    }
                    if (loadini.getProperty("server", "showrnn", false) &&
                        rs.getString(5) != null && rs.getString(5).length() > 0) {
                        sDop = sDop + rs.getString(2) + " (" + rs.getString(5) +
                                ")";
                    } else {
                        sDop = sDop + rs.getString(2);
                    }
                    IFrom.addItem(sDop);
                    imasSupplier[i++] = rs.getLong(1);
                }

            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }



    private void vLoadStoreList()
    {
        int i = 1;
        String s = "";
        IWho.removeAllItems();
        try {
            rs = conn.QueryAsk(
                    "SELECT id_o,title_o,phone_o,showing_o " +
                    "from gf_get_str_list('') " +
                    "LEFT JOIN (SELECT distinct 1 as n, id_store FROM gj_log_m, (SELECT sf_get_cur_id_shop() as a) as m WHERE id_shop=m.a) as s ON id_o=id_store " +
                    "WHERE showing_o=true " +
                    "ORDER BY n NULLS LAST, title_o ASC");
            rs.last();
            imasStore = new Integer[rs.getRow() + 1];
            imasStore[0] = -1;
            IWho.addItem("");
            rs.beforeFirst();
            while (rs.next()) {
                if (rs.getBoolean(4)) {
                    String sDop = "";
                    if (loadini.getProperty("server", "shownum", false)) {
                        sDop = sDop + rs.getString(1) + " ";
                    }
                    sDop = sDop + rs.getString(2);
                    IWho.addItem(sDop);
                    imasStore[i++] = rs.getInt(1);
                }
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }

    private void vLoadMakeList()
    {
        int i = 1;
        IMake.removeAllItems();
        try //грузим все рецепты
        {
            rs = conn.QueryAsk(
                    "SELECT id_o, title_o FROM gf_get_make_list() where showing_o=true ORDER BY id_o");
            rs.last();
            imasMake = new Integer[rs.getRow() + 1];
            imasMake[0] = -1;
            IMake.addItem("");
            rs.beforeFirst();
            while (rs.next()) {
                IMake.addItem(rs.getString(2));
                imasMake[i++] = rs.getInt(1);
            }
        } catch (SQLException ex) {
            log.writeErr(ex.getMessage());
        }
    }
}
