package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

/**
 * frequency dayly, weekly or monthly; time HH:mm; week for weekly, day of month for monthly.
 */
@Data
public class ExecuteFrequency {

    /**
     * The value for daily runs is spelled "dayly", as above.
     */
    private String frequency;

    private String time;

    private String week;

    private String day;
}
