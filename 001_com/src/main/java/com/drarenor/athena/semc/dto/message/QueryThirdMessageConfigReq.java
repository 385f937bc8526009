/*
 * Serializable query filter with paging: optional appPrimaryId, validStatus limited to 0 or 1,
 * dataGetType to 1 or 2, pageNum and pageSize at least 1, and appSource unchecked.
 */
package com.drarenor.athena.semc.dto.message;

import java.io.Serializable;

import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

/**
 * Range and Min accept null, so each filter may be left out; out-of-range values fail only when
 * the object is validated.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class QueryThirdMessageConfigReq implements Serializable {

    private static final long serialVersionUID = -5356807581272114609L;
    /**
     * 应用主键ID
     */
    private String appPrimaryId;

    /**
     * 状态（0 或 1）
     */
    @Range(min = 0, max = 1, message = "the status is illegal")
    private Integer validStatus;

    /**
     * 取值 1 或 2
     */
    @Range(min = 1, max = 2, message = "the dataGetType is illegal")
    private Integer dataGetType;

    /**
     * 当前页码 默认1
     */
    @Min(value = 1, message = "the pageNum can not less than 1")
    private Integer pageNum = 1;

    /**
     * 每页大小 默认10
     */
    @Min(value = 1, message = "the pageSize can not less than 1")
    private Integer pageSize = 10;

    private Integer appSource;
}
