/*
 * Plain data holder for the options that govern how an action submits data: nullable Boolean flags
 * and a schema string, with Lombok-generated accessors.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import lombok.Data;

@Data
public class SubmitType {

    /**
     * 是否批量提交
     */
    private Boolean isBatch;

    private String schema;


    private Boolean submitAll;

    private Boolean submitDirtyAndCheckedData;

    /**
     * 根据活动，进行保存功能
     * false - 不参与活动, true - 参与活动保存。
     */
    private Boolean byActivity;

}
