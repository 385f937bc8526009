/*
 * Plain Lombok holder for polling-rule settings: one start-time string and six int fields, which
 * read 0 until set.
 */
package com.drarenor.athena.athenadeployer.domain.monitorRule;

import lombok.Data;

@Data
public class StandardPollingRule {
    private String start_time;
    private int repeat_type;
    private int frequency;
    private int weekly;
    private int monthly;
    private int bymonthday;
    private int byWeeklyday;
}
