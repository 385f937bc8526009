package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

/**
 * 目標樹對應的映射
 */
@Data
public class TargetTreeDto {

    /**
     * 高代碼中的DO唯一id，目標生成時的依據
     */
    private String objectId;

    /**
     * 目標樹id，目標生成時的依據
     */
    private String treeId;

    /**
     * 目標樹相關的生成者
     */
    private String tenantId;

    /**
     * 目標樹結構
     */
    private TargetNodeDto root;
}
