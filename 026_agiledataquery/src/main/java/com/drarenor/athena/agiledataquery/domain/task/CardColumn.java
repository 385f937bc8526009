/*
 * Holds only the task code of a card column.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import lombok.Data;

@Data
public class CardColumn {

    private String taskCode;
}
