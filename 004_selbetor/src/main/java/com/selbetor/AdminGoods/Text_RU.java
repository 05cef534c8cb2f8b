package com.selbetor.AdminGoods;

public class Text_RU {
	static public String input_error_msg = "Ошибка входных параметров.";
	static public String input_error_msg2 = "AdminGoods -l \"Путь к папке log\" -c \"Путь к файлу конфигураций\" "
			+ "[-t \"Путь к временной директории\"] [-o(запуск только одной  "
			+ "копии приложения)] [-a (номер автоматической накладной)]";
	static public String text_tin="ИНН/КПП";
}
