package com.selbetor.func;

public class func {

  /**
   * Конвертирует сумму в String с заданной округлением
   * @param str - строка для конвертирования
   * @param precision - точность
   * @return возврящент строку с заданной точностью
   */
  public static String moneyCon(String str, int precision) {
      if (str != null) {
          int currentStr = str.length(); // количество знаков в строке
          // Если точки нет, добавить её и все нули после неё
          int posPoint = str.indexOf("."); // позиция десятичной точки
          // "12" with precision 2 gives "12.00" and "12.5" gives "12.50". Longer fractions are
          // never cut: "1.234" stays as is.
          if (posPoint == -1) {
              str += ".";
              for (int i = 0; i < precision; i++) {
                  str += "0";
              }
          } else {
              // Количество знаков после точки
              int currentPrecision = (currentStr - posPoint) - 1;
              // Если число знаков после точки меньше необходимой точности, 
              // заполняем недостающие символы нулями
              if (currentPrecision < precision) {
                  for (int i = currentPrecision; i < precision; i++) {
                      str += "0";
                  }
              }
          }
      } else {
          str = "";
      }
      return str;
  }


   /**
    * Получить целое число из строки
    */
  public static int StrToInt(String v) {
      int res = 0;
      boolean fminus = false;
      // Every digit counts wherever it sits, and a '-' anywhere negates: "a1-2" gives -12, ""
      // gives 0. More than ten digits overflow int without notice.
      for (int i = 0; i < v.length(); i++) {
          final char elem = v.charAt(i);
          if (('0' <= elem) && (elem <= '9')) {
              res = res * 10 + elem - '0';
          }

          if (elem == '-') {
              fminus = true;
          }
      }

      if (fminus == true) {
          res = res * (-1);
      }

      return res;
  }

   /**
    * Получение number форматированной строки (разделитель точка) из строки (разделитель запятая)
    */
  public static String StrToNumStr(String str) {
      str = str.replace(',', '.');
      return str;
  }

   /**
    * Проверка является ли заданный параметр числом.
    */
  public static boolean StrisNum(String _deg) {
      boolean isnum = true;
      int i;
      // Any mix of digits, '.' and ',' passes, so "" and "1.2.3" both return true.
      for (i = 0; i < _deg.length(); i++) {
          if ((_deg.charAt(i) < '0') || (_deg.charAt(i) > '9')) {
              if (_deg.charAt(i) != '.' && _deg.charAt(i) != ',') {
                  isnum = false;
                  break;
              }
          }
      }
      return isnum;
  }

   /**
    * Проверка является ли заданный параметр целым числом.
    */
  public static boolean StrisInt(String _deg) {
      boolean isint = true;
      int i;
      for (i = 0; i < _deg.length(); i++) {
          // "" returns true, and "-5" returns false.
          if ((_deg.charAt(i) < '0') || (_deg.charAt(i) > '9')) {
              isint = false;
              break;
          }
      }
      return isint;
  }

   /**
    * Преобразует Boolean в строку типа true или false в нижнем регистре
    */
  public static String BoolToStr(Boolean _par) {
      // A null argument throws NullPointerException on unboxing.
      if (_par) {
          return "true";
      } else {
          return "false";
      }
  }


  /**
   * Проверяет является ли строка допустимым представлением суммы заданной точности.
   * @param str - строка для проверки
   * @param sep - разделительный символ
   * @param precision - точность
   * @return true - если строка являентся допустимым представлением суммы 
   */
  public static boolean moneyFormat(String str, int sep, int precision) {
      // поиск разделителя
      int pos = str.indexOf(".");
      // With sep '.', an empty string or one whose first '.' is past position 0 passes. Otherwise
      // the '.' must sit exactly precision places from the end: "12.50" with precision 2 has '.'
      // at index 2.
      if (sep == '.' && (str.length() == 0 || pos > 0)) {
          return true;
      } else if (str.length() > precision + 1 && str.charAt(str.length() - (precision +1)) == '.') {
          return true;
      }
      return false;
  }
}
