/*
 * Serializable request payload holding a tenant id, a tempId, the document instance id, the
 * document type, an entry-to-node field map and business document rows; Lombok generates its
 * accessors.
 */
package com.drarenor.athena.atdm.datasource.datasource.proxy.dto.sd;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class RetractCompareReqDTO implements Serializable {
    private static final long serialVersionUID=1L;
    private String tenantId;
    private String tempId;
    //单据id
    private String instanceId;
    /**
     * 单据类型
     */
    private String entityName;
    /**
     * sd分录字段和eoc节点关系
     */
    private Map<String,String> eocMap;
    /**
     * 业务单据数据
     */
    private List<Map> bks;
}
