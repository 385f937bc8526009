/*
 * Summary of one task history entry: its name, end time as text, and total job count.
 */
package com.drarenor.athena.knowledgegraph.domain.digitalstaff;

import lombok.Data;

@Data
public class TaskHistory {

    private Integer totalJobNum;

    private String endTime;

    private String name;
}
