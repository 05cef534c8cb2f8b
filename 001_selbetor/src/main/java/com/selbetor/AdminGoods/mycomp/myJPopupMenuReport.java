/*
 * Builds a Swing popup menu of printable reports for one trade document, and opens each chosen
 * report through myBrowser. Each myBrowser call gets a report path, a doc parameter, a shop id, a
 * variant number and a last flag. The two constructors wire the same items to different sources.
 * The first works for a fixed desk id and asks for a shop in a frmShopNum dialog on every click.
 * The second reads the document and shop from fields that settype(String, int, String) fills in.
 * redrowline decides what shows, using the "-1" sentinel in icurinv, a boolean table per item
 * indexed by icurtype, and a flag per item in the report section of loadini.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Main.frmInvoice;
import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.AdminGoods.Main.frmShopNum;
import com.selbetor.func.INIFile;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Each report item is paired with a bvis table that redrowline indexes by icurtype. The order of
 * items on screen comes from the add calls in the constructors, not from the order of these
 * fields.
 */
public class myJPopupMenuReport extends JPopupMenu {

    private static final long serialVersionUID = 1L;
    /**
     * Placeholder text for the no-document state. Only the second constructor adds it to the menu,
     * but redrowline toggles it in both cases.
     */
    private JMenuItem jrep0  = new JMenuItem("Необходимо выбрать накладную");
    private JMenuItem jrep11 = new JMenuItem("Накладная в ценах продажи");
    /**
     * Visibility table for jrep11, indexed by the current document type. It has 26 entries
     * (indices 0 to 25), so icurtype must stay in that range or redrowline throws
     * ArrayIndexOutOfBoundsException. Example: with icurtype 14 the entry is true and the item
     * shows if its INI flag allows it; with icurtype 22 the entry is false and the item is hidden.
     */
    private   boolean[] bvis11     = new boolean[]{false, false, false, false, false, false, false, false, false, false, true, true, true, true, true, true, true, true, false, false, true, true, false, false, false, true,};
    private JMenuItem jrep12 = new JMenuItem("Накладная в закупочных ценах");
    /**
     * Holds the same values as bvis13 and bvis15, and differs from bvis11 only at index 25. Each
     * item keeps its own array, so changing one item's types does not move the others.
     */
    private   boolean[] bvis12     = new boolean[]{false, false, false, false, false, false, false, false, false, false, true, true, true, true, true, true, true, true, false, false, true, true, false, false, false, false,};
    private JMenuItem jrep13 = new JMenuItem("Полная накладная с маржой");
    private   boolean[] bvis13     = new boolean[]{false, false, false, false, false, false, false, false, false, false, true, true, true, true, true, true, true, true, false, false, true, true, false, false, false, false,};
    private JMenuItem jrep14 = new JMenuItem("Накладная производства");
    /**
     * True only at index 22, the same index as bvis7 and bvis77. These three items therefore
     * appear together for that one type.
     */
    private   boolean[] bvis14     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false};
    private JMenuItem jrep15 = new JMenuItem("Полная накладная");
    private   boolean[] bvis15     = new boolean[]{false, false, false, false, false, false, false, false, false, false, true, true, true, true, true, true, true, true, false, false, true, true, false, false, false, false,};
    private JMenuItem jrep16 = new JMenuItem("Акт заказа");
    /**
     * True only at index 23. No other table in this class is true there, so for type 23 this is
     * the only possible entry besides the price tags, which are false there too.
     */
    private   boolean[] bvis16     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false,};
    private JMenuItem jrep17 = new JMenuItem("Полная накладная в ед. из. поставщика");
    /**
     * True only at index 10, a narrower set than the other full-note tables, which are true from
     * 10 to 17 and at 20 and 21.
     */
    private   boolean[] bvis17     = new boolean[]{false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,};
    /**
     * One slot per price-tag configuration index, 0 through 100. A slot is filled only when
     * conf.bCennic[i] is true and the rest stay null, so every loop over this array tests bCennic
     * first to avoid a NullPointerException.
     */
    private JMenuItem[] jrep3       = new JMenuItem[101];
    /**
     * One table shared by every price-tag item, so the whole group shows or hides together for a
     * given type. Its values match bvis11.
     */
    private   boolean[] bvis3      = new boolean[]{false, false, false, false, false, false, false, false, false, false, true, true, true, true, true, true, true, true, false, false, true, true, false, false, false, true,};
    private JMenuItem jrep4  = new JMenuItem("Акт переоценки");
    /**
     * True at indices 10, 11, 13, 14 and 15 only.
     */
    private   boolean[] bvis4      = new boolean[]{false, false, false, false, false, false, false, false, false, false, true, true, false, true, true, true, false, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep8  = new JMenuItem("Счет-фактура");
    /**
     * True only at index 14, like bvis9, so these two items always share visibility by type.
     */
    private   boolean[] bvis8      = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep9  = new JMenuItem("Товарная накладная");
    private   boolean[] bvis9      = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep71 = new JMenuItem("Инвентаризационная опись");
    /**
     * True only at index 16. The five inventory-style items jrep71 to jrep75 use identical tables.
     */
    private   boolean[] bvis71     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep72 = new JMenuItem("Инвентаризационная опись(2)");
    private   boolean[] bvis72     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep73 = new JMenuItem("Инвентаризационная опись(3)");
    private   boolean[] bvis73     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep74 = new JMenuItem("Лист несоответствия");
    private   boolean[] bvis74     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep75 = new JMenuItem("Сличительная ведомость");
    private   boolean[] bvis75     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep51 = new JMenuItem("Отчет ТОРГ-13(до)");
    /**
     * True at indices 11 and 13, matching bvis52.
     */
    private   boolean[] bvis51    = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, true, false, true, false, false, false, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep52 = new JMenuItem("Отчет ТОРГ-13");
    private   boolean[] bvis52     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, true, false, true, false, false, false, false, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep6  = new JMenuItem("Отчет ТОРГ-16");
    /**
     * True at 12, 16, 20 and 21, matching bvis61 and bvis62. All three items open the same report
     * path with different variants.
     */
    private   boolean[] bvis6      = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, true, false, false, false, true, true, false, false, false, false,};
    private JMenuItem jrep61 = new JMenuItem("Акт о порче(Лист 1)");
    private   boolean[] bvis61     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, true, false, false, false, true, true, false, false, false, false,};
    private JMenuItem jrep62 = new JMenuItem("Акт о порче(Лист 2)");
    private   boolean[] bvis62     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, true, false, false, false, true, true, false, false, false, false,};
    private JMenuItem jrep10 = new JMenuItem("Акт о пересортице");
    /**
     * True only at index 17.
     */
    private   boolean[] bvis10     = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false,};
    private JMenuItem jrep7  = new JMenuItem("Калькуляционная карточка");
    /**
     * True only at index 22, matching bvis77 and bvis14.
     */
    private   boolean[] bvis7      = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false,};
    private JMenuItem jrep77 = new JMenuItem("Калькуляционная карточка(2)");
    private   boolean[] bvis77      = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false,};
    private JMenuItem jrep24 = new JMenuItem("Акт внутреннего перемещения");
    /**
     * True only at index 24. No other table is true there.
     */
    private   boolean[] bvis24      = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false,};
    /**
     * Document type used for every bvis lookup. The first constructor and both settype overloads
     * set it. The second constructor leaves it at 0, which is harmless while icurinv is "-1"
     * because the tables are then not read.
     */
    private   int    icurtype;
    /**
     * When true, the first constructor's listeners pass "2" as the last myBrowser argument instead
     * of "1". Only settype(int, boolean) changes it.
     */
    private   boolean bAfter=false;
    /**
     * Document id as text. "-1" makes redrowline show only the placeholder. The first constructor
     * overwrites it with "1", while the second constructor's listeners read it at click time for
     * the doc parameter and the SQL.
     */
    private   String icurinv="-1";
    /**
     * Shop picked in the latest frmShopNum dialog. All listeners of the first constructor share
     * this field, and each click overwrites it before use.
     */
    private int iShopNm;
    /**
     * Tag-type choice sent as the ss parameter: "0", "1" or "2", from the dialog button index.
     * Each price-tag click resets it to "0" first, so an earlier choice never carries into a later
     * report.
     */
    private String ss;
    public INIFile loadini = null;
    /**
     * Shop id text for the second constructor's listeners. It stays empty until settype(String,
     * int, String) sets it, and it must pass isNumber before it enters the SQL text.
     */
    private String iShopp="";
    /**
     * Supplies which price-tag slots exist (bCennic) and their labels (sCennic). Both are indexed
     * 0 to 100 in the loops below.
     */
    private myGetConfig conf;
    /**
     * Shop picker, created only by the first constructor. The second constructor's listeners never
     * touch it.
     */
    private frmShopNum ShopNum;
    /**
     * Its conn runs the price-tag query of the first constructor.
     */
    private frmLogo localfrmLogoIn;
    /**
     * Its conn runs the price-tag query of the second constructor. The first constructor leaves it
     * null.
     */
    private frmMain localfrmMain;

    /**
     * Builds the menu for one fixed desk, which every listener captures through the final iddesk.
     * Each click follows the same pattern: ask for a shop with ShowOne(-1), stop if the result is
     * -1, call frm.vSaveTitle, then open the report. Because icurinv is set to "1" at the end,
     * redrowline here always applies the bvis tables for icurtypein.
     */
    public myJPopupMenuReport(final int iddesk, frmLogo frmLogoip, final frmMain frm, int icurtypein) {
        icurtype = icurtypein;
        loadini = frm.loadini;
        conf = frm.localConf;
        localfrmLogoIn = frmLogoip;
        // Created once and reused by every listener, so all clicks go through the same dialog
        // instance.
        ShopNum = new frmShopNum(localfrmLogoIn, frm, false, true);

        jrep11.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A result of -1 ends the click with nothing opened and vSaveTitle not called.
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                // Runs only after a shop was chosen, right before the report opens.
                frm.vSaveTitle();
                // For iddesk 57, shop 3 and bAfter false, this opens path doc/trade/note with
                // "&doc=57:1", shop "3", variant "1" and flag "1". With bAfter true, only the last
                // argument changes, to "2".
                new myBrowser(frm, "doc/trade/note", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep12.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                // Same path as jrep11 but variant "2". jrep13 uses "3" and jrep15 uses "4", so
                // these four items differ only in that argument.
                new myBrowser(frm, "doc/trade/note", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "2", bAfter?"2":"1");
            }
        });
        jrep13.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/note", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "3", bAfter?"2":"1");
            }
        });
        jrep14.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                // Uses path note2, unlike the other note items.
                new myBrowser(frm, "doc/trade/note2", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep15.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/note", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "4", bAfter?"2":"1");
            }
        });
        jrep16.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                // Uses path note3 with variant "1".
                new myBrowser(frm, "doc/trade/note3", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep17.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                // Uses path note4 with variant "1".
                new myBrowser(frm, "doc/trade/note4", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });

        // Creates one item per enabled price-tag slot, labeled from conf.sCennic. The index is
        // copied to the final ii because the anonymous listener can only capture an effectively
        // final local. ii later becomes the variant argument of myBrowser.
        for (int i = 0; i <= 100; i++) {
            if (conf.bCennic[i]) {
                final int ii = i;
                // Resets the shared field during construction. The listener resets it again on
                // every click.
                ss="0";
                jrep3[i] = new JMenuItem(conf.sCennic[i]);
                jrep3[i].addActionListener( new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        iShopNm = ShopNum.ShowOne(-1);
                        if (iShopNm==-1)
                            return;
                        ss="0";
                        ResultSet rsPr = null;
                        int icount=0;
                        try {

                            // Counts distinct tag types over this desk's lists. L takes the desk's
                            // lists, and B keeps configurations marked showing whose time window,
                            // where one is set, contains now(). M then keeps a configuration in
                            // three cases: it has no access row, it grants this shop with
                            // id_matrix -1, or its id_shop is -1 and the shop belongs to the group
                            // given by id_matrix. M2 keeps, per list, the match with the highest
                            // id_list_cennic. M4 gives unmatched lists typ 0.
                            rsPr = localfrmLogoIn.conn.QueryAsk("WITH " +
                                    "L AS (SELECT id_list " +
                                    "            FROM uaction.gd_manager_list " +
                                    "            WHERE id_desk="+iddesk+" " +
                                    "         ), " +
                                    "    B AS (SELECT id_list_cennic, typ " +
                                    "             FROM gd_list_cennic " +
                                    "           WHERE gd_list_cennic.showing=true AND " +
                                    "                  (timebeg IS NULL OR timebeg<now()) AND " +
                                    "                  (timeend IS NULL OR timeend>now()) " +
                                    "          ), " +
                                    "    F AS (SELECT B.id_list_cennic, B.typ, id_shop, id_matrix " +
                                    "            FROM B LEFT JOIN gd_list_cennic_access ON B.id_list_cennic=gd_list_cennic_access.id_list_cennic " +
                                    "         ), " +
                                    "    M AS (SELECT id_list_cennic, typ " +
                                    "            FROM F " +
                                    "           WHERE F.id_shop IS NULL " +
                                    "           UNION " +
                                    "          SELECT id_list_cennic, typ " +
                                    "             FROM F " +
                                    "           WHERE id_shop="+iShopNm+" AND id_matrix=-1 " +
                                    "           UNION " +
                                    "          SELECT id_list_cennic, typ " +
                                    "            FROM F, sd_group_ident_list " +
                                    "           WHERE F.id_shop=-1 AND F.id_matrix=sd_group_ident_list.id_group_ident AND " +
                                    "                  sd_group_ident_list.id_shop="+iShopNm+" " +
                                    "          ), " +
                                    "    M2 AS (SELECT DISTINCT ON (gd_list_cennic_in.id_list) gd_list_cennic_in.id_list, M.typ " +
                                    "             FROM M, gd_list_cennic_in " +
                                    "            WHERE M.id_list_cennic=gd_list_cennic_in.id_list_cennic " +
                                    "            ORDER BY gd_list_cennic_in.id_list, gd_list_cennic_in.id_list_cennic DESC), " +
                                    "    M4 AS (SELECT L.id_list, COALESCE(typ, 0) as typ " +
                                    "             FROM L LEFT JOIN M2 ON L.id_list=M2.id_list " +
                                    "        ), " +
                                    "   M3 AS (SELECT DISTINCT typ FROM M4) " +
                                    "SELECT count(*) FROM M3;");
                            // The count query yields one row, so the loop just keeps that value.
                            // Example: lists with typ 0, 1 and 1 give M3 {0, 1} and a count of 2.
                            while (rsPr.next()) {
                                icount=rsPr.getInt(1);
                            }

                            // The choice dialog appears only when exactly two distinct types are
                            // present. A count of 0, 1 or 3 skips it and leaves ss at "0".
                            if (icount==2) {
                                // Custom button text
                                Object[] options = {"Все", "Только регулярные", "Только аукционные"};
                                // The buttons read All, Only regular and Only auction. The pressed
                                // button's index, 0, 1 or 2, is copied into ss.
                                int n = JOptionPane.showOptionDialog(null,
                                        "Выберите тип ценников:",
                                        "Выбор",
                                        JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        options,
                                        options[0]);
                                // Closing the dialog returns JOptionPane.CLOSED_OPTION, which is
                                // -1. It falls to the last else and returns without opening any
                                // report.
                                if (n==0)
                                    ss="0";
                                else if (n==1)
                                    ss="1";
                                else if (n==2)
                                    ss="2";
                                else
                                    return;
                            }

                        } catch (SQLException e1) {

                        }

                        // Control also reaches here after an SQLException. The empty catch lets
                        // the report open with ss still "0".
                        frm.vSaveTitle();
                        // ss is appended to the doc parameter. For desk 57 and the Only regular
                        // choice, this passes "&doc=57:1&ss=1", the chosen shop, the slot index ii
                        // as the variant, and the bAfter flag.
                        new myBrowser(frm, "doc/trade/cen", "&doc=" + iddesk + ":1&ss="+ss, String.valueOf(iShopNm), String.valueOf(ii), bAfter?"2":"1");
                    }
                });
            }
        }

        // Opens path revaluationact with variant "1".
        jrep4.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/revaluationact", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        // jrep51 and jrep52 share path noteinside and differ only in variant, "1" versus "2".
        jrep51.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/noteinside", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep52.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/noteinside", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "2", bAfter?"2":"1");
            }
        });
        // jrep6, jrep61 and jrep62 all open rejectionreport, with variants "1", "2" and "3"
        // respectively.
        jrep6.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/rejectionreport", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep61.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/rejectionreport", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "2", bAfter?"2":"1");
            }
        });
        jrep62.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/rejectionreport", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "3", bAfter?"2":"1");
            }
        });
        // jrep71, jrep72, jrep74 and jrep75 open path inv with variants 1 to 4. jrep73 instead
        // opens invkz with variant "1".
        jrep71.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/inv", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep72.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/inv", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "2", bAfter?"2":"1");
            }
        });
        jrep73.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/invkz", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep74.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/inv", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "3", bAfter?"2":"1");
            }
        });
        jrep75.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/inv", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "4", bAfter?"2":"1");
            }
        });
        // Opens path factura, variant "1".
        jrep8.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/factura", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        // Opens path waybill, variant "1".
        jrep9.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/waybill", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        // Opens path remixact, variant "1".
        jrep10.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/remixact", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        // jrep7 and jrep77 share path calccard, with variants "1" and "2".
        jrep7.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/calccard", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });
        jrep77.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/calccard", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "2", bAfter?"2":"1");
            }
        });
        // Opens path instoremove, variant "1".
        jrep24.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                iShopNm = ShopNum.ShowOne(-1);
                if (iShopNm==-1)
                    return;
                frm.vSaveTitle();
                new myBrowser(frm, "doc/trade/instoremove", "&doc=" + iddesk + ":1", String.valueOf(iShopNm), "1", bAfter?"2":"1");
            }
        });

        // The add order fixes the on-screen order: jrep17 comes before jrep16, and the price-tag
        // items sit between the notes and jrep4. jrep0 is not added by this constructor.
        this.add(jrep11);
        this.add(jrep12);
        this.add(jrep13);
        this.add(jrep14);
        this.add(jrep15);
        this.add(jrep17);
        this.add(jrep16);

        // Adds only the slots created above. The same bCennic test keeps null slots out of the
        // menu.
        for (int i = 0; i <= 100; i++) {
            if (conf.bCennic[i]) {
                this.add(jrep3[i]);
            }
        }

        this.add(jrep4);
        this.add(jrep51);
        this.add(jrep52);
        this.add(jrep6);
        this.add(jrep61);
        this.add(jrep62);
        this.add(jrep71);
        this.add(jrep72);
        this.add(jrep73);
        this.add(jrep74);
        this.add(jrep75);
        this.add(jrep8);
        this.add(jrep9);
        this.add(jrep10);
        this.add(jrep7);
        this.add(jrep77);
        this.add(jrep24);
        // Replacing the "-1" default keeps jrep0 hidden and makes redrowline use the per-type
        // tables for this menu.
        icurinv="1";
        // Sets initial visibility. Later settype(int, boolean) calls refresh it.
        redrowline();
    }

    /**
     * Builds a menu whose listeners read icurinv and iShopp at click time. The caller must call
     * settype(String, int, String) first, or clicks use the defaults "-1" and "". This menu shows
     * no shop dialog and makes no vSaveTitle call, and its last myBrowser argument is always "0".
     */
    public myJPopupMenuReport(frmMain frm, final frmInvoice frmInvoiceLog, int iddeskin) {
        loadini = frm.loadini;
        conf = frm.localConf;
        localfrmMain = frm;

        jrep11.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The fields are read when the item is clicked, not when the listener is built.
                // After settype("812", 14, "3"), this passes "&doc=812:1", shop "3", variant "1"
                // and "0".
                new myBrowser(frm, "doc/trade/note", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/note", "&doc=" + icurinv + ":1", iShopp, "2","0");
            }
        });
        jrep13.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/note", "&doc=" + icurinv + ":1", iShopp, "3","0");
            }
        });
        jrep14.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/note2", "&doc=" + icurinv+ ":1", iShopp, "1","0");
            }
        });
        jrep15.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/note", "&doc=" + icurinv+ ":1", iShopp, "4","0");
            }
        });
        jrep16.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/note3", "&doc=" + icurinv+ ":1", iShopp, "1","0");
            }
        });
        jrep17.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/note4", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });

        // Same slot loop as the first constructor. Here the query runs without a shop dialog,
        // using iShopp for the shop.
        for (int i = 0; i <= 100; i++) {
            if (conf.bCennic[i]) {
                final int ii = i;
                jrep3[i] = new JMenuItem(conf.sCennic[i]);
                jrep3[i].addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // Reset per click, so a previous tag-type choice does not leak into this
                        // report.
                        ss="0";
                        int icount=0;
                        ResultSet rsPr = null;
                        try {
                            // shop and document ids go into the SQL text, so only plain numbers are accepted
                            if (!isNumber(iShopp) || !isNumber(icurinv))
                                throw new SQLException("Invalid shop or document id");

                            // When either id fails isNumber, the thrown SQLException skips the
                            // query and the catch lets the report open with ss "0". In this query,
                            // L takes the distinct lists from utranz.gj_log_d rows that match this
                            // shop and transaction number. The rest of the CTEs match the first
                            // constructor's query.
                            rsPr = localfrmMain.conn.QueryAsk("WITH " +
                                    "L AS (SELECT DISTINCT id_list " +
                                    "            FROM utranz.gj_log_d " +
                                    "            WHERE id_shop="+iShopp+" AND trannum="+icurinv+" " +
                                    "         ), " +
                                    "    B AS (SELECT id_list_cennic, typ " +
                                    "             FROM gd_list_cennic " +
                                    "           WHERE gd_list_cennic.showing=true AND " +
                                    "                  (timebeg IS NULL OR timebeg<now()) AND " +
                                    "                  (timeend IS NULL OR timeend>now()) " +
                                    "          ), " +
                                    "    F AS (SELECT B.id_list_cennic, B.typ, id_shop, id_matrix " +
                                    "            FROM B LEFT JOIN gd_list_cennic_access ON B.id_list_cennic=gd_list_cennic_access.id_list_cennic " +
                                    "         ), " +
                                    "    M AS (SELECT id_list_cennic, typ " +
                                    "            FROM F " +
                                    "           WHERE F.id_shop IS NULL " +
                                    "           UNION " +
                                    "          SELECT id_list_cennic, typ " +
                                    "             FROM F " +
                                    "           WHERE id_shop="+iShopp+" AND id_matrix=-1 " +
                                    "           UNION " +
                                    "          SELECT id_list_cennic, typ " +
                                    "            FROM F, sd_group_ident_list " +
                                    "           WHERE F.id_shop=-1 AND F.id_matrix=sd_group_ident_list.id_group_ident AND " +
                                    "                  sd_group_ident_list.id_shop="+iShopp+" " +
                                    "          ), " +
                                    "    M2 AS (SELECT DISTINCT ON (gd_list_cennic_in.id_list) gd_list_cennic_in.id_list, M.typ " +
                                    "             FROM M, gd_list_cennic_in " +
                                    "            WHERE M.id_list_cennic=gd_list_cennic_in.id_list_cennic " +
                                    "            ORDER BY gd_list_cennic_in.id_list, gd_list_cennic_in.id_list_cennic DESC), " +
                                    "    M4 AS (SELECT L.id_list, COALESCE(typ, 0) as typ " +
                                    "             FROM L LEFT JOIN M2 ON L.id_list=M2.id_list " +
                                    "        ), " +
                                    "   M3 AS (SELECT DISTINCT typ FROM M4) " +
                                    "SELECT count(*) FROM M3;");
                            // Single count row. If no row came back, icount stays 0 and no dialog
                            // follows.
                            while (rsPr.next()) {
                                icount=rsPr.getInt(1);
                            }

                            // Same rule as the first constructor: ask only when exactly two
                            // distinct types appear.
                            if (icount==2) {
                                // Custom button text
                                Object[] options = {"Все", "Только регулярные", "Только аукционные"};
                                int n = JOptionPane.showOptionDialog(null,
                                        "Выберите тип ценников:",
                                        "Выбор",
                                        JOptionPane.DEFAULT_OPTION,
                                        JOptionPane.QUESTION_MESSAGE,
                                        null,
                                        options,
                                        options[0]);
                                // A closed dialog gives -1 and returns without opening the report.
                                if (n==0)
                                    ss="0";
                                else if (n==1)
                                    ss="1";
                                else if (n==2)
                                    ss="2";
                                else
                                    return;
                            }

                        } catch (SQLException e1) {

                        }

                        // For icurinv "812", iShopp "3" and the All choice, this passes
                        // "&doc=812:1&ss=0", shop "3", the slot index ii and "0".
                        new myBrowser(frm, "doc/trade/cen", "&doc=" + icurinv + ":1&ss="+ss, iShopp, String.valueOf(ii),"0");
                    }
                });
            }
        }

        // The remaining items reuse the first constructor's paths and variant numbers. In place of
        // the desk, the chosen shop and the bAfter flag, they pass icurinv, iShopp and "0".
        jrep4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/revaluationact", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep51.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/noteinside", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep52.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/noteinside", "&doc=" + icurinv + ":1", iShopp, "2","0");
            }
        });
        jrep6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/rejectionreport", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep61.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/rejectionreport", "&doc=" + icurinv + ":1", iShopp, "2","0");
            }
        });
        jrep62.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/rejectionreport", "&doc=" + icurinv + ":1", iShopp, "3","0");
            }
        });
        jrep71.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/inv", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep72.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/inv", "&doc=" + icurinv + ":1", iShopp, "2","0");
            }
        });
        jrep73.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/invkz", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep74.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/inv", "&doc=" + icurinv + ":1", iShopp, "3","0");
            }
        });
        jrep75.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/inv", "&doc=" + icurinv + ":1", iShopp, "4","0");
            }
        });
        jrep8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/factura", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/waybill", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/remixact", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/calccard", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });
        jrep77.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/calccard", "&doc=" + icurinv + ":1", iShopp, "2","0");
            }
        });
        jrep24.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                new myBrowser(frm, "doc/trade/instoremove", "&doc=" + icurinv + ":1", iShopp, "1","0");
            }
        });

        // Only this constructor adds the placeholder, at the top. Since icurinv is still "-1" when
        // construction ends, it is at first the only visible item.
        this.add(jrep0);
        this.add(jrep11);
        this.add(jrep12);
        this.add(jrep13);
        this.add(jrep14);
        this.add(jrep15);
        this.add(jrep17);
        this.add(jrep16);

        // Same null-slot guard as in the creation loop.
        for (int i = 0; i <= 100; i++) {
            if (conf.bCennic[i]) {
                this.add(jrep3[i]);
            }
        }

        this.add(jrep4);
        this.add(jrep51);
        this.add(jrep52);
        this.add(jrep6);
        this.add(jrep61);
        this.add(jrep62);
        this.add(jrep71);
        this.add(jrep72);
        this.add(jrep73);
        this.add(jrep74);
        this.add(jrep75);
        this.add(jrep8);
        this.add(jrep9);
        this.add(jrep10);
        this.add(jrep7);
        this.add(jrep77);
        this.add(jrep24);
        // With icurinv at "-1", this first call hides every report item until settype supplies a
        // document.
        redrowline();
    }

    /**
     * Accepts an optional leading minus followed by one or more digits, with no length limit.
     * null, "" and "12a" fail; "-1", "007" and "812" pass.
     */
    private static boolean isNumber(String s) {
        return s != null && s.matches("-?\\d+");
    }

    /**
     * Meant for the first constructor's menu: it changes the document type and the bAfter flag,
     * then refreshes visibility. It leaves icurinv alone, so that menu stays past the "-1" check.
     */
    public void settype(int icurtypein, boolean bAfter_in) {
        icurtype=icurtypein;
        bAfter=bAfter_in;
        redrowline();
    }
    /**
     * Meant for the second constructor's menu: it sets document, type and shop together before
     * refreshing. Passing "-1" as the document returns the menu to the placeholder-only state.
     */
    public void settype(String icurinvin, int icurtypein, String id_shop) {
        icurinv=icurinvin;
        icurtype=icurtypein;
        iShopp=id_shop;
        redrowline();
    }

    /**
     * Switches between the placeholder alone and the per-type selection. Items are only hidden,
     * never removed, so the order set by the constructors survives every refresh.
     */
    public void redrowline() {
        // Calling equals on the literal means a null icurinv from settype falls to the else branch
        // instead of throwing.
        if ("-1".equals(icurinv)) {
            jrep0.setVisible(true);
            jrep11.setVisible(false);
            jrep12.setVisible(false);
            jrep13.setVisible(false);
            jrep14.setVisible(false);
            jrep15.setVisible(false);
            jrep16.setVisible(false);
            jrep17.setVisible(false);
            // Null-slot guard again: unfilled price-tag slots are never touched.
            for (int i = 0; i <= 100; i++) {
                if (conf.bCennic[i]) {
                    jrep3[i].setVisible(false);
                }
            }
            jrep4.setVisible(false);
            jrep51.setVisible(false);
            jrep52.setVisible(false);
            jrep6.setVisible(false);
            jrep61.setVisible(false);
            jrep62.setVisible(false);
            jrep71.setVisible(false);
            jrep72.setVisible(false);
            jrep73.setVisible(false);
            jrep74.setVisible(false);
            jrep75.setVisible(false);
            jrep8.setVisible(false);
            jrep9.setVisible(false);
            jrep10.setVisible(false);
            jrep7.setVisible(false);
            jrep77.setVisible(false);
            jrep24.setVisible(false);
        } else {
            jrep0.setVisible(false);
            // An item shows only when its table entry for icurtype and its INI flag in the report
            // section are both true. Example: for icurtype 16, the tables pass jrep11, jrep12,
            // jrep13, jrep15, the price tags, jrep6, jrep61, jrep62 and jrep71 to jrep75, and each
            // still needs its own flag.
            jrep11.setVisible(bvis11[icurtype] && loadini.getProperty("report","node1", true));
            jrep12.setVisible(bvis12[icurtype] && loadini.getProperty("report","node2", true));
            jrep13.setVisible(bvis13[icurtype] && loadini.getProperty("report","node3", true));
            jrep14.setVisible(bvis14[icurtype] && loadini.getProperty("report","node4", true));
            jrep15.setVisible(bvis15[icurtype] && loadini.getProperty("report","node5", true));
            jrep16.setVisible(bvis16[icurtype] && loadini.getProperty("report","node6", true));
            jrep17.setVisible(bvis17[icurtype] && loadini.getProperty("report","node7", true));
            // One table and one flag, cen, govern all price-tag items together, so this method
            // cannot show them one by one.
            for (int i = 0; i <= 100; i++) {
                if (conf.bCennic[i]) {
                    jrep3[i].setVisible(bvis3[icurtype] && loadini.getProperty("report","cen", true));
                }
            }
            jrep4.setVisible(bvis4[icurtype] && loadini.getProperty("report","repr1", true));
            jrep51.setVisible(bvis51[icurtype] && loadini.getProperty("report","tor131", true));
            jrep52.setVisible(bvis52[icurtype] && loadini.getProperty("report","tor132", true));
            jrep6.setVisible(bvis6[icurtype] && loadini.getProperty("report","tor161", true));
            jrep61.setVisible(bvis61[icurtype] && loadini.getProperty("report","tor162", true));
            jrep62.setVisible(bvis62[icurtype] && loadini.getProperty("report","tor163", true));
            jrep71.setVisible(bvis71[icurtype] && loadini.getProperty("report","in1", true));
            jrep72.setVisible(bvis72[icurtype] && loadini.getProperty("report","in2", true));
            jrep73.setVisible(bvis73[icurtype] && loadini.getProperty("report","in3", true));
            jrep74.setVisible(bvis74[icurtype] && loadini.getProperty("report","in4", true));
            jrep75.setVisible(bvis75[icurtype] && loadini.getProperty("report","in5", true));
            jrep8.setVisible(bvis8[icurtype] && loadini.getProperty("report","sf1", true));
            jrep9.setVisible(bvis9[icurtype] && loadini.getProperty("report","tov1", true));
            jrep10.setVisible(bvis10[icurtype] && loadini.getProperty("report","remix1", true));
            jrep7.setVisible(bvis7[icurtype] && loadini.getProperty("report","calccard", true));
            jrep77.setVisible(bvis77[icurtype] && loadini.getProperty("report","calccard2", true));
            // bvis24 is the only table that is true at index 24.
            jrep24.setVisible(bvis24[icurtype] && loadini.getProperty("report","instoremove", true));
        }
    }
}
