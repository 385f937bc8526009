/*
 * Carries one column's defaultEffective setting as text.
 */
package com.drarenor.athena.atmc.backlog.service;

import lombok.Data;

/**
 * Column
 */
@Data
public class Column {
    private String defaultEffective;
}
