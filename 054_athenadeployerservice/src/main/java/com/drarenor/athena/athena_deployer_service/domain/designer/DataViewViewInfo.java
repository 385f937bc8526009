package com.drarenor.athena.athena_deployer_service.domain.designer;

import lombok.Data;

/**
 * Lombok generates accessors, equals and hashCode; the four setting fields are untyped Objects, so
 * callers must cast or convert them.
 */
@Data
public class DataViewViewInfo {
    /** dataSource code (dataView code)*/
    private String code;
    /** 排序設定 */
    private Object orderList;
    /** 檢索條件設定 */
    private Object queryConditions;
    /** return data fields */
    private Object returnFields;
    /** table設定 */
    private Object tables;
}
