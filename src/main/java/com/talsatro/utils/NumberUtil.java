package com.talsatro.utils;

/**
 * @Description: 数字处理工具类
 */
public class NumberUtil {
	
	/**
	 * 字符串转整数
	 * 
	 * @param value
	 * 		要转换的字符串
	 * @param defaultInt
	 * 		无法转换时返回的默认值
	 */
	public static int string2Integer(String value, int defaultInt) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultInt;
		}
	}
}
