/*
 * Holds an import's outcome: succeeded and failed counts, plus rows of error details.
 */
package com.drarenor.athena.atdm.importstatistics.entity.valueobject;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates the accessors, equals, hashCode and toString.
 */
@Data
public class ImportResult {

    /**
     * 成功数量
     */
    private Long SucceededNum;

    /**
     * 失败数量
     */
    private Long FailedNum;

    /**
     * 数据错误明细表
     */
    private List<List> errorTable;
}
