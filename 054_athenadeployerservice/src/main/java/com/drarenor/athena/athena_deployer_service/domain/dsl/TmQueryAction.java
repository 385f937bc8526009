/*
 * Lombok-generated accessors for a query action that nests itself through one left query and a
 * list of right queries.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;

import lombok.Data;

/**
 * 数据源query拆分类型
 */
@Data
public class TmQueryAction extends TmActionBase{
    private Integer limit;
    private Boolean notArray;
    private List<TmDataProcess> dataProcessors;
    /**
     * Starts false, not null.
     */
    private Boolean override = false;
    private TmQueryAction left;
    private List<TmQueryAction> rightList;
    private List<MetadataField> metadataFields;
}
