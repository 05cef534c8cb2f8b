package com.selbetor.AdminGoods.Main;

import com.selbetor.func.LogWriter;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

class ButtonEditor_listspecification_boolean extends ButtonEditor_instore_boolean {
	public ButtonEditor_listspecification_boolean(JCheckBox checkBox, LogWriter log, DefaultTableModel model, int row) {
		super(checkBox, log, model, row);
	}
}
