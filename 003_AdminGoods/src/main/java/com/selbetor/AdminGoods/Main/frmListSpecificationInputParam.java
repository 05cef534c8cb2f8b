package com.selbetor.AdminGoods.Main;

import java.awt.Window;

/**
 * Товар спецификации товаров и его параметры (цены закупки, наценка, цена продажи).
 * Параметр 0 - вхождение товара в спецификацию (1 - входит, null - исключить).
 */
public class frmListSpecificationInputParam extends frmSpecificationInputParam {
	private static final long serialVersionUID = 1L;

	/* коды параметров и их столбцы */
	private static final int[] iParam = { 1, 2, 3, 4 };

	/**
	 * The layout is code, name, one column per iParam code, then the same number of hidden loaded
	 * copies: 2 + 2*4 = 10.
	 */
	private static final Object[] columnNames = { "Артикул", "Наименование", "Цена закупки без НДС", "Цена закупки с НДС", "Наценка, %", "Цена продажи", "", "", "", "" };
	private static final int[] oLenColumn = { 80, 300, 100, 100, 100, 100, 0, 0, 0, 0 };

	public frmListSpecificationInputParam(frmLogo main, Window form, String idspec) {
		super(main, form, "Товар спецификации товара " + idspec + ".", idspec, 9, 800, iParam, columnNames, oLenColumn,
				"Выбор товара", "gd_list_specification_param", "gf_do_list_specification_param_change");
	}
}
