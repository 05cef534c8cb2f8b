/*
 * Edits the additional parameters of one product specification in a table that has one row for
 * every parameter type. refresh loads each row's current or default value twice: once as the
 * editable value and once as a hidden baseline, next to a hidden type code. Rows of type 'b' are
 * edited through a button column and shown as two labels. Pressing OK commits any open edit,
 * collects the rows whose value differs from the baseline, and sends their ids and values in one
 * call as two parallel arrays.
 */
package com.selbetor.AdminGoods.Main;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.LogWriter;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Форма редактирования параметров спецификации товара
 *
 */

public class frmListSpecificationInputConf extends JDialog {
    private static final long serialVersionUID = 1L;

    private ConnectDB conn;
    private ResultSet rs = null;
    LogWriter log;

    /**
     * The specification id is inserted into both the load query and the save call.
     */
    private String iidlistspec;

    /**
     * Column indices: 0 id, 1 title, 2 value, 3 baseline, 4 button, 5 type. The code reads cells
     * by these fixed indices.
     */
    private Object columnNames[] = {"\u0418\u0434\u0435\u043d\u0442\u0438\u0444\u0438\u043a\u0430\u0442\u043e\u0440", "\u041d\u0430\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u043d\u0438\u0435", "\u0417\u043d\u0430\u0447\u0435\u043d\u0438\u0435", "\u041a\u043e\u043d\u0442\u0440\u043e\u043b\u044c\u043d\u043e\u0435 \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435", "", "\u0422\u0438\u043f"};
    private Object rowData[][] = new Object[0][];
    /**
     * For 'b' rows only the button column is editable; for other rows only the value column. Id,
     * title, baseline and type are never editable.
     */
    private DefaultTableModel model = new DefaultTableModel(rowData, columnNames) {

        @Override
        public boolean isCellEditable(int row, int column) {
            /*
             * Редактируется столбец значения, а для логических параметров - столбец кнопки
             */
            if (column == 2 && frmListSpecificationInputConf.this.model.getValueAt(row, 5).equals("b"))
                return false;
            if (column == 4 && frmListSpecificationInputConf.this.model.getValueAt(row, 5).equals("b"))
                return true;
            if (column == 2)
                return true;
            else
                return false;

        }
    };

    public JTable tbl = new JTable(model) {

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // A column-level editor wins when one is set. For 'b' rows in column 4 a new editor is
            // built on each call and given the model and the row index.
            TableCellEditor editor = getColumnModel().getColumn(column).getCellEditor();

            if (column == 4 && frmListSpecificationInputConf.this.model.getValueAt(row, 5).equals("b")) {
				editor = new ButtonEditor_listspecification_boolean(new JCheckBox(), log, model, row);
            }

            // Falls back to the table's default editor for the class of the cell value; refresh
            // fills every cell with strings.
            if (editor == null) {
                editor = getDefaultEditor(getModel().getValueAt(row, column).getClass());
            }
            return (editor);
        }


        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            TableCellRenderer renderer = getColumnModel().getColumn(column).getCellRenderer();

            //Запуск спецрендера формы..
            if (column == 4 && frmListSpecificationInputConf.this.model.getValueAt(row, 5).equals("b")) {
                renderer = new ButtonRenderer_listspecification();
            }

