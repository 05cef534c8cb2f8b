package com.selbetor.AdminGoods.Main;

import java.awt.Window;

/**
 * Товар спецификации поставщика и его параметры (цена закупки с НДС).
 * Параметр 0 - вхождение товара в спецификацию (1 - входит, null - исключить).
 */
public class frmSupplierSpecificationInputParam extends frmSpecificationInputParam {
	private static final long serialVersionUID = 1L;

	/* коды параметров и их столбцы */
	private static final int[] iParam = { 1 };

	/**
	 * With a single parameter there are four columns: code, name, price, and its hidden loaded
	 * copy.
	 */
	private static final Object[] columnNames = { "Артикул", "Наименование", "Цена закупки с НДС", "" };
	private static final int[] oLenColumn = { 80, 300, 100, 0 };

	public frmSupplierSpecificationInputParam(frmLogo main, Window form, String idspec) {
		super(main, form, "Товар спецификации поставщика " + idspec, idspec, 6, 640, iParam, columnNames, oLenColumn,
				"Выбор товара", "gd_supplier_specification_param", "gf_do_sup_specification_param_change");
	}
}
