/*
 * Exports stock documents and the item catalogue as text files for an external exchange. Each
 * document is written twice, to the bill directory and under the same name to the pool directory,
 * and then a small descriptor file in the pool directory names the written file. MakeNow reads
 * item lines from gd_actions_adm by desk, while MakeLater reads a saved document from
 * gd_actions_save_m and gd_actions_save_d. The operation id picks which of the D, C and P layouts
 * get written. File names come from probing the disk for the first free counter, so no state is
 * kept between calls. CreateForDataMobile writes a separate pair of semicolon-separated files.
 */
package com.selbetor.AdminGoods.func;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every shown method is static, and each writer opens and closes its own files within one call.
 */
public class fileout {
 public fileout() {}

 // With DOS export enabled the saved document is written to files, otherwise the action lines are created in the database
 public static void MakeLater(ConnectDB idb_Ask, int id_save_m, INIFile loadini) throws SQLException, IOException
 {
   if( loadini.getProperty("server", "exportdos", false) ){
     // The document date comes back already formatted as YYMMDD text, so the file writers print it
     // unchanged in the N header line.
     ResultSet RSetM = idb_Ask.QueryAsk("SELECT id_operation, id_store, id_supplier, document_num, TO_CHAR(document_date,'YYMMDD'), document_data FROM gd_actions_save_m WHERE id="+String.valueOf(id_save_m));
     // If no header row exists for id_save_m, no file is written, but the gf_do_act_line_del call
     // below still runs.
     if( RSetM.next() ){
       int id_operation = RSetM.getInt(1);
       int id_store = RSetM.getInt(2);
       int id_supplier = RSetM.getInt(3);
       String document_num = RSetM.getString(4);
       String document_date = RSetM.getString(5);
       String document_data = RSetM.getString(6);

       // Operations 10, 11 and 15 give a D file. Operation 10 also gets a P file built from
       // document_data.
       if( id_operation==10 || id_operation==11 || id_operation==15 ){
         CreateMainDocLater(idb_Ask, "D", 1, id_save_m, document_num, document_date, id_operation, id_store, id_supplier);
         if( id_operation==10 )
           CreateMainDocPLater(idb_Ask, "P", 1, id_save_m, document_num, document_date, id_operation, id_store, id_supplier, document_data);
       } else if( id_operation==12 || id_operation==13 || id_operation==14 || id_operation==20 || id_operation==21 ){
         // Operations 12, 13, 14, 20 and 21 give a C file with a positive coefficient. Any
         // operation id not listed in these branches writes no file.
         CreateMainDocLater(idb_Ask, "C", 1, id_save_m, document_num, document_date, id_operation, id_store, id_supplier);
       } else if( id_operation==16 || id_operation==17 ){
         // For 16 and 17 the lines are split by sign: a D file for counts of zero or more, and a C
         // file with coeff -1 for negative counts. Each is written only when its probe returns a
         // row, so a document with only positive lines yields just a D file.
         if( idb_Ask.QueryAsk("SELECT id_list FROM gd_actions_save_d WHERE count>=0 AND id_actions_save_m="+id_save_m+" ORDER BY id_list").next() )
           CreateMainDocLater(idb_Ask, "D", 1, id_save_m, document_num, document_date, id_operation, id_store, id_supplier);
         if( idb_Ask.QueryAsk("SELECT id_list FROM gd_actions_save_d WHERE count<0 AND id_actions_save_m="+id_save_m+" ORDER BY id_list").next() )
           CreateMainDocLater(idb_Ask, "C", -1, id_save_m, document_num, document_date, id_operation, id_store, id_supplier);
       }
     }
     // Only the DOS branch passes the document to gf_do_act_line_del. The other branch calls
     // gf_do_act_line_create_one and writes no files.
     idb_Ask.ExecAsk("SELECT * FROM gf_do_act_line_del("+id_save_m+")");
   } else {
     idb_Ask.ExecAsk("SELECT * FROM gf_do_act_line_create_one("+id_save_m+")");
   }
 }

