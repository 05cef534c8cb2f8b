package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.mycomp.myChooseGroup;

import java.awt.Window;

/**
 * Группы товаров спецификации товаров и их параметры (цены закупки, наценка, цена продажи).
 * Параметр 0 - вхождение группы в спецификацию (1 - входит, null - исключить).
 */
public class frmListSpecificationInputGroupParam extends frmSpecificationInputParam {
	private static final long serialVersionUID = 1L;

	/* коды параметров и их столбцы */
	private static final int[] iParam = { 1, 2, 3, 4 };

	/**
	 * Ten columns: code, name, four parameter values, then four hidden copies of the loaded values
	 * that saveParam compares against. A width of 0 hides a column.
	 */
	private static final Object[] columnNames = { "Код", "Группа", "Цена закупки без НДС", "Цена закупки с НДС", "Наценка, %", "Цена продажи", "", "", "", "" };
	private static final int[] oLenColumn = { 0, 300, 100, 100, 100, 100, 0, 0, 0, 0 };

	public frmListSpecificationInputGroupParam(frmLogo main, Window form, String idspec) {
		super(main, form, "Группы товаров спецификации товара " + idspec + ".", idspec, 9, 800, iParam, columnNames, oLenColumn,
				"Выбор групп", "gd_list_specification_group_param", "gf_do_list_specification_group_param_change");
	}

	/* выбор групп спецификации */
	@Override
	protected String choose() {
		myChooseGroup cl = new myChooseGroup(main);
		// An empty list from the chooser means there is nothing to change, so no database call is
		// made.
		if (cl.getlist().length() == 0)
			return null;
		return arrays(cl.getaddlist(), cl.getdellist(), cl.getaddlistparam(), cl.getdellistparam(), cl.getaddlistval(), cl.getdellistval());
	}

	/* группа в сообщении об ошибке - по наименованию */
	@Override
	protected String rowName(int i) {
		// Groups are named by title in messages, because a bare group code says little to the
		// user.
		return "группы " + model.getValueAt(i, 1);
	}

	/* запрос групп спецификации с путём группы в наименовании */
	@Override
	protected String query(String params) {
		// The group path is put in front of the title, so ORDER BY 2 sorts rows by path. HAVING
		// keeps only groups that have a parameter 0 row, that is, groups still in the
		// specification.
		return "SELECT g.id, gf_get_grp_path(g.id)||' '||g.title" + params
				+ " FROM " + sTable + " as p, gd_group_list as g "
				+ " WHERE p.id_specification=" + idspec + " AND g.id=p.id_group "
				+ " GROUP BY g.id, g.title "
				+ " HAVING bool_or(p.id_param=0) "
				+ " ORDER BY 2";
	}
}
