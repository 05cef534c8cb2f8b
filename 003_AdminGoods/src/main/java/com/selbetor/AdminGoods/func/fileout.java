package com.selbetor.AdminGoods.func;

import com.selbetor.AdminGoods.Main.frmMain;
import com.selbetor.connect.ConnectDB;
import com.selbetor.func.INIFile;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;

public class fileout {
    
    
    // --- -------------------- Формирование выходных файлов -------------------------- // 

    // создание строки акта на стороне БД
    public static void MakeLater (ConnectDB db, int id, INIFile ini) throws SQLException, IOException {
        // The id is an int, so only a number is spliced into the call. The server function builds
        // the act line; nothing is read back from it.
        db.ExecAsk("SELECT * FROM uaction.gf_manager_do_act_line_create_one(" +id+")");
    }

    // --------------Формирование выходного файла 1с data mobile
    public static void CreateForDataMobile(frmMain frm, ConnectDB db)  throws IOException,  SQLException {
        // k numbers the article rows from 1 and is written as each row's first field. k_bc does
        // the same for barcode rows, separately.
        int k=1;
        int k_bc=1;
        
        // формируем имя выгрузочного файла
        String np = frm.loadini.getProperty("server", "dirouttsd", ".")+"/"+"111120161212_v83_";
        // The directory comes from the "dirouttsd" key in the [server] section, defaulting to the
        // working directory. FileOutputStream truncates, so every run overwrites both files.
        String n_arts = np+"Arts.dmU";
        String n_barcodes = np+"BarCodes.dmU";
        Writer writer = null;
        Writer writer_bc = null;
        
        // This variant writes windows-1251 with the .dmU extension. The android variant writes the
        // same data as utf-8 with .dm.
        writer = new BufferedWriter(new OutputStreamWriter(
				  new FileOutputStream(n_arts), "windows-1251"));
        
        writer_bc = new BufferedWriter(new OutputStreamWriter(
				  new FileOutputStream(n_barcodes), "windows-1251"));
        
        /*
            arts – файл с артикулами в формате arts.dmU;
            Заголовок файла может содержать:  
                количество записей;  
                дату документа;  
                заголовки полей.  
            Поля в заголовке разделяют точкой с запятой «;». 
         
         */
        
        // количество записей с учетом заголовка и с первой служебной стройкой
        ResultSet ALL = db.QueryAsk("SELECT count(*)+2 "+
                                    "FROM gd_list, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                    "WHERE cou.id_list=gd_list.id");
        // The first line is the row count plus 2, for the "-" date line and the field header line.
        // The count query uses the same join as the row query below, so the number matches the
        // rows written. Items without any gd_count row are left out of both.
        if (ALL.next())
            writer.write(String.format("%s\r\n",ALL.getInt(1)));
        
        // пустая строка дата
        writer.write("-\r\n");
        
        // заголовок послендней колонки(пустой) - из-за возможно некорректрной эксельки с двумя точками с запятой на конце 1с не грузит посл колонку
        writer.write("Ячейка;Артикул;Атрибут2;Атрибут3;Атрибут4;Атрибут5;Атрибут6;Атрибут7;Атрибут8;Атрибут9;Атрибут10;\r\n");

            // картонки
        ResultSet RS = db.QueryAsk("SELECT gd_list.id, REPLACE(REPLACE(gd_list.title,'''',''),';',''), cou.price, cou.count "+
                                    "FROM gd_list, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                    "WHERE cou.id_list=gd_list.id");

        // доступные картоны
        while (RS.next())
        {
            //  - идентификатор номенклатуры (gd_list.id)
            //  цена (gd_count.price)
            //  остаток (gd_count.count)
            writer.write(String.format("%s;+;%s;%s;%s;;;;;;;;;;;%s;0;\r\n",k,RS.getString(1),RS.getString(2),RS.getString(3),RS.getString(4)));
            // Titles already have apostrophes and semicolons stripped in SQL, so a title cannot
            // shift the ';' separated fields.
            k++;
        }
        
        // Closing flushes the buffered article file before the barcode file is started.
        writer.close();
        
        // баркоды
/*        
barcodes – файл с характеристиками в формате barcodes.dmU;

Заголовок файла может содержать:
количество записей;
наименование пользователя в системе, выгружающей данные;
время в формате dateTocesonds(...);
дату документа;
заголовки полей.
Поля в заголовке разделяют точкой с запятой «;».
 * */
        ResultSet ALLBC = db.QueryAsk("WITH "+
                                    "a AS (select id, TO_NUMBER(id,'0000000000000') as id2, 14-LENGTH(TO_NUMBER(id,'0000000000000')::text) as l, "+
                                    " id_list from gd_identification  WHERE SUBSTRING(gd_identification.id,1,1) IN ('0','1','2','3','4','5','6','7','8','9')), "+
                                    "      b AS (SELECT id2, id_list, l, sf_do_int_gen(l) as l2 "+
                                    "        FROM a), "+
                                    "     c AS (SELECT repeat('0',l2)||id2::text as id, id_list "+
                                    "   FROM b) "+
                
                                    " SELECT count(*)+1 "+
                                    " FROM c AS gd_identification, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                    "  WHERE cou.id_list=gd_identification.id_list");
        // The barcode file has no field header line, so the count is rows plus 1, for the "-" line
        // only. Only ids starting with a digit are taken. TO_NUMBER drops leading zeros, and l is
        // 14 minus the remaining digit count: "0012345" gives 12345 and l = 9. The id is then
        // left-padded with l2 zeros.
        if (ALLBC.next())
            writer_bc.write(String.format("%s\r\n",ALLBC.getInt(1)));
            
        // пустаяя время
        writer_bc.write("-\r\n");
        
        // This repeats the CTE and join of the count query. Any change here must be made there
        // too, or the count line stops matching.
        ResultSet RS_BC = db.QueryAsk("WITH "+
                                      "a AS (select id, TO_NUMBER(id,'0000000000000') as id2, 14-LENGTH(TO_NUMBER(id,'0000000000000')::text) as l, "+
                                      " id_list from gd_identification  WHERE SUBSTRING(gd_identification.id,1,1) IN ('0','1','2','3','4','5','6','7','8','9')),"+
                                      "      b AS (SELECT id2, id_list, l, sf_do_int_gen(l) as l2 "+
                                      "        FROM a), "+
                                      "     c AS (SELECT repeat('0',l2)||id2::text as id, id_list "+
                                      "   FROM b) "+
                                      " SELECT gd_identification.id, gd_identification.id_list "+
                                      " FROM c AS gd_identification, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                      " WHERE cou.id_list=gd_identification.id_list");
        // Each row is number;+;barcode;;1;item id. The empty field and the constant 1 keep the
        // positions the reader expects.
        while (RS_BC.next())
        {
            //  - штрихкод и идентификатор номенклатуры
            writer_bc.write(String.format("%s;+;%s;;1;%s\r\n",k_bc,RS_BC.getString(1),RS_BC.getString(2)));
            k_bc++;
        }

        writer_bc.close();
        
    }
    
    
    // --------------Формирование выходного файла 1с data mobile для android
    public static void CreateForDataMobile_android(frmMain frm, ConnectDB db)  throws IOException,  SQLException {
        int k=1;
        int k_bc=1;
        
        // формируем имя выгрузочного файла
        String np = frm.loadini.getProperty("server", "dirouttsd", ".")+"/"+"111120161212_v83_";
        // Same names as the windows variant, without the trailing U.
        String n_arts = np+"Arts.dm";
        String n_barcodes = np+"BarCodes.dm";
        Writer writer = null;
        Writer writer_bc = null;
        
        writer = new BufferedWriter(new OutputStreamWriter(
				  new FileOutputStream(n_arts), "utf-8"));
        
        writer_bc = new BufferedWriter(new OutputStreamWriter(
				  new FileOutputStream(n_barcodes), "utf-8"));
        
        /*
            arts – файл с артикулами в формате arts.dm;
            Заголовок файла может содержать:  
                количество записей;  
                дату документа;  
                заголовки полей.  
            Поля в заголовке разделяют точкой с запятой «;». 
         
         */
        
        // количество записей с учетом заголовка и с первой служебной стройкой
        ResultSet ALL = db.QueryAsk("SELECT count(*)+2 "+
                                    "FROM gd_list, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                    "WHERE cou.id_list=gd_list.id");
        // Count is rows plus 2, for the "-" line and the header line, as in the windows variant.
        if (ALL.next())
            writer.write(String.format("%s\r\n",ALL.getInt(1)));
        
        // пустая строка дата
        writer.write("-\r\n");
        
        // заголовок послендней колонки(пустой) - из-за возможно некорректрной эксельки с двумя точками с запятой на конце 1с не грузит посл колонку
        writer.write("Артикул;Атрибут1;Атрибут2;Атрибут3;Атрибут4;Атрибут5;Атрибут6;Атрибут7;Атрибут8;Атрибут9;Атрибут10;\r\n");

            // картонки
        ResultSet RS = db.QueryAsk("SELECT gd_list.id, REPLACE(REPLACE(gd_list.title,'''',''),';',''), cou.price, cou.count "+
                                    "FROM gd_list, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                    "WHERE cou.id_list=gd_list.id");

        // доступные картоны
        while (RS.next())
        {
            //  - идентификатор номенклатуры (gd_list.id)
            //  цена (gd_count.price)
            //  остаток (gd_count.count)
            writer.write(String.format("%s;+;%s;%s;%s;%s;;;;;;;;;;%s;0;0;0;;0;\r\n",k,RS.getString(1),RS.getString(2),RS.getString(3),RS.getString(1),RS.getString(4)));
            // Unlike the windows variant, gd_list.id is repeated after the price, and extra zero
            // fields follow the count.
            k++;
        }
        
        writer.close();
        
        // баркоды
/*        
barcodes – файл с характеристиками в формате barcodes.dm;

Заголовок файла может содержать:
количество записей;
наименование пользователя в системе, выгружающей данные;
время в формате dateTocesonds(...);
дату документа;
заголовки полей.
Поля в заголовке разделяют точкой с запятой «;».
* */

        ResultSet ALLBC = db.QueryAsk("WITH "+
                                    "a AS (select id, TO_NUMBER(id,'0000000000000') as id2, 14-LENGTH(TO_NUMBER(id,'0000000000000')::text) as l, "+
                                    " id_list from gd_identification  WHERE SUBSTRING(gd_identification.id,1,1) IN ('0','1','2','3','4','5','6','7','8','9')), "+
                                    "      b AS (SELECT id2, id_list, l, sf_do_int_gen(l) as l2 "+
                                    "        FROM a), "+
                                    "     c AS (SELECT repeat('0',l2)||id2::text as id, id_list "+
                                    "   FROM b) "+

                                    " SELECT count(*)+1 "+
                                    " FROM c AS gd_identification, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                    "  WHERE cou.id_list=gd_identification.id_list");
        if (ALLBC.next())
            writer_bc.write(String.format("%s\r\n",ALLBC.getInt(1)));
            
        // пустаяя время
        writer_bc.write("-\r\n");
        
        ResultSet RS_BC = db.QueryAsk("WITH "+
                                      "a AS (select id, TO_NUMBER(id,'0000000000000') as id2, 14-LENGTH(TO_NUMBER(id,'0000000000000')::text) as l, "+
                                    " id_list from gd_identification  WHERE SUBSTRING(gd_identification.id,1,1) IN ('0','1','2','3','4','5','6','7','8','9')),"+
                                      "      b AS (SELECT id2, id_list, l, sf_do_int_gen(l) as l2 "+
                                      "        FROM a), "+
                                      "     c AS (SELECT repeat('0',l2)||id2::text as id, id_list "+
                                      "   FROM b) "+
                                      " SELECT gd_identification.id, gd_identification.id_list "+
                                      " FROM c AS gd_identification, (SELECT id_list, sum(count) as count, max(price) as price FROM gd_count GROUP BY id_list) as cou "+
                                      " WHERE cou.id_list=gd_identification.id_list");
        // Android barcode rows carry the unit "шт" and a trailing 0 field, which the windows rows
        // do not.
        while (RS_BC.next())
        {
            //  - штрихкод и идентификатор номенклатуры
            writer_bc.write(String.format("%s;+;%s;шт;1;%s;0;\r\n",k_bc,RS_BC.getString(1),RS_BC.getString(2)));
            k_bc++;
        }
        
        writer_bc.close();
                   
    }
}
