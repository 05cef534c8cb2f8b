package com.selbetor.AdminGoods.Main;

import com.selbetor.AdminGoods.Config;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Панель "О программе": название и версии программы */
public class frmAbout extends JPanel {
	private static final long serialVersionUID = 1L;

	public frmAbout() {
		setLayout(new GridLayout(3, 1));
		add(new JLabel(Config.logo_title));
		add(new JLabel("Версия программы: " + Config.version));
		add(new JLabel("Версия базы данных: " + Config.db_version));
	}
}
