/*
 * Opens the inherited include dialog for one assortment matrix. It hands over the matrix id, a
 * query that selects the goods already in that matrix, and the database function and message used
 * after saving.
 */
package com.selbetor.AdminGoods.Main;

import java.awt.Window;

/**
 * Товар ассортиментной матрицы: выбор товара, входящего в матрицу.
 */
public class frmListMatrixInputList extends frmListInclude {
	private static final long serialVersionUID = 1L;

	public frmListMatrixInputList(frmLogo main, Window owner, String idmatrix) {
		super(main, owner, "Товар в матрице " + idmatrix, idmatrix, 5, "В матрице",
				"SELECT id_list FROM gd_listmatrix_list WHERE id_listmatrix=" + idmatrix,
				"gf_do_listmatrix_list_change", "Изменения матрицы сохранены.");
	}
}