            //по умолчанию
            if (renderer == null) {
                renderer = getDefaultRenderer(getModel().getValueAt(row, column).getClass());
            }
            return (renderer);
        }
    };
    public JScrollPane jsp = new JScrollPane(tbl);
    public JButton bOk = new JButton("\u041f\u0440\u0438\u043c\u0435\u043d\u0438\u0442\u044c");
    private TableColumn column = null;
    /**
     * A width of 0 hides the column, so id, baseline and type stay hidden and the button column is
     * 10 pixels.
     */
    private int[] oLenColumn = new int[]{0, 300, 300, 0, 10, 0};

    public frmListSpecificationInputConf(frmLogo main, Window form, String iidlistspec) {
        super(form, "\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u0441\u043f\u0435\u0446\u0438\u0444\u0438\u043a\u0430\u0446\u0438\u0438 \u0442\u043e\u0432\u0430\u0440\u0430 " + iidlistspec + ".", Dialog.ModalityType.DOCUMENT_MODAL);

        conn = main.conn;
        log = main.log;
        this.iidlistspec = iidlistspec;
        Dimension FormSize = new Dimension(640, 580);
        this.setLayout(null);
        this.setSize(FormSize);
        this.setLocation(form.getX() + form.getWidth() / 2 - (int) FormSize.getWidth() / 2, form.getY() + form.getHeight() / 2 - (int) FormSize.getHeight() / 2);

        // Replaces the null layout set above. The table spans grid columns 2 to 4 in the growing
        // row 2, and the 120-pixel button sits in column 4 of row 4.
        FormLayout layout = new FormLayout("5px,fill:1px:grow(1),5px,120px,5px",
                "5px,fill:1px:grow(1),5px,20px,5px");

        this.setLayout(layout);
        bOk.setMargin(new Insets(1, 1, 1, 1));
        this.add(this.jsp, new CellConstraints(2, 2, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
        this.add(bOk, new CellConstraints(4, 4, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

        for (int i = 0; i < 6; i++)
            this.vSetLenght(i);

        //Нажатие на кнопку
        bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                //Известить таблицу, что ячейка закончила работу
                TableCellEditor cellEditor = tbl.getCellEditor();
                if (cellEditor != null) {
                    cellEditor.stopCellEditing();
                }
                int i = 0;
                String ids = "";
                String values = "";


                for (i = 0; i < tbl.getRowCount(); i++) {
                    // Quotes are stripped only from the edited value before comparing, so a value
                    // differing from the baseline only by quotes counts as unchanged. Boolean rows
                    // compare their labels.
                    if (!tbl.getModel().getValueAt(i, 2).toString().replace("'", "").equals(tbl.getModel().getValueAt(i, 3).toString())) {//если значение изменилось
                        // ids and values grow together, so the n-th id pairs with the n-th value:
                        // if rows with ids 3 and 7 changed, ids becomes "3,7" and values becomes
                        // "'x','1'".
                        if (ids.length() > 0) ids += ",";
                        if (values.length() > 0) values += ",";

                        ids += tbl.getModel().getValueAt(i, 0); //добавляю айдишники в запрос

                        // Converts the label back to '1' when it equals the label the load query
                        // gives to '1'; any other label is sent as '0'.
                        if (tbl.getModel().getValueAt(i, 5).toString().equals("b")) //при бульке подставляю нули и единицы
                        {
                            if (tbl.getModel().getValueAt(i, 2).toString().equals("\u0414\u0430"))
                                values += "'1'";
                            else
                                values += "'0'";
                        } else //а в остальное я подставляю просто - что дали..
                            values += "'" + tbl.getModel().getValueAt(i, 2).toString().replace("'", "") + "'";
                    }
                }

                // With nothing changed, the dialog is hidden without calling the database.
                if (ids.length() == 0) //если изменять нечего - сообщаю и закрываю диалог
                {
                    JOptionPane.showMessageDialog(null, "\u041e\u0442\u0441\u0443\u0442\u0432\u0443\u044e\u0442 \u0434\u0430\u043d\u043d\u044b\u0435 \u0434\u043b\u044f \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f", "", JOptionPane.PLAIN_MESSAGE);
                    setVisible(false);
                } else {

                    try {
                        conn.ExecAsk("SELECT * FROM gf_do_list_specification_addinfo_change('" + iidlistspec + "',ARRAY[" + ids + "]::numeric[],ARRAY[" + values + "]::text[], false)");
                        // An empty notice from the connection is replaced by the default success
                        // text.
                        String notice = conn.getWarninig();
                        if (notice.length() == 0)
                            notice = "\u0414\u0430\u043d\u043d\u044b\u0435 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b.";

                        JOptionPane.showMessageDialog(null, notice, "", JOptionPane.PLAIN_MESSAGE);
                        setVisible(false);
                    } catch (SQLException ce) {
                        JOptionPane.showMessageDialog(null, ce.getMessage(), "\u041e\u0448\u0438\u0431\u043a\u0430", JOptionPane.ERROR_MESSAGE);
                        log.writeOp(ce.getMessage());
                    }
                }
            }
        });


        // When main.localConf.bMakeChange[9] is false the table can still be edited, but nothing
        // can be saved.
        bOk.setEnabled(main.localConf.bMakeChange[9]);
        //заполняю таблицу
        refresh();
        this.setVisible(true);
    }

    private void refresh() {
        // Empties the model so the rows are never appended twice.
        while (this.model.getRowCount() > 0) {
            this.model.removeRow(0);
        }

        try {
            // The LEFT JOIN lists every parameter type even if this specification has no value for
            // it. COALESCE takes the specification value, then the default, then ''. For 'b' rows
            // only '0' and '1' are turned into labels, and any other value falls through to ELSE.
            rs = this.conn.QueryAsk("SELECT d.id, d.title, " +
                    " CASE WHEN type_op='b' AND COALESCE( s.value, d.default_value) = '0' THEN '\u041d\u0435\u0442' " +
                    "      WHEN type_op='b' AND COALESCE( s.value, d.default_value) = '1' THEN '\u0414\u0430' " +
                    "      ELSE COALESCE( s.value, d.default_value, '') END as val, " +
                    "      type_op " +
                    "  FROM typdict.gd_list_specification_addinfo_type as d " +
                    "    LEFT JOIN gd_list_specification_addinfo as s ON d.id=s.id_addinfo AND s.id_specification=" + iidlistspec +
                    " ORDER BY d.id;");
            while (rs.next()) {
                // The value goes in twice: column 2 is edited and column 3 keeps the loaded value
                // as the baseline for detecting changes.
                this.model.addRow(new Object[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(3), "", rs.getString(4)});
            }
        } catch (SQLException ce) {
            // After a failed query the table keeps whatever rows were added before the error.
            log.writeErr(ce.getMessage());
        }
    }

    private void vSetLenght(int iColumn) {
        //настройка ширины столбца; нулевая ширина - столбец скрыт
        this.column = this.tbl.getColumnModel().getColumn(iColumn);
        // Setting maximum, minimum and preferred width to 0 hides the column; other columns get a
        // 15-pixel minimum and no maximum.
        if (this.oLenColumn[iColumn] == (int) 0) {
            this.column.setMaxWidth(0);
            this.column.setMinWidth(0);
            this.column.setPreferredWidth(0);
        } else {
            this.column.setMaxWidth(Integer.MAX_VALUE);
            this.column.setMinWidth(15);
            this.column.setPreferredWidth(this.oLenColumn[iColumn]);
        }
    }
}
