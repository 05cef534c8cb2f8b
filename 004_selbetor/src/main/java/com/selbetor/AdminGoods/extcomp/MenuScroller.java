/*
 * Limits the popup of a JMenu to VISIBLE_COUNT items shown between up and down arrow buttons.
 * items holds every menu item in order, while the popup holds only the slice starting at index
 * first, which fill rebuilds after each change. The slice moves on arrow clicks, on the mouse
 * wheel, and every 100 ms while the pointer rests on an arrow. Before each showing, refresh brings
 * items in line with the popup's current components.
 */
package com.selbetor.AdminGoods.extcomp;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

public class MenuScroller {

	// сколько пунктов меню видно одновременно
	private static final int VISIBLE_COUNT = 20;

	private JPopupMenu menu;
	/**
	 * The full ordered list; the popup itself is emptied and refilled from it.
	 */
	private List<Component> items = new ArrayList<Component>();
	private BasicArrowButton upItem = new BasicArrowButton(SwingConstants.NORTH);
	private BasicArrowButton downItem = new BasicArrowButton(SwingConstants.SOUTH);
	private int first = 0;
	/**
	 * Direction of the timed scroll: -1 on the up arrow, 1 on the down arrow.
	 */
	private int step = 0;
	private Timer timer;

	public MenuScroller(JMenu jmenu) {
		menu = jmenu.getPopupMenu();

		// Repeats scroll(step) every 100 ms until the pointer leaves the arrow or the popup
		// closes.
		timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scroll(step);
			}
		});

		upItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scroll(-1);
			}
		});
		downItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scroll(1);
			}
		});

		// прокрутка, пока указатель мыши над стрелкой
		MouseAdapter ma = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				step = (e.getSource() == upItem) ? -1 : 1;
				timer.start();
			}

			public void mouseExited(MouseEvent e) {
				timer.stop();
			}
		};
		upItem.addMouseListener(ma);
		downItem.addMouseListener(ma);

		menu.addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				scroll(e.getWheelRotation());
			}
		});

		menu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				refresh();
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				timer.stop();
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
				timer.stop();
			}
		});

		// Takes in the items already in the menu when the scroller is created.
		refresh();
	}

	// пункты, добавленные в меню после создания, встают в конец списка
	private void refresh() {
		// показанные пункты, которых больше нет в меню, удалены приложением
		int end = Math.min(items.size(), first + VISIBLE_COUNT);
		// Only the shown slice is checked, since items outside it are not in the popup after fill
		// and would be dropped by mistake. Going backwards keeps the indexes still to check valid
		// after a removal.
		for (int i = end - 1; i >= first; i--) {
			if (menu.getComponentIndex(items.get(i)) < 0) {
				items.remove(i);
			}
		}
		// Anything in the popup that is neither an arrow nor a known item was added since, and
		// goes to the end.
		for (Component c : menu.getComponents()) {
			if (c != upItem && c != downItem && !items.contains(c)) {
				items.add(c);
			}
		}
		fill();
	}

	private void scroll(int n) {
		// first may leave its range here; fill clamps it, for example to 0..5 with 25 items.
		first += n;
		fill();
		// Packing while shown resizes the popup to the new slice.
		if (menu.isVisible()) {
			menu.pack();
		}
	}

	// в меню только видимая часть пунктов между стрелками
	private void fill() {
		menu.removeAll();
		// With VISIBLE_COUNT or fewer items no arrows are shown, and first goes back to 0.
		if (items.size() <= VISIBLE_COUNT) {
			first = 0;
			for (Component c : items) {
				menu.add(c);
			}
		} else {
			if (first > items.size() - VISIBLE_COUNT) {
				first = items.size() - VISIBLE_COUNT;
			}
			if (first < 0) {
				first = 0;
			}
			menu.add(upItem);
			for (int i = first; i < first + VISIBLE_COUNT; i++) {
				menu.add(items.get(i));
			}
			menu.add(downItem);
			// An arrow is disabled at its end of the list: with 25 items and first at 5, the down
			// arrow is off.
			upItem.setEnabled(first > 0);
			downItem.setEnabled(first + VISIBLE_COUNT < items.size());
		}
		menu.revalidate();
		menu.repaint();
	}
}
