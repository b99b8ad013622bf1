/*
 * Formats a Unix time in seconds with a caller-given SimpleDateFormat pattern, and returns an
 * empty string for zero.
 */
package com.example.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String formatData(String dataFormat, long timeStamp) {    
        if(timeStamp == 0){
        	return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        return format.format(new Date(timeStamp*1000));
    }
}
