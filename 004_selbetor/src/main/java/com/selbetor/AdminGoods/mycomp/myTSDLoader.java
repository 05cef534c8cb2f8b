/*
 * Loads product quantities from a file the user picks into the database, and can zero the stock of
 * products left out of the current desk's act. The constructor shows a file dialog and chooses a
 * parser from the file extension: semicolon text (.txt/.tsd), XML, or the .dmU line format. Each
 * record is resolved to a product id through log.conn. The quantity is then either added to the
 * desk's act rows (bAct true) or written as real stock through the gf_mod_real_count functions.
 * Afterwards MainWin refreshes its bill or product list. The static myTSDLoaderDelClean is
 * independent and zeroes stock for products absent from this desk's act.
 */
package com.selbetor.AdminGoods.mycomp;

import com.selbetor.AdminGoods.Main.frmLogo;
import com.selbetor.AdminGoods.Main.frmMain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class myTSDLoader{
    private JFileChooser chooser;
    /**
     * Reused by every query in the constructor, so each lookup overwrites the previous result
     * before it is read.
     */
    private ResultSet rs = null; /**< Указатель на рекордсет с результатами*/
    /**
     * Barcode of the record being processed, shown in the error dialog when an exception aborts
     * the load; 'S' lines in .dmU files do not update it.
     */
    private String lastbar;
    /**
     * Parser selector: 1 for .txt/.tsd, 2 for .xml, 3 for .dmU, set from the last four characters
     * of the file name.
     */
    private int type=1;
    /**
     * Spliced unquoted into the gf_do_act_add call, so it holds either a single-quoted supplier
     * value or the bare SQL keyword NULL.
     */
    private String SupNum="NULL";
    public myTSDLoader(frmLogo log,frmMain MainWin, boolean bAct){
	//Создаём диалог
	chooser = new JFileChooser(MainWin.loadini.getProperty("server","dirintsd", "."));
	chooser.setApproveButtonText("Выбрать");
	chooser.setDialogTitle("Выбери файл с ТСД");
      /*
	* открываем окно выбора файла
	*/
	if (chooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION)
	{
	    // полный путь к файлу
	    String getFileName = chooser.getSelectedFile().getAbsolutePath();
	    // Открываем файл
	    BufferedReader buffOpr=null;
	    // Names shorter than five characters are rejected before the extension check, which always
	    // takes the last four characters.
	    if (chooser.getSelectedFile().getName().length()<5){
		JOptionPane.showMessageDialog(null, "Ошибка разрешения файла", "Ошибка",
		    JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    // The comparison is case-sensitive, so for example "DATA.XML" falls through to the error
	    // branch.
	    if(chooser.getSelectedFile().getName().substring(
		chooser.getSelectedFile().getName().length()-4).equals(".xml")){
		type=2;
	    } else if(chooser.getSelectedFile().getName().substring(
		chooser.getSelectedFile().getName().length()-4).equals(".txt") ||
		chooser.getSelectedFile().getName().substring(
		chooser.getSelectedFile().getName().length()-4).equals(".tsd")){
		type=1;
	    } else if(chooser.getSelectedFile().getName().substring(
		chooser.getSelectedFile().getName().length()-4).equals(".dmU")){
		type=3;
	    } else {
		JOptionPane.showMessageDialog(null, "Ошибка разрешения файла", "Ошибка",
		    JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    // A supplier is used only when one is selected in IFrom (index 0 means none) and IType and
	    // ISybType are both at their first entry.
	    if (MainWin.IFrom.getSelectedIndex()>0
		    && MainWin.IType.getSelectedIndex()==0
		    && MainWin.ISybType.getSelectedIndex()==0)
		SupNum = "'"+MainWin.imasSupplier[MainWin.IFrom.getSelectedIndex()]+"'";
	    else SupNum = "NULL";
	    if (type==1){ // txt
	    try
		{
		    buffOpr = new BufferedReader(new InputStreamReader
			(new FileInputStream(getFileName)));
		}
		catch (FileNotFoundException ex)
		{
		    log.log.writeErr("Ошибка открытия файла ТСД: "+getFileName);
		}
	    try
		{
		    String TSD1Cod=new String("0");
		    String TSD1Count=new String("0");
		    String LoadLine;
		    String bClearKeT="";
		    // Each line is expected as "x;barcode;count;...". For example "7; 123; 5;" gives
		    // bClearKeT "7", bar "123", cod "5". A line without the third ';' throws, and the
		    // outer catch then stops the rest of the file.
		    while ((LoadLine=buffOpr.readLine())!=null)
		    {
			// Skips lines with no ';' and lines that start with ';'.
			if (LoadLine.indexOf(';')<=0) continue;
			String bar=new String();
			String cod=new String();
			bClearKeT= LoadLine.substring(0,LoadLine.indexOf(';')).trim();
			LoadLine = LoadLine.substring(LoadLine.indexOf(';')+1).trim();
			bar=LoadLine.substring(0,LoadLine.indexOf(';')).trim();
			LoadLine = LoadLine.substring(LoadLine.indexOf(';')+1).trim();
			cod=LoadLine.substring(0,LoadLine.indexOf(';')).trim();
			// The barcode must be all digits and the count an optionally negative integer; other
			// lines are silently skipped.
			if (!bar.matches("\\d+") || !cod.matches("-?\\d+")) continue;

			lastbar=bar;
			String sidlist="";
			// Ищем штрихкод или код товара
			rs = log.conn.QueryAsk("SELECT gd_identification.id_list FROM gd_identification, gd_count WHERE gd_identification.id_list=gd_count.id_list AND gd_identification.id=lpad('"+bar+
				"', 13, '0') UNION select gd_list.id from gd_list, gd_count where gd_list.id=gd_count.id_list AND gd_list.id="+bar+";");
			if(rs.next()) sidlist=rs.getString(1);
			else {
			    JOptionPane.showMessageDialog(null, "Штрих-код "+bar+" не найден и будет пропущен",
				"Ошибка", JOptionPane.ERROR_MESSAGE);
			}
			if (sidlist.length()>0){
			    if (bAct) {
				// Reads any quantity this desk already has in the act for this product, so
				// repeated scans accumulate.
				rs = log.conn.QueryAsk("SELECT count FROM gd_actions_adm WHERE id_desk="+
					log.iDeskNum+" AND id_list="+sidlist);
				String sacount="0";
			    	if(rs.next()) sacount=rs.getString(1);
				// This branch runs when the query returned no row, because sacount then still
				// holds the literal assigned above. The product is first added to the act and then
				// given the scanned count.
				if (sacount=="0") {
				    log.conn.ExecAsk("SELECT * FROM gf_do_act_add('"+sidlist+"','"+log.iDeskNum+
					"', "+SupNum+")");
				    log.conn.ExecAsk("SELECT * FROM gf_mod_count('"+sidlist+"','"+cod+"','"+log.iDeskNum+"')");
				} else {
				    // The sum is done in SQL: a scanned 5 with an existing act count of 3 stores
				    // 8.
				    log.conn.ExecAsk("SELECT * FROM gf_mod_count('"+sidlist+"','"+cod+"'::integer+'"+sacount+"'::integer,'"+log.iDeskNum+"')");
				}
			    } else {
				rs = log.conn.QueryAsk("SELECT count FROM gd_actions_adm WHERE id_desk="+
					log.iDeskNum+" AND id_list="+sidlist);
				String sacount="0";
			    	if(rs.next()) sacount=rs.getString(1);
				String allcount="";
				if (MainWin.bInStore){
				    // With a store selected, the current stock total is limited to that store.
				    rs = log.conn.QueryAsk("SELECT sum(count) FROM gd_count WHERE id_list="+
				    sidlist+" AND id_instore="+MainWin.iInStore);
				}
				else {
				    rs = log.conn.QueryAsk("SELECT sum(count) FROM gd_count WHERE id_list="+
					    sidlist);
				}
				allcount="0";
				// sum() yields one NULL row when the product has no gd_count rows, which this
				// check maps to "0".
				if(rs.next() && rs.getString(1) != null) allcount=rs.getString(1);

				if (sacount=="0") {
				    if (MainWin.bInStore){
					log.conn.ExecAsk("SELECT gf_mod_real_count_instore('"+sidlist+"','"+cod+"','"+log.iDeskNum+"','"+MainWin.iInStore+"')");
				    } else {
					log.conn.ExecAsk("SELECT gf_mod_real_count('"+sidlist+"','"+cod+"','"+log.iDeskNum+"')");
				    }
				} else {
				    if (MainWin.bInStore){
					// New real count = scanned + current stock + act count, cast to text; for
					// example 5 + 10 + 3 gives "18".
					log.conn.ExecAsk("SELECT gf_mod_real_count_instore('"+sidlist+"',('"+cod+"'::integer+'"+allcount+"'::integer+'"+sacount+"'::integer)::text,'"
					    +log.iDeskNum+"','"+MainWin.iInStore+"')");
				    } else {
					log.conn.ExecAsk("SELECT gf_mod_real_count('"+sidlist+"',('"+cod+"'::integer+'"+allcount+"'::integer+'"+sacount+"'::integer)::text,'"
					    +log.iDeskNum+"')");
				    }
				}
			    }
			}
		    }
		}
		catch (Exception ex)
		{
		JOptionPane.showMessageDialog(null, "Товар со штрих-кодом "+lastbar+". "+ex.getMessage(), "Ошибка",
		    JOptionPane.ERROR_MESSAGE);
		log.log.writeErr("Ошибка файла ТСД: "+getFileName);
		}
		finally
		{
		try
		    {
			// Inside finally, so this success message appears even after an error dialog from the
			// catch above.
			JOptionPane.showMessageDialog(null, "Данные загружены из файла "+getFileName,
			    "Ok", JOptionPane.INFORMATION_MESSAGE);
			    buffOpr.close();
		    }
		    catch (IOException ex)
		    {
			log.log.writeErr("Ошибка закрытие файла ТСД: "+getFileName);
		    }
		}

	    }
	    if (type==2){ // xml
		// Получаем фабрику для создания XML-парсера
		File fle = new File(getFileName);
		try{
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    // Не подгружаем внешние сущности и DTD
		    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    DocumentBuilder builder = dbf.newDocumentBuilder();
		    Document doc = builder.parse(fle);
		    doc.getDocumentElement().normalize();
		    System.out.println("Root element [" + doc.getDocumentElement().getNodeName()+"]");
		    // Each DocumentItem is one product. Its currentQuantity attribute is the count, and
		    // the text of its Value child elements is the barcode.
		    NodeList itemList = doc.getElementsByTagName("DocumentItem");
		    // Обрабатываем все товары
		    for (int iInt = 0; iInt < itemList.getLength(); iInt++) {
			// берём по-товарный
			String bar= "";
			String cod= "";
			Element ItemNode = (Element) itemList.item(iInt);
			// getAttribute returns an empty string when the attribute is missing.
			cod=ItemNode.getAttribute("currentQuantity");
			// Получаем штрихкод
			NodeList listOfBC = ItemNode.getElementsByTagName("Value");
			// When several Value elements are present, the loop keeps only the last one's text.
			for(int s=0; s<listOfBC.getLength() ; s++){
			    Element Valuees = (Element)listOfBC.item(s);
			    bar=Valuees.getTextContent();
			}
			lastbar=bar;
			String sidlist="";
			// Ищем штрихкод
			rs = log.conn.QueryAsk("SELECT id_list FROM gd_identification WHERE id=lpad('"+bar+"', 13, '0') LIMIT 1");
			if(rs.next()) sidlist=rs.getString(1);
			else {
			    JOptionPane.showMessageDialog(null, "Штрих-код "+bar+" не найден и будет пропущен",
				"Ошибка", JOptionPane.ERROR_MESSAGE);
			}
			if (sidlist.length()>0){
			    // The XML path does not read existing act or stock totals. It calls gf_do_act_add
			    // and sets the act count each time, and writes real stock without the
			    // store-specific function.
			    if (bAct) {
				log.conn.ExecAsk("SELECT * FROM gf_do_act_add('"+sidlist+"','"+log.iDeskNum+
					"', "+SupNum+")");
				log.conn.ExecAsk("SELECT * FROM gf_mod_count('"+sidlist+"','"+cod+"','"+log.iDeskNum+"')");
			    } else {
				log.conn.ExecAsk("SELECT * FROM gf_mod_real_count('"+sidlist+"','"+cod+"','"+log.iDeskNum+"')");
			    }
			}
		    }
		} catch (Exception e){
		    JOptionPane.showMessageDialog(null, "Товар со штрих-кодом "+lastbar+". "+e.getMessage(),
			"Ошибка", JOptionPane.ERROR_MESSAGE);
		    log.log.writeErr("Ошибка файла ТСД: "+getFileName);
		}
	    }
	    if(type==3) {
		try{
		    buffOpr = new BufferedReader(new InputStreamReader
			(new FileInputStream(getFileName)));
		}
		catch (FileNotFoundException ex)
		{
		    log.log.writeErr("Ошибка открытия файла ТСД: "+getFileName);
		}
		try
		{
		    String TSD1Cod=new String("0");
		    String TSD1Count=new String("0");
		    String LoadLine;
		    String bClearKeT="";
		    while ((LoadLine=buffOpr.readLine())!=null)
		    {
			String sidlist="";
			String bar=new String();
			String cod=new String();
			// A line starting with ';' holds a barcode and a decimal count. For ";123;  7.000",
			// bClearKeT is "123;  7.000", bar is "123", skipping ';' plus two characters leaves
			// "7.000", and cod becomes "7".
			if(LoadLine.indexOf(';')==0){
			    bClearKeT= LoadLine.substring(1).trim();
			    bar=bClearKeT.substring(0,bClearKeT.indexOf(';')).trim();
			    bClearKeT = bClearKeT.substring(bClearKeT.indexOf(';')+3).trim();

			    cod=bClearKeT.substring(0,bClearKeT.indexOf('.')).trim();
			    lastbar=bar;
			    // Ищем штрихкод
			    rs = log.conn.QueryAsk("SELECT id_list FROM gd_identification WHERE id=lpad('"+bar+"', 13, '0') LIMIT 1");
			    if(rs.next()) sidlist=rs.getString(1);
			    else {
				JOptionPane.showMessageDialog(null, "Штрих-код "+bar+" не найден и будет пропущен",
				    "Ошибка", JOptionPane.ERROR_MESSAGE);
			    }
			}
			else if(LoadLine.indexOf('S')==0){
			    String tmpstrl;
			    tmpstrl = LoadLine.substring(2).trim();
			    // в строке S первым полем идёт код товара
			    sidlist=tmpstrl.substring(0,tmpstrl.indexOf(';')).trim();
			    if (!sidlist.matches("\\d+")) continue;
			    tmpstrl = tmpstrl.substring(tmpstrl.indexOf(';')+1).trim();
			    tmpstrl = tmpstrl.substring(tmpstrl.indexOf(';')+1).trim();
			    tmpstrl = tmpstrl.substring(tmpstrl.indexOf(';')+1).trim();
			    tmpstrl = tmpstrl.substring(tmpstrl.indexOf(';')+1).trim();
			    cod=tmpstrl.substring(0,tmpstrl.indexOf(';')).trim();
			    if (cod.indexOf('.')>0)
				cod=cod.substring(0,tmpstrl.indexOf('.')).trim();
			    if (cod.indexOf(',')>0)
				cod=cod.substring(0,tmpstrl.indexOf(',')).trim();
			    System.out.print(cod);
			}
			else continue;
			// From here the act and real-stock updates follow the same rules as the text format,
			// including accumulation with existing act and stock counts.
			if (sidlist.length()>0){
			    if (bAct) {
				rs = log.conn.QueryAsk("SELECT count FROM gd_actions_adm WHERE id_desk="+
					log.iDeskNum+" AND id_list="+sidlist);
				String sacount="0";
			    	if(rs.next()) sacount=rs.getString(1);
				if (sacount=="0") {
				    log.conn.ExecAsk("SELECT * FROM gf_do_act_add('"+sidlist+"','"+log.iDeskNum+
					"', "+SupNum+")");
				    log.conn.ExecAsk("SELECT * FROM gf_mod_count('"+sidlist+"','"+cod+"','"+log.iDeskNum+"')");
				} else {
				    log.conn.ExecAsk("SELECT * FROM gf_mod_count('"+sidlist+"','"+cod+"'::integer+'"+sacount+"'::integer,'"+log.iDeskNum+"')");
				}
			    } else {
				rs = log.conn.QueryAsk("SELECT count FROM gd_actions_adm WHERE id_desk="+
					log.iDeskNum+" AND id_list="+sidlist);
				String sacount="0";
			    	if(rs.next()) sacount=rs.getString(1);
				String allcount="";
				if (MainWin.bInStore){
				    rs = log.conn.QueryAsk("SELECT sum(count) FROM gd_count WHERE id_list="+
				    sidlist+" AND id_instore="+MainWin.iInStore);
				}
				else {
				    rs = log.conn.QueryAsk("SELECT sum(count) FROM gd_count WHERE id_list="+
					    sidlist);
				}
				allcount="0";
				if(rs.next() && rs.getString(1) != null) allcount=rs.getString(1);

				if (sacount=="0") {
				    if (MainWin.bInStore){
					log.conn.ExecAsk("SELECT gf_mod_real_count_instore('"+sidlist+"','"
						+cod+"','"+log.iDeskNum+"','"+MainWin.iInStore+"')");
				    } else {
					log.conn.ExecAsk("SELECT gf_mod_real_count('"+sidlist+"','"+cod+"','"+log.iDeskNum+"')");
				    }
				} else {
				    if (MainWin.bInStore){
					log.conn.ExecAsk("SELECT gf_mod_real_count_instore('"+sidlist+"',('"+
					    cod+"'::integer+'"+allcount+"'::integer+'"+sacount+"'::integer)::text,'"
					    +log.iDeskNum+"','"+MainWin.iInStore+"')");
				    } else {
					log.conn.ExecAsk("SELECT gf_mod_real_count('"+sidlist+"',('"+
					    cod+"'::integer+'"+allcount+"'::integer+'"+sacount+"'::integer)::text,'"
					    +log.iDeskNum+"')");
				    }
				}
			    }
			}
		    }
		} catch (Exception ex){
		    JOptionPane.showMessageDialog(null, "Товар со штрих-кодом "+lastbar+". "+ex.getMessage(),
			"Ошибка", JOptionPane.ERROR_MESSAGE);
		    log.log.writeErr("Ошибка файла ТСД: "+getFileName);
		}
		finally
		{
		try
		{
		    buffOpr.close();
		}
		catch (IOException ex)
		{
		    log.log.writeErr("Ошибка закрытие файла ТСД: "+getFileName);
		}
		}
	    }
	    // Runs after every file type, including after errors, so the main window shows what did
	    // get written.
	    if (bAct) MainWin.refresh_bill();
	    else MainWin.piget_list_frm_grp();
	}
    }
    /**
    * Сбрасывает в ноль остатки товаров не из накладной
    * @param log  окно с соединением к БД и журналом
    * @param MainWin  главное окно
    * @param bAct режим: true - обновить накладную, иначе список товаров
    */

    public static void myTSDLoaderDelClean(frmLogo log,frmMain MainWin, boolean bAct) {
	int answer=JOptionPane.showConfirmDialog(null, "Вы уверены, что хотите сбросить товар не из накладной?",
	    "Подтверждение", JOptionPane.YES_NO_OPTION );
	if (answer==JOptionPane.YES_OPTION)
	{
	    try {
	    // Calls gf_mod_real_count with '0' for each product whose total gd_count is nonzero and
	    // which has no gd_actions_adm row for this desk. When gd_inv_block lists any ids, only
	    // those products are reset; when it lists none, every such product is reset.
	    log.conn.QueryAsk("SELECT gf_mod_real_count(a.id_list,'0','"+log.iDeskNum+"') FROM "+
	" (SELECT id_list, sum(count) as c"+
	" FROM gd_count "+
	" WHERE id_list NOT IN (SELECT id_list FROM gd_actions_adm WHERE id_desk="+log.iDeskNum+
	")        "+
	"AND ((SELECT count(*) FROM (SELECT unnest(id_list) FROM gd_inv_block) as a)=0 OR "+
	"id_list IN (SELECT unnest(id_list) FROM gd_inv_block)"+
	") GROUP by id_list)  as a WHERE a.c!=0");
		JOptionPane.showMessageDialog(null, "Данные для товара не в накладной сброшены",
"Ok", JOptionPane.INFORMATION_MESSAGE);
	    } catch (SQLException ex) {
		// Only SQL errors are logged; the success dialog is skipped in that case.
		log.log.writeErr("Ошибка сброса остатков"+ ex.getMessage() );
	    }
	    }
	// The refresh happens whether the user confirmed or declined.
	if (bAct) MainWin.refresh_bill();
	else MainWin.piget_list_frm_grp();
    }
}