 /**
  * Uses the same dispatch as MakeLater, but the lines are read live from gd_actions_adm filtered
  * by id_desk, and no database function is called afterwards.
  */
 public static void MakeNow(ConnectDB idb_Ask, int id_desk, String document_num, String document_date, int id_operation, int id_store, long id_supplier, String document_data) throws SQLException, IOException
 {
   if( id_operation==10 || id_operation==11 || id_operation==15 ){
     CreateMainDoc(idb_Ask, "D", 1, id_desk, document_num, document_date, id_operation, id_store, id_supplier);
     if( id_operation==10 )
       CreateMainDocP(idb_Ask, "P", 1, id_desk, document_num, document_date, id_operation, id_store, id_supplier, document_data);
   } else if( id_operation==12 || id_operation==13 || id_operation==14 || id_operation==20 || id_operation==21 ){
     CreateMainDoc(idb_Ask, "C", 1, id_desk, document_num, document_date, id_operation, id_store, id_supplier);
   } else if( id_operation==16 || id_operation==17 ){
     // Each probe repeats the selection CreateMainDoc will run and only tests next(), so a sign
     // group with no rows produces no empty file.
     if( idb_Ask.QueryAsk("SELECT gd_actions_adm.id_list, gd_actions_adm.count, gd_actions_adm.sell_price, gd_list.title, gf_get_grp_path(gd_list.id_group), (SELECT id FROM gd_identification WHERE substring(id,1,1)<'A' and id_list=gd_list.id LIMIT 1) FROM gd_actions_adm, gd_list WHERE gd_actions_adm.id_list=gd_list.id AND gd_actions_adm.count>=0 AND id_desk="+id_desk+" ORDER BY id_list").next() )
       CreateMainDoc(idb_Ask, "D", 1, id_desk, document_num, document_date, id_operation, id_store, id_supplier);
     if( idb_Ask.QueryAsk("SELECT gd_actions_adm.id_list, gd_actions_adm.count, gd_actions_adm.sell_price, gd_list.title, gf_get_grp_path(gd_list.id_group), (SELECT id FROM gd_identification WHERE substring(id,1,1)<'A' and id_list=gd_list.id LIMIT 1) FROM gd_actions_adm, gd_list WHERE gd_actions_adm.id_list=gd_list.id AND gd_actions_adm.count<0 AND id_desk="+id_desk+" ORDER BY id_list").next() )
       CreateMainDoc(idb_Ask, "C", -1, id_desk, document_num, document_date, id_operation, id_store, id_supplier);
   }
 }

