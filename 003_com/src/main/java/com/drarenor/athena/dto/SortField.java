/*
 * Field name and direction string pair; of sets both, so of("date", "desc") yields field "date"
 * and direction "desc", with no check on either value.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class SortField {

    private String field;

    private String direction;

    public static SortField of(String field, String direction) {
        SortField sortField = new SortField();
        sortField.setField(field);
        sortField.setDirection(direction);
        return sortField;
    }
}
