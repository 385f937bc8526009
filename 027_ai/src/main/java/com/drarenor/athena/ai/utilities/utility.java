/*
 * Static helpers with no shared state, so they can be called in any order: a local-time day-number
 * clock, an uppercase hex MD5 digest of UTF-8 text, builders that copy values into a new RHResult,
 * and Jackson JSON serialization.
 */
package com.drarenor.athena.ai.utilities;

import com.drarenor.athena.ai.enums.RHResult;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.bind.DatatypeConverter;

public class utility {

    // Current local time as a serial day number counted from 1899-12-30 (25569 = 1970-01-01)
    public static double getCurrentTimeStamp(){
        Date today = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        long zoneOffset = c.get(Calendar.ZONE_OFFSET);
        long dstOffset = c.get(Calendar.DST_OFFSET);
        // Adding the zone and DST offsets to the UTC milliseconds makes the day number follow
        // local wall-clock time.
        long localtime = today.getTime() + (zoneOffset + dstOffset);
        // Dividing milliseconds by 86,400,000 gives days since the epoch; local noon on 1970-01-02
        // gives 1.5 + 25569 = 25570.5.
        double timeStamp = localtime / 24d / 3600d / 1000d + 25569;

        DecimalFormat df = new DecimalFormat("#0000000000.0000000000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // Formatting and then parsing rounds the value to ten fraction digits; Locale.ROOT keeps
        // '.' as the separator so Double.valueOf can parse the text.
        double tvl = Double.valueOf(df.format(timeStamp));
        return tvl;
    }

    public static String getMD5Str(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            digest = md.digest(str.getBytes("utf-8"));
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each of the 16 digest bytes becomes two hex digits, giving 32 characters.
        String md5Str = DatatypeConverter.printHexBinary(digest);
        return  md5Str.toUpperCase();
    }

    public static RHResult genResult(RHResult data){
        RHResult result = new RHResult();
        try {
            // A null argument throws here, so the catch block returns code -4 with data "null".
            result.code = data.code;
            result.msg = data.msg;
            result.data = data.data;
        }catch (Exception ex){
            result.code = -4;
            result.msg = "except";
            result.data = String.valueOf(data);
        }
        return result;
    }

    public static RHResult genResult(int code, String msg, String data){
        RHResult result = new RHResult();
        try {
            result.code = code;
            result.msg = msg;
            result.data = data;
        }catch (Exception ex){
            result.code = -4;
            result.msg = "資料格式錯誤";
            result.data = "";
        }
        return result;
    }

    public static String ObjToJson(Object obj){
        try{
            ObjectMapper mapper = new ObjectMapper();
            return mapper.writeValueAsString(obj);
        }catch (Exception e){
            // Any serialization failure returns an empty string instead of throwing.
            return "";
        }
    }
}
