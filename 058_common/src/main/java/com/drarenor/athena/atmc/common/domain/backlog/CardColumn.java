/*
 * Card column definition: task code, column code, value type and display name.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.Data;

/**
 * CardColumn
 */
@Data
public class CardColumn {
    private String taskCode;
    private String code;
    private String valueType;
    private String name;
}
