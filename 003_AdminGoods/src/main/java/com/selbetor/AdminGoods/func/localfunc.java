package com.selbetor.AdminGoods.func;

import javax.swing.tree.TreeNode;

public class localfunc {
    
    // --- -------------- Функция преобразования строки в long ---------------  // 
    public static long StrToLong(String str)
    {
        // Every digit anywhere in the string is collected and everything else is skipped. A '-' at
        // any position makes the result negative: "1-2a3" gives -123, and "" gives 0.
        long r=0;
        boolean minus=false;
        
        for (int i=0; i<str.length();i++)
        {
            char c = str.charAt(i); 
            // 48 is the char code of '0', so this adds the digit's value.
            if (('0'<=c)&&(c<='9')) r=r*10+(long)c-48;
            if ((char)c=='-') minus=true;
        }
        
        if (minus==true){
         r = -1*r;
        }
        
        return r;
    }
    
    
    // --- Проверка на соответствие строки денежному формату
    public static boolean moneyFormat(String text, int no_old_simb, int no_old_simb_2) {
        
        // 46 is the char code of '.'. In that case an empty text, or one with a dot after the
        // first position, is accepted at once.
        int index;
        
        // ищем разделитель
        index = text.indexOf(".");
        
        // нет страой запятой (нет разделителя): если ввели точку в большом числе(не ошибка) или
        // пустая строка
        if (
            (no_old_simb==46)
            &&
            (
             (text.length()==0)
             ||
             (index>0)
            )
           ){
            // allow this
            return true;
        }else{
            // есть ли десятичная часть (после точки)
            // текст больше, чем часть целой части
            if (text.length()>(no_old_simb_2+1)){
                // This is true only when exactly no_old_simb_2 characters follow a dot, with at
                // least one before it: "12.50" with 2 checks position 2 and passes.
                if (text.charAt(text.length()-(no_old_simb_2+1))=='.'){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
            
        }
         
    }
    
    
    // --- ---------------- Формирование пути к группе ---------------------- // 
    // конвертор пути документа  
    public static String get_path(TreeNode t){
        
      // Each level's text up to its first space is prepended, up to but excluding the root, so the
      // root-side code comes first. A null node or the root alone gives "". A node text with no
      // space throws StringIndexOutOfBoundsException.
      String r=""; 
      
      if (t!=null){
        while (t.getParent()!=null){
          r = t.toString().substring(0, t.toString().indexOf(' '))+r; 
          t=t.getParent();
        }
       
      }
      return r;
    }

    // --- ---------------- Формирование пути к группе ---------------------- // 
    // конвертор пути документа  
    public static String get_path(String tt){
      String r=""; 
      // A string without a space throws StringIndexOutOfBoundsException.
      r = tt.toString().substring(0, tt.toString().indexOf(' ')); 
      
      return r+"";
    }
    
    
    // код операции по типу и подтипу документа
    public static int GetIDOp(int tipe, int isub, boolean grp){
        int r=0;
        
        // The key is tipe*10+isub, so isub must stay in 0..9 or cases collide. Unlisted pairs give
        // 0. grp changes the result only for key 21.
        switch(tipe*10+isub){

            // внутреннии услуги 
            case 10:  r=(grp==false)?12:12; break; // пришли услуги   /  услуга выполнена у нас                        
            case 11:  r=(grp==false)?13:13; break;  // услуга предана заказчику ("пришла")/ услуга выполнена заказчиком
            case 12:  r=(grp==false)?14:14; break;  // услуга оплачена у нас       
            case 13:  r=(grp==false)?20:20; break;  // оплата поставщику приходная
            case 14:  r=(grp==false)?21:21; break;  // оплата поставщику расходная        

            // внешнии услуги 
            case 20:  r=(grp==false)?15:15; break; // пришел акт услуг   /  подготовка акта услуг на предае важно, там формируем авто операции
            case 21:  r=(grp==false)?22:16; break;  // услуга выполнена    
        
            case 24:  r=(grp==false)?23:23; break; // заказ клиента
             
            case 0:  r=(grp==false)?10:10; break; // заказ поставщику
            case 1:  r=11; break;
            case 2:  r=(grp==false)?25:25; break; 
            case 22:  r=(grp==false)?17:17; break; // договор
            case 23:  r=(grp==false)?22:22; break; // счет на предоплату на входе  
            case 25:  r=(grp==false)?24:24; break; // счет на предоплату на выходе          
        }
        
        return r;
    }
    
    public static int GetTypeFromIdOp(int id){
        // -1 marks an unknown operation code.
        int r=-1;
        
        switch(id){
            case 10:  r=0; break;
            case 11:  r=0; break;
            case 12:  r=1; break;
            case 13:  r=1; break;
            case 14:  r=1; break;
            case 15:  r=2; break;
            case 16:  r=2; break;
            case 17:  r=2; break;
            case 18:  r=2; break;
            case 20:  r=1; break;
            case 21:  r=1; break;
            case 22:  r=2; break;
            case 23:  r=2; break;
            case 24:  r=2; break;
            case 25:  r=0; break;
        }
        
        return r;
    }

    
    public static int GetTypeFromIdOpForDos(int id){
        // Unknown codes also give 0, so they cannot be told apart from codes mapped to 0.
        int r=0;
        
        switch(id){
            case 15:  r=3; break;          
            case 10:  r=0; break; // заказ поставщику
            case 12:  r=0; break; // услуга выполнена
            case 11:  r=1; break;
            case 13:  r=1; break;

            case 20:  r=0; break;
            case 21:  r=0; break;
            case 22:  r=0; break;
            case 23:  r=0; break;
            case 14:  r=3; break;
            case 25:  r=0; break;

            case 17:  r=4; break; // договор 
            case 16:  r=2; break;

            case 24:  r=0; break;
            case 18:  r=0; break;
        }
        
        return r;
    }
    
        public static int GetSybTypeFromIdOp(int id, boolean grp){
        // -1 marks an unknown code. grp matters only for 22.
        int r=-1;
       
        switch(id){
            
            case 10:  r=0; break; // заказ поставщику
            case 12:  r=0; break; // услуга выполнена
            case 11:  r=1; break;
            case 13:  r=1; break;

            case 20:  r=3; break;
            case 21:  r=4; break;
            case 22:  r=(grp)?3:1; break;
            case 23:  r=4; break;
            case 14:  r=2; break;
            case 25:  r=2; break;

            case 17:  r=2; break; 
            case 16:  r=1; break;
            case 15:  r=0; break;

            case 24:  r=5; break;
            case 18:  r=0; break;
            
        }
        
        return r;
    }
    
    
    public static boolean bNeedSupplier(int iotype){
        
        boolean r;
        
        switch(iotype){
            case 10:  r=true; break;
            case 14:  r=true; break;
            case 23:  r=true; break;
            default: r=false;
        }
        
        return r;
    }
    
    public static boolean bNeedStore(int iotype){
        
        boolean r;
        
        switch(iotype){
            case 11:  r=true; break;
            case 13:  r=true; break;
            default: r=false;
        }
        
        return r;
    }

    public static boolean bNeedMake(int iotype){
        
        boolean r;
        
        switch(iotype){
            case 22:  r=true; break;
            default: r=false;
        }
        
        return r;
    }
    
    public static String sGetInt(String str){
        
        // Only ASCII digits are kept, so "12 5a" gives "125". Text with no digits gives "".
        String r="";
        
        if (str.length()!=0){
            for (int i=0; i<str.length(); i++){
                
                if ((str.charAt(i)>='0')&&(str.charAt(i)<='9'))
                    r=r+str.charAt(i);
            }
        }else{
            return "";
        }
        
        return r;
    }
    
    public static String sErrorDBShowText(String text_in){
        
        String text;
        
        //затираем все ненужное при выводе на ручку текст
        text = text_in.replaceAll("ERROR:","");
        text = text.replaceAll("ОШИБКА:","");
        // The regex matches a literal backslash followed by n and turns it into a real line break.
        text = text.replaceAll("\\\\n","\n");
        
        return text;
    }
}
