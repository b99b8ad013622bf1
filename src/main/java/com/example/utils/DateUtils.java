package com.example.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String formatData(String dataFormat, long timeStamp) {    
        String result;
        if(timeStamp == 0){
        	return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(dataFormat);
        result = format.format(new Date(timeStamp*1000));
        return result;
    }
}
