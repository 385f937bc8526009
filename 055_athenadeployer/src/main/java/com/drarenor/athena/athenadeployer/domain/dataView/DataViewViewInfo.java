/*
 * Describes a data view; all fields but code are untyped Object values.
 */
package com.drarenor.athena.athenadeployer.domain.dataView;

import lombok.Data;

@Data
public class DataViewViewInfo {
    private String code;
    private Object orderList;
    private Object queryConditions;
    private Object returnFields;
    private Object tables;

}
