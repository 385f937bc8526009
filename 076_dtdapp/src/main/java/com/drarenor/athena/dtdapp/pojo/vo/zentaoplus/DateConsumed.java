/*
 * Pairs a date string with a consumed amount, both kept private.
 */
package com.drarenor.athena.dtdapp.pojo.vo.zentaoplus;

public class DateConsumed {
    private String date;

    private double consumed;
}
