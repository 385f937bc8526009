/*
 * Holds a query action's settings: a result limit, a not-array flag, an override flag that
 * defaults to false, a left query with right-hand queries, and metadata fields.
 */
package com.drarenor.athena.atdm.activity.domain;

import com.drarenor.athena.atdm.datasource.domain.MetadataField;

import java.util.List;

import lombok.Data;

/**
 * 活动动作中查询动作的数据
 *
 */
@Data
public class TmQueryAction extends TmActionBase{
    private Integer limit;
    private Boolean notArray;
    // 是否覆盖原数据
    private Boolean override=false;

    private TmQueryAction left;
    private List<TmQueryAction> rightList;
    private List<MetadataField> metadataFields;
}
