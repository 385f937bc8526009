package com.drarenor.athena.smartdata.sccommon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Test {

    public static void main(String[] args) throws Exception {
        // Date and time are separated by a non-breaking space, so an ordinary space in parsed
        // input will not match.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd\u00a0HH:mm:ss");
        String result = dateFormat.format(new Date());
        System.out.println(result);

        Date result2 = dateFormat.parse("2021-09-01\u00a000:00:00");
        System.out.println(result2);
    }
}
