package com.selbetor.AdminGoods.Main;

import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Товар ценника товаров: выбор товара, входящего в ценник.
 */
public class frmListCennicIn extends frmListInclude {
	private static final long serialVersionUID = 1L;

	public frmListCennicIn(frmLogo main, Window owner, String idcennic, String idcennictype) {
		super(main, owner, "Товар ценника товаров " + idcennic + cennicType(main, idcennictype), idcennic, 21, "В ценнике",
				"SELECT id_list FROM gd_list_cennic_in WHERE id_list_cennic=" + idcennic,
				"gf_do_list_cennic_in_change", "Изменения ценника сохранены.");
	}

	/* наименование типа ценника для заголовка окна */
	private static String cennicType(frmLogo main, String idcennictype) {
		try {
			ResultSet rs = main.conn.QueryAsk("SELECT title FROM gd_cennic_type WHERE id=" + idcennictype);
			if (rs.next()) {
				return " (" + rs.getString(1) + ")";
			}
		} catch (SQLException e) {
			main.log.writeErr(e.getMessage());
		}
		return "";
	}
}
