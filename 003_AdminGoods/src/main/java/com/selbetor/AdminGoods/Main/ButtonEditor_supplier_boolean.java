package com.selbetor.AdminGoods.Main;

import com.selbetor.func.LogWriter;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

/* параметр поставщика хранится как "1"/"0" */
class ButtonEditor_supplier_boolean extends ButtonEditor_instore_boolean {
	public ButtonEditor_supplier_boolean(JCheckBox checkBox, LogWriter log, DefaultTableModel model, int row) {
		super(checkBox, log, model, row, "1", "0");
	}
}
