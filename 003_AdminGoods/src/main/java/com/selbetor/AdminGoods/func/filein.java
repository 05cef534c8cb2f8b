package com.selbetor.AdminGoods.func;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.func;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class filein {

    // --- -------------------- Загрузка входных файлов -------------------------- //
    // Файл Excel сохраняется как текст CSV (windows-1251): в строке код товара или штрих-код и значение через ';'

    // загрузка цен: строки накладной с новой ценой
    public static void LoadExcelPrice(frmMain frm, ConnectDB db, int iDesk, int idop) throws IOException, SQLException {
        LoadExcel(frm, db, iDesk, idop, false);
    }

    // загрузка количества: строки накладной (или подсчет инвентаризации) с количеством
    public static void LoadExcelCount(frmMain frm, ConnectDB db, int iDesk, int idop) throws IOException, SQLException {
        LoadExcel(frm, db, iDesk, idop, true);
    }

    private static void LoadExcel(frmMain frm, ConnectDB db, int iDesk, int idop, boolean bCount) throws IOException, SQLException {
        // The start folder is taken from the ini setting; the current folder is the default.
        JFileChooser chooser = new JFileChooser(frm.loadini.getProperty("server", "dirintsd", "."));
        chooser.setApproveButtonText("Выбрать");
        chooser.setDialogTitle("Выбери файл Excel (CSV)");
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // инвентаризация: меняется подсчитанное количество, накладная не трогается
        boolean bInv = frm.IType.getSelectedIndex() == 2 && frm.ISybType.getSelectedIndex() > 0;
        String supplier = "NULL";
        // A supplier is passed only for type 0, subtype 0 with a supplier chosen. Otherwise SQL
        // NULL is passed.
        if (frm.IFrom.getSelectedIndex() > 0 && frm.IType.getSelectedIndex() == 0 && frm.ISybType.getSelectedIndex() == 0) {
            supplier = "'" + String.valueOf(frm.imasSupplier[frm.IFrom.getSelectedIndex()]) + "'";
        }
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(chooser.getSelectedFile()), "windows-1251"));
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Ошибка открытия файла " + chooser.getSelectedFile().getPath(), "Ошибка", JOptionPane.ERROR_MESSAGE);
            throw e;
        }
        // Outside inventory all current lines of the desk are deleted before the file is read, so
        // the file replaces them. This happens even if the file turns out to have no usable lines.
        if (!bInv) {
            db.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_del_all('" + iDesk + "')");
        }
        try {
            String line;
            while ((line = br.readLine()) != null) {
                String[] cells = line.split(";");
                // Lines with fewer than two cells are skipped.
                if (cells.length < 2) {
                    continue;
                }
                String code = cells[0].replace("\"", "").trim();
                // Quotes and spaces are removed from the value first, so "1 250" is read as 1250.
                String val = func.StrToNumStr(cells[1].replace("\"", "").replace(" ", "").trim());
                // заголовок и пустые строки пропускаем
                if (code.length() == 0 || val.length() == 0 || !func.StrisInt(code) || !func.StrisNum(val)) {
                    continue;
                }
                // The code is tried as a barcode padded with zeros to 13 digits ("123" becomes
                // "0000000000123") and as a goods id. The first match is used.
                ResultSet rs = db.QueryAsk("SELECT id_list FROM gd_identification WHERE id=lpad('" + code + "', 13, '0') "
                        + "UNION SELECT id FROM gd_list WHERE id='" + code + "' LIMIT 1");
                if (!rs.next()) {
                    JOptionPane.showMessageDialog(null, "Товар " + code + " не найден и будет пропущен", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    continue;
                }
                String idList = rs.getString(1);
                boolean added = false;
                // The subquery takes the highest position of this item on the desk when each call
                // runs, so after the add below it points to the new line.
                String pos = "(SELECT max(pos) FROM uaction.gd_manager_list WHERE id_desk=" + iDesk + " AND id_list=" + idList + ")";
                try {
                    // For an inventory count only the counted quantity changes and no line is
                    // added.
                    if (bInv && bCount) {
                        db.ExecAsk("SELECT uaction.gf_manager_mod_real_count('" + idList + "','" + val + "','" + iDesk + "')");
                        continue;
                    }
                    db.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_add('" + iDesk + "','" + idList + "','" + idop + "'," + supplier + ")");
                    added = true;
                    if (bCount) {
                        db.ExecAsk("SELECT * FROM uaction.gf_manager_mod_count('" + iDesk + "', " + pos + ",'" + val + "')");
                    } else {
                        db.ExecAsk("SELECT * FROM uaction.gf_manager_mod_newprice('" + iDesk + "', " + pos + ",'" + val + "')");
                    }
                } catch (SQLException e) {
                    // строка с неверным значением пропускается
                    if (added) {
                        db.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_del(" + pos + ", '" + iDesk + "')");
                    }
                    JOptionPane.showMessageDialog(null, "Товар " + code + ". " + e.getMessage().substring(7) + "\nСтрока будет пропущена", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            }
        } finally {
            // The file is closed even when a database call throws.
            br.close();
        }
    }
}