 /**
  * Writes one D or C document for a desk. It finds a free name in the bill directory, writes
  * identical IBM866 text with \r\n line ends to that file and to its pool twin, and then registers
  * the pool copy. dir_name is the file-name prefix and also chooses between PLUS.TXT and
  * MINUS.TXT. coeff > 0 selects non-negative count rows; otherwise it selects negative ones.
  */
 private static void CreateMainDoc(ConnectDB idb_Ask, String dir_name, int coeff, int id_desk, String document_num, String document_date, int id_operation, int id_store, long id_supplier) throws IOException, SQLException
 {
   String FNameBill = CheckNameBill(idb_Ask,dir_name);

   // The pool copy keeps the bill file's base name, so both directories hold the same name, e.g.
   // D0000002.TXT.
   String FNamePool = CheckNameBill2(idb_Ask, FNameBill);

   Writer outBill = null;
   Writer outPool = null;
  
   outBill = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNameBill), "IBM866"));
   outPool = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNamePool), "IBM866"));               
   
   String temp_str = "";

   // Header line: N followed by the document number, a space and the date.
   temp_str = String.format("N%s %s\r\n",document_num, document_date);
   outBill.write(temp_str);
   outPool.write(temp_str);
 
   // Supplier and store both use the KOD= key. localfunc decides per operation whether each is
   // written, so a document may carry zero, one or two KOD lines, supplier first.
   if( localfunc.bNeedSupplier(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_supplier);
       outBill.write(temp_str);
       outPool.write(temp_str);		    
   }

   if( localfunc.bNeedStore(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_store);
       outBill.write(temp_str);
       outPool.write(temp_str);         
   }
  int doc_type = localfunc.GetTypeFromIdOpForDos(id_operation);
   temp_str = String.format("TYP=%d\r\n",doc_type);
   outBill.write(temp_str);
   outPool.write(temp_str);
   
   ResultSet RSetD;
   // With coeff -1 the query takes count<0 and returns abs(count), so negative quantities appear
   // as positive numbers in a C file, e.g. -3 is written as 3.
   if( coeff>0 ){
     RSetD = idb_Ask.QueryAsk("SELECT gd_actions_adm.id_list, gd_actions_adm.count, gd_actions_adm.sell_price, gd_list.title, gf_get_grp_path(gd_list.id_group), (SELECT id FROM gd_identification WHERE substring(id,1,1)<'A' and id_list=gd_list.id LIMIT 1) FROM gd_actions_adm, gd_list WHERE gd_actions_adm.id_list=gd_list.id AND gd_actions_adm.count>=0 AND id_desk="+id_desk+" ORDER BY id_list");
   } else{
     RSetD = idb_Ask.QueryAsk("SELECT gd_actions_adm.id_list, abs(gd_actions_adm.count), gd_actions_adm.sell_price, gd_list.title, gf_get_grp_path(gd_list.id_group), (SELECT id FROM gd_identification WHERE substring(id,1,1)<'A' and id_list=gd_list.id LIMIT 1) FROM gd_actions_adm, gd_list WHERE gd_actions_adm.id_list=gd_list.id AND gd_actions_adm.count<0 AND id_desk="+id_desk+" ORDER BY id_list");
   }
   // Each item produces two lines: a description line (13-wide id, barcode, group path, title
   // left-aligned in 39) followed by a quantity line.
   while( RSetD.next()){
  	 
  	  // The barcode column holds one identifier of the item whose first character sorts before
  	  // 'A'. Without such an identifier an empty string is used, so the column widths stay fixed.
  	  if( RSetD.getString(6)!=null )
               temp_str = String.format("%13d %13s %15s %-39s\r\n", RSetD.getLong(1), RSetD.getString(6), RSetD.getString(5), RSetD.getString(4));
           else
               temp_str = String.format("%13d %13s %15s %-39s\r\n", RSetD.getLong(1), "", RSetD.getString(5), RSetD.getString(4));

              outBill.write(temp_str);
              outPool.write(temp_str);

      	 // Locale.US keeps the decimal separator a dot whatever the default locale is. Operation
      	 // 15 always writes quantity 0, e.g. id 7 and price 12.5 give 7, 0 and 12.50 right-aligned
      	 // in widths 13, 10 and 12.
      	 if( id_operation!=15 ){
                    temp_str = String.format(Locale.US,"%13d %10d %12.2f\r\n", RSetD.getLong(1), RSetD.getInt(2), RSetD.getFloat(3));
                }else{
        	        temp_str = String.format(Locale.US,"%13d %10d %12.2f\r\n", RSetD.getLong(1), 0, RSetD.getFloat(3));
                 }
                 outBill.write(temp_str);
                 outPool.write(temp_str);
       }
  
   // A closing blank line ends the document. MakePool later subtracts exactly these two bytes from
   // the file size.
   temp_str = "\r\n";
   outBill.write(temp_str);
   outPool.write(temp_str);

   // The writers are closed before MakePool runs, so the buffered text is on disk when its length
   // is measured.
   outBill.close();
   outPool.close();
           
   // C files are registered as MINUS.TXT; D files and any other prefix are registered as PLUS.TXT.
   if( dir_name.equals("C"))
       MakePool(idb_Ask, FNamePool, "MINUS.TXT");
   else
      MakePool(idb_Ask, FNamePool, "PLUS.TXT");

 }

 /**
  * Same layout and registration as CreateMainDoc, but the item lines come from gd_actions_save_d
  * rows of the saved document id_save_m.
  */
 private static void CreateMainDocLater(ConnectDB idb_Ask, String dir_name, int coeff, int id_save_m, String document_num, String document_date, int id_operation, int id_store, long id_supplier) throws IOException, SQLException
 {
   String FNameBill = CheckNameBill(idb_Ask,dir_name);

   String FNamePool = CheckNameBill2(idb_Ask, FNameBill);

   Writer outBill = null;
   Writer outPool = null;
  
   outBill = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNameBill), "IBM866"));
   outPool = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNamePool), "IBM866"));               
   
   String temp_str = "";

   temp_str = String.format("N%s %s\r\n",document_num, document_date);
   outBill.write(temp_str);
   outPool.write(temp_str);
 
   if( localfunc.bNeedSupplier(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_supplier);
       outBill.write(temp_str);
       outPool.write(temp_str);		    
   }

   if( localfunc.bNeedStore(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_store);
       outBill.write(temp_str);
       outPool.write(temp_str);         
   }

   int doc_type = localfunc.GetTypeFromIdOpForDos(id_operation);
    temp_str = String.format("TYP=%d\r\n",doc_type);
   outBill.write(temp_str);
   outPool.write(temp_str);
   
   ResultSet RSetD;
   if( coeff>0 ){
     RSetD = idb_Ask.QueryAsk("SELECT gd_actions_save_d.id_list, gd_actions_save_d.count, gd_actions_save_d.sell_price, gd_list.title, gf_get_grp_path(gd_list.id_group), (SELECT id FROM gd_identification WHERE substring(id,1,1)<'A' and id_list=gd_list.id LIMIT 1) FROM gd_actions_save_d, gd_list WHERE gd_actions_save_d.id_list=gd_list.id AND gd_actions_save_d.count>=0 AND id_actions_save_m="+id_save_m+" ORDER BY id_list");
   } else{
     RSetD = idb_Ask.QueryAsk("SELECT gd_actions_save_d.id_list, abs(gd_actions_save_d.count), gd_actions_save_d.sell_price, gd_list.title, gf_get_grp_path(gd_list.id_group), (SELECT id FROM gd_identification WHERE substring(id,1,1)<'A' and id_list=gd_list.id LIMIT 1) FROM gd_actions_save_d, gd_list WHERE gd_actions_save_d.id_list=gd_list.id AND gd_actions_save_d.count<0 AND id_actions_save_m="+id_save_m+" ORDER BY id_list");
   }
   while( RSetD.next()){
  	 
  	  if( RSetD.getString(6)!=null )
              temp_str = String.format("%13d %13s %15s %-39s\r\n", RSetD.getLong(1), RSetD.getString(6), RSetD.getString(5), RSetD.getString(4));
          else
              temp_str = String.format("%13d %13s %15s %-39s\r\n", RSetD.getLong(1), "", RSetD.getString(5), RSetD.getString(4));

          outBill.write(temp_str);
          outPool.write(temp_str);

        	 // As in CreateMainDoc, operation 15 writes quantity 0 while keeping the price.
        	 if( id_operation!=15 ){
                    temp_str = String.format(Locale.US,"%13d %10d %12.2f\r\n", RSetD.getLong(1), RSetD.getInt(2), RSetD.getFloat(3));
                }else{
        	        temp_str = String.format(Locale.US,"%13d %10d %12.2f\r\n", RSetD.getLong(1), 0, RSetD.getFloat(3));
                 }
                 outBill.write(temp_str);
                 outPool.write(temp_str);
       }
  
   temp_str = "\r\n";
   outBill.write(temp_str);
   outPool.write(temp_str);

   outBill.close();
   outPool.close();
           
   if( dir_name.equals("C"))
      MakePool(idb_Ask, FNamePool, "MINUS.TXT");
   else
      MakePool(idb_Ask, FNamePool, "PLUS.TXT");
 }
  
 /**
  * Writes the catalogue of items with uses=true to ARTICLE.TXT in both the bill and pool
  * directories, in IBM866, replacing any earlier file of that name. It then registers the pool
  * copy under the same name.
  */
 public static void CreateArticle(ConnectDB idb_Ask) throws IOException, SQLException{
   String FNameBill = null;
   String FNamePool = null;

     FNameBill = idb_Ask.getDirBill()+"/ARTICLE.TXT";
    FNamePool = idb_Ask.getPoolDirBill()+"/ARTICLE.TXT";
   
   Writer outBill = null;
   Writer outPool = null;
    
    outBill = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNameBill),"IBM866"));
    outPool = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNamePool),"IBM866"));

    String temp_str = "";

     
     // The LEFT JOIN keeps items without an identifier below 'A', giving them a null barcode. An
     // item with several such identifiers returns one row per identifier, and these rows are
     // adjacent because of ORDER BY id.
     ResultSet RSetD = idb_Ask.QueryAsk("SELECT gd_list.id, gd_list.title, gf_get_grp_path(gd_list.id_group), bar.id FROM gd_list "+
                               "LEFT JOIN (SELECT id_list,id FROM gd_identification WHERE substring(id,1,1)<'A') as bar ON "+
           "bar.id_list=gd_list.id WHERE gd_list.uses=true ORDER BY gd_list.id");
     // Starting at -1 makes the first row a full line unless an item id is -1.
     Long cur_id_list2=-1L;
     while( RSetD.next()){
       
        // A repeated row of the same item gets a short line with only the id and barcode, e.g.
        // item 5 with barcodes X and Y writes "5 X path title" and then "5 Y".
        if( RSetD.getLong(1) == cur_id_list2 && RSetD.getString(4)!=null ){
           temp_str = String.format("%13d %13s\r\n", RSetD.getLong(1), RSetD.getString(4));
        }else
         if( RSetD.getString(4)!=null )
           temp_str = String.format("%13d %13s %15s %-39s\r\n", RSetD.getLong(1), RSetD.getString(4), RSetD.getString(3), RSetD.getString(2));
         else
           temp_str = String.format("%13d %13s %15s %-39s\r\n", RSetD.getLong(1), "", RSetD.getString(3), RSetD.getString(2));
         
           outBill.write(temp_str);
           outPool.write(temp_str);
           
          // Remembers this row's id so the next row can detect a repeat of the same item.
          cur_id_list2 = RSetD.getLong(1);
     }
     
        
    temp_str = "\r\n";
    outBill.write(temp_str);
    outPool.write(temp_str);

    outBill.close();
    outPool.close();
       
    //--------- записываем файл в пул
    MakePool(idb_Ask, FNamePool, "ARTICLE.TXT");
    
 }
  
  
  /**
   * Writes the P document for operation 10 in windows-1251, with an AZS line, optional NAME and
   * DATE lines, and one long line per item holding purchase figures and a tax rate. It registers
   * the file through MakePoolP with a TOSEND target. The coeff parameter is not read here.
   */
  private static void CreateMainDocP(ConnectDB idb_Ask, String dir_name, int coeff, int id_desk, String document_num, String document_date, int id_operation, int id_store, long id_supplier, String document_data) throws IOException, SQLException
  {
   String FNameBill = CheckNameBill(idb_Ask,dir_name);

   String FNamePool = CheckNameBill2(idb_Ask, FNameBill);

   
   Writer outBill = null;
   Writer outPool = null;
  
   outBill = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNameBill), "windows-1251"));
   outPool = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNamePool), "windows-1251"));               
   
   String temp_str = "";

   temp_str = String.format("N%s %s\r\n",document_num, document_date);
   outBill.write(temp_str);
   outPool.write(temp_str);

   int azs_num = 0;	
   // The AZS number is doc_num of the current shop's sd_ident row, or 0 when there is none. It is
   // zero-padded to three digits, e.g. 7 becomes AZS=007.
   ResultSet RSetAzsIdent = idb_Ask.QueryAsk("SELECT doc_num from sd_ident where id=sf_get_cur_id_shop()");
   if( RSetAzsIdent.next() )
            azs_num = RSetAzsIdent.getInt(1);
	
   temp_str = String.format("AZS=%03d\r\n", azs_num);
   outBill.write(temp_str);
   outPool.write(temp_str);
         
   if( localfunc.bNeedSupplier(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_supplier);
       outBill.write(temp_str);
       outPool.write(temp_str);		    
   }

   if( localfunc.bNeedStore(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_store);
       outBill.write(temp_str);
       outPool.write(temp_str);         
   }

   // Drops the first six characters and the last one, then removes single quotes, e.g.
   // "123456'd1','nm',x)" becomes "d1,nm,x", which gives DATE=d1 and NAME=nm.
   if( document_data.length() > 7){
           String text_temp = document_data.substring(6, document_data.length()-1);
           text_temp = text_temp.replaceAll("'","");
           // The remaining text must contain a comma; otherwise indexOf returns -1 and substring
           // throws StringIndexOutOfBoundsException.
           String date_temp = text_temp.substring(0,text_temp.indexOf(',') );
           text_temp = text_temp.substring(text_temp.indexOf(',') + 1);
           String name_temp = "";
           // The name ends at the next comma when one follows at an index above 0. Otherwise the
           // whole remainder is the name, e.g. "d1,nm" gives nm.
           if( text_temp.indexOf(',') > 0 )
           	name_temp=text_temp.substring(0,text_temp.indexOf(',') );
           else 
        	name_temp = text_temp;
           temp_str = String.format("NAME=%s\r\n", name_temp);
           outBill.write(temp_str);
           outPool.write(temp_str);
 	  
           temp_str = String.format("DATE=%s\r\n", date_temp);
           outBill.write(temp_str);
           outPool.write(temp_str);
   }
  
   int doc_type = localfunc.GetTypeFromIdOpForDos(id_operation); 

   temp_str = String.format("TYP=%d\r\n",doc_type);
   outBill.write(temp_str);
   outPool.write(temp_str);
 
   int nds_stav = 0;
   
   ResultSet RSetD = idb_Ask.QueryAsk("SELECT id_list, count, purc_price, purc_summ, tax, sell_price FROM gd_actions_adm WHERE id_desk="+id_desk+" ORDER BY id_list");  	 
   while( RSetD.next()){  	 
   
	  nds_stav = 0;
          // The rate is picked from the tax/purc_summ percentage: above 14 gives 18, above 5 gives
          // 10, otherwise 0. For example, purc_summ 100 with tax 18 gives 18, and tax 6 gives 10.
          // With float division, purc_summ 0 and positive tax gives Infinity and 18, while 0/0
          // gives NaN and 0.
          if( RSetD.getFloat(5)/RSetD.getFloat(4)*100 > 14 )
               nds_stav = 18;
          else if ( RSetD.getFloat(5)/RSetD.getFloat(4)*100 > 5 )
        	    nds_stav = 10;
             else 
        	    nds_stav = 0;
           
     	  // Columns: id zero-padded to 13 digits, count, purc_price, purc_summ, tax, a fixed 0.00,
     	  // the rate, purc_summ+tax and sell_price. For example, purc_summ 100 and tax 18 put
     	  // 118.00 in the eighth column.
     	  temp_str = String.format(Locale.US,"%013d %10d %12.2f %18.2f %18.2f %18.2f %10d %18.2f %12.2f\r\n", RSetD.getLong(1),RSetD.getInt(2), RSetD.getFloat(3), RSetD.getFloat(4), RSetD.getFloat(5),0.0F, nds_stav, RSetD.getFloat(4)+RSetD.getFloat(5), RSetD.getFloat(6));
          outBill.write(temp_str);
          outPool.write(temp_str);
       }
  
   temp_str = "\r\n";
   outBill.write(temp_str);
   outPool.write(temp_str);

   outBill.close();
   outPool.close();
   
   // The Java literal "TOSEND\\\\" yields TOSEND followed by two backslashes, so a bill file
   // .../P0000003.TXT gives dd=TOSEND\\P0000003.TXT. The descriptor's ff is the pool copy.
   MakePoolP(idb_Ask, FNamePool, "TOSEND\\\\"+FNameBill.substring(FNameBill.lastIndexOf("/")+1) );
    
 }

  /**
   * Same output as CreateMainDocP, but the item lines come from gd_actions_save_d of id_save_m,
   * and document_data is parsed as stored, without cutting characters or removing quotes.
   */
  private static void CreateMainDocPLater(ConnectDB idb_Ask, String dir_name, int coeff, int id_save_m, String document_num, String document_date, int id_operation, int id_store, long id_supplier, String document_data) throws IOException, SQLException
  {
   String FNameBill = CheckNameBill(idb_Ask,dir_name);

   String FNamePool = CheckNameBill2(idb_Ask, FNameBill);

   
   Writer outBill = null;
   Writer outPool = null;
  
   outBill = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNameBill), "windows-1251"));
   outPool = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNamePool), "windows-1251"));               
   
   String temp_str = "";

   temp_str = String.format("N%s %s\r\n",document_num, document_date);
   outBill.write(temp_str);
   outPool.write(temp_str);

   int azs_num = 0;	
   ResultSet RSetAzsIdent = idb_Ask.QueryAsk("SELECT doc_num from sd_ident where id=sf_get_cur_id_shop()");
   if( RSetAzsIdent.next() )
            azs_num = RSetAzsIdent.getInt(1);
	
   temp_str = String.format("AZS=%03d\r\n", azs_num);
   outBill.write(temp_str);
   outPool.write(temp_str);
         
   if( localfunc.bNeedSupplier(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_supplier);
       outBill.write(temp_str);
       outPool.write(temp_str);		    
   }

   if( localfunc.bNeedStore(id_operation)){
       temp_str = String.format("KOD=%s\r\n",id_store);
       outBill.write(temp_str);
       outPool.write(temp_str);         
   }

   // Needs a length above 6 and a comma, e.g. "d1,nm,x" gives DATE=d1 and NAME=nm. Text with no
   // comma makes substring throw.
   if( document_data.length() > 6){
           String text_temp = document_data;
           String date_temp = text_temp.substring(0,text_temp.indexOf(',') );
           text_temp = text_temp.substring(text_temp.indexOf(',') + 1);
           String name_temp = "";
           if( text_temp.indexOf(',') > 0 )
           	name_temp=text_temp.substring(0,text_temp.indexOf(',') );
           else 
        	name_temp = text_temp;
           temp_str = String.format("NAME=%s\r\n", name_temp);
           outBill.write(temp_str);
           outPool.write(temp_str);
 	  
           temp_str = String.format("DATE=%s\r\n", date_temp);
           outBill.write(temp_str);
           outPool.write(temp_str);
   }
  
   int doc_type = localfunc.GetTypeFromIdOpForDos(id_operation);

   temp_str = String.format("TYP=%d\r\n",doc_type);
   outBill.write(temp_str);
   outPool.write(temp_str);
 
   int nds_stav = 0;
   
   ResultSet RSetD = idb_Ask.QueryAsk("SELECT id_list, count, purc_price, purc_summ, tax, sell_price FROM gd_actions_save_d WHERE id_actions_save_m="+id_save_m+" ORDER BY id_list");  	 
   while( RSetD.next()){  	 
   
	  nds_stav = 0;
          if( RSetD.getFloat(5)/RSetD.getFloat(4)*100 > 14 )
               nds_stav = 18;
          else if ( RSetD.getFloat(5)/RSetD.getFloat(4)*100 > 5 )
        	    nds_stav = 10;
             else 
        	    nds_stav = 0;
           
     	  temp_str = String.format(Locale.US,"%013d %10d %12.2f %18.2f %18.2f %18.2f %10d %18.2f %12.2f\r\n", RSetD.getLong(1),RSetD.getInt(2), RSetD.getFloat(3), RSetD.getFloat(4), RSetD.getFloat(5),0.0F, nds_stav, RSetD.getFloat(4)+RSetD.getFloat(5), RSetD.getFloat(6));
          outBill.write(temp_str);
          outPool.write(temp_str);
       }
  
   temp_str = "\r\n";
   outBill.write(temp_str);
   outPool.write(temp_str);

   outBill.close();
   outPool.close();
   
   // Here ff names the bill-directory file rather than the pool copy. sf, sr and dd use its base
   // name as in CreateMainDocP.
   MakePoolP(idb_Ask, FNameBill, "TOSEND\\\\"+FNameBill.substring(FNameBill.lastIndexOf("/")+1) );
    
 }


 /**
  * Writes a UTF-8 descriptor with \n line ends into the pool directory under a fresh S-name. It
  * holds id=14, ff with the given file path, sf with the given name, ss=0, oo=0 and sz. The target
  * file must already be closed so its length is final.
  */
 private static void MakePool( ConnectDB idb_Ask, String file_name, String file_name2) throws IOException
 {
     String temp_str="";
     Writer outFilePool = null;
     String FNmP = CheckNamePool(idb_Ask);
     outFilePool = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNmP), "UTF-8"));
     temp_str = String.format("id=14\n");
     outFilePool.write(temp_str);
     temp_str = String.format("ff=%s\n",file_name );
     outFilePool.write(temp_str);
     temp_str = String.format("sf=%s\n",file_name2 );
     outFilePool.write(temp_str);

     temp_str = String.format("ss=0\n");
     outFilePool.write(temp_str);
     temp_str = String.format("oo=0\n");
     outFilePool.write(temp_str);       
 
     File f1 = new File(file_name);
     // sz is the file length minus 2, which leaves out the closing \r\n that each shown caller
     // writes last. For example, a 250-byte file gives sz=248, and a missing file, whose length is
     // 0, gives -2.
     temp_str = String.format("sz=%d\n",f1.length()-2 );
     outFilePool.write(temp_str);
 
     outFilePool.close();
 }
 
 /**
  * Writes the same kind of descriptor with extra sr and dd entries and ps=2. sf and sr take the
  * part after the last '/', e.g. .../P0000003.TXT gives P0000003.TXT and sr=>P0000003.TXT.
  */
 private static void MakePoolP( ConnectDB idb_Ask, String file_name, String file_name2) throws IOException
 {
     String temp_str="";
     Writer outFilePool = null;
     String FNmP = CheckNamePool(idb_Ask);
     outFilePool = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNmP), "UTF-8"));

     temp_str = String.format("id=14\n");
     outFilePool.write(temp_str);
     temp_str = String.format("ff=%s\n",file_name);
     outFilePool.write(temp_str);
     temp_str = String.format("sf=%s\n",file_name.substring(file_name.lastIndexOf("/")+1));
     outFilePool.write(temp_str);
     temp_str = String.format("ss=0\n");
     outFilePool.write(temp_str);
     temp_str = String.format("oo=0\n");
     outFilePool.write(temp_str);        
     temp_str = String.format("sr=>%s\n",file_name.substring(file_name.lastIndexOf("/")+1));
     outFilePool.write(temp_str);
     temp_str = String.format("dd=%s\n",file_name2);
     outFilePool.write(temp_str);        
     File f1 = new File(file_name);
     temp_str = String.format("sz=%d\n",f1.length()-2 );
     outFilePool.write(temp_str);
     temp_str = String.format("ps=2\n");
     outFilePool.write(temp_str);

     outFilePool.close();

 }

 /**
  * Probes <dirBill>/<prefix><7-digit counter>.TXT from 0 upward and returns the first name that
  * does not exist. For example, with D0000000.TXT and D0000001.TXT present it returns
  * D0000002.TXT. D, C and P prefixes keep separate sequences. If all 10,000,000 names exist, the
  * last candidate, ending 9999999, is returned.
  */
 private static String CheckNameBill(ConnectDB idb_Ask, String dir_name)
 {
   String temp_str = "";

  for( int i=0; i<10000000; i++){
   temp_str = String.format("%s/%s%07d.TXT",idb_Ask.getDirBill(), dir_name,i);

   File f1 = new File(temp_str);
   if( !f1.exists()) break;
  }

  return temp_str;
 }
  
  private static String CheckNameBill2(ConnectDB idb_Ask, String FNameBill)
  {
   String temp_str = "";
   
  // The substring keeps the '/' found by lastIndexOf, so getPoolDirBill() is joined with
  // "/D0000002.TXT". CheckNameBill always builds names containing '/', so the index is never -1
  // here.
  temp_str = FNameBill.substring(FNameBill.lastIndexOf('/'));
  temp_str = idb_Ask.getPoolDirBill() + temp_str;
    
  return temp_str;
  }


 /**
  * Builds <dirPool>/S<yyMMdd><counter>.txt with a three-digit counter that starts again each day,
  * e.g. the second descriptor of a day ends in 001.txt. Counters from 1000 print four digits. If
  * all 10,000 names exist, the last candidate is returned.
  */
 private static String CheckNamePool(ConnectDB idb_Ask)
 {
    String temp_str = "";
    
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
    Calendar cur_time = Calendar.getInstance();
    String cur_date = sdf.format(cur_time.getTime());
    for( int i=0; i<10000; i++){
        temp_str = String.format("%s/S%s%03d.txt",idb_Ask.getDirPool(), cur_date, i);
        File f1 = new File(temp_str);
        if( !f1.exists()) break;
     }         
    return temp_str;
 }

  /**
   * Writes the Arts and BarCodes files in windows-1251 to the dirouttsd directory, defaulting to
   * ".". Only items with gd_count rows are listed, each with its summed count and highest price.
   * Each file starts with a line count and then a "-" line.
   */
  public static void CreateForDataMobile(frmMain Main, ConnectDB idb_Ask) throws IOException, SQLException{

      String FNameBillArts = Main.loadini.getProperty("server","dirouttsd", ".")+"/111120161212_v83_Arts.dmU";
      String FNameBillBarCodes = Main.loadini.getProperty("server","dirouttsd", ".")+"/111120161212_v83_BarCodes.dmU";
      
      String temp_str="";

      Writer outArts = null;
      Writer outBarCodes = null;

      outArts = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNameBillArts), "windows-1251"));
      outBarCodes = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FNameBillBarCodes), "windows-1251"));
      
      //--Записываем количество строк в файле Arts
      ResultSet RSetD = idb_Ask.QueryAsk("SELECT count(*)+2 FROM gd_list, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou WHERE cou.id_list=gd_list.id");
      // count(*)+2 uses the same join as the data query, so it equals the "-" line, the header
      // line and one line per item, e.g. 40 items give 42.
      if( RSetD.next() ){
       temp_str = String.format("%s\r\n", RSetD.getInt(1));
       outArts.write(temp_str);
      }
      temp_str = String.format("-\r\n");
      outArts.write(temp_str);
      // Fixed semicolon-separated header row naming the columns, written once before the data
      // rows.
      temp_str = String.format("Ячеи\u0306ка;Артикул;Атрибут2;Атрибут3;Атрибут4;Атрибут5;Атрибут6;Атрибут7;Атрибут8;Атрибут9;Атрибут10;\r\n");
      outArts.write(temp_str);
      
      int i=1;             
      // Single quotes and semicolons are removed from the title so it cannot add fields to the
      // semicolon-separated line.
      RSetD = idb_Ask.QueryAsk("SELECT gd_list.id, REPLACE(REPLACE(gd_list.title,'''',''),';',''), cou.price, cou.count FROM gd_list, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou WHERE cou.id_list=gd_list.id");
      while( RSetD.next() ){
         // Line layout: running number from 1, a plus sign, item id, title, price, empty columns,
         // the summed count and a final 0.
         temp_str = String.format("%s;+;%s;%s;%s;;;;;;;;;;;%s;0;\r\n", i, RSetD.getString(1), RSetD.getString(2),RSetD.getString(3), RSetD.getString(4));
         outArts.write(temp_str);
         i++;
      }
      
      outArts.close();
      
      //--------------------------
      //--------Запись файла BarCodes
      RSetD = idb_Ask.QueryAsk("WITH a AS (select id, TO_NUMBER(id,'0000000000000') as id2, 14-LENGTH(TO_NUMBER(id,'0000000000000')::text) as l,  id_list from gd_identification  WHERE SUBSTRING(gd_identification.id,1,1) IN ('0','1','2','3','4','5','6','7','8','9')),       b AS (SELECT id2, id_list, l, sf_do_int_gen(l) as l2         FROM a),      c AS (SELECT repeat('0',l2)||id2::text as id, id_list    FROM b)  SELECT count(*)+1  FROM c AS gd_identification, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou   WHERE cou.id_list=gd_identification.id_list");
      // The count uses the same CTE as the data query below. It keeps identifiers starting with a
      // digit, converts them with a 13-digit TO_NUMBER mask, which drops leading zeros, sets l to
      // 14 minus the digit count and prefixes sf_do_int_gen(l) zeros. For example, "0012345" gives
      // 12345 and l=9. count+1 equals the "-" line plus one line per barcode.
      if( RSetD.next() ){
       temp_str = String.format("%s\r\n",RSetD.getInt(1));
       outBarCodes.write(temp_str);
      }
      temp_str = String.format("-\r\n");
      outBarCodes.write(temp_str);      

      // The data rows come from the same CTE and join as the count, so the number of lines matches
      // the announced count.
      RSetD = idb_Ask.QueryAsk("WITH a AS (select id, TO_NUMBER(id,'0000000000000') as id2, 14-LENGTH(TO_NUMBER(id,'0000000000000')::text) as l,  id_list from gd_identification  WHERE SUBSTRING(gd_identification.id,1,1) IN ('0','1','2','3','4','5','6','7','8','9')),      b AS (SELECT id2, id_list, l, sf_do_int_gen(l) as l2         FROM a),      c AS (SELECT repeat('0',l2)||id2::text as id, id_list    FROM b)  SELECT gd_identification.id, gd_identification.id_list  FROM c AS gd_identification, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou  WHERE cou.id_list=gd_identification.id_list");
      i=1;  	 
      while( RSetD.next() ){  	 
      	 // Line layout: running number restarted at 1, a plus sign, the padded barcode, an empty
      	 // column, 1 and the item id.
      	 temp_str = String.format("%s;+;%s;;1;%s\r\n", i, RSetD.getString(1), RSetD.getString(2));
         outBarCodes.write(temp_str);
         i++;
      }
      outBarCodes.close(); 
 
      
  }   

  
}
