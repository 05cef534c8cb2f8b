/*
 * Static Russian-language message strings for an input-parameter error and the command-line usage
 * hint.
 */
package com.selbetor.AdminShop;

public class Text_RU {
    
    //Ошибки:
    public static String input_error_msg = "Ошибка входных параметров.";
    public static String input_error_msg2 = "AdminShop -l \"Путь к папке log\" -c \"Путь к файлу конфигураций\"";
}
