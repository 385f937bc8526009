/*
 * Pairs a due-date field name with the Action that fetches the date value; Lombok @Data generates
 * the accessors, equality and toString.
 */
package com.drarenor.athena.agiledataquery.domain.definition.times;

import com.drarenor.athena.agiledataquery.domain.definition.actions.Action;
import lombok.Data;

@Data
public class DueDateRule implements Cloneable{
    private String dueDateField;
    private Action getDateAction;

    /**
     * Shallow copy through Object.clone, so the copy shares the original's Action instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
