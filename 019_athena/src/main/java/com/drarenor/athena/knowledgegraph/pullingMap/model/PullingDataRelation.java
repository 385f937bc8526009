package com.drarenor.athena.knowledgegraph.pullingMap.model;

import lombok.Data;

/**
 * 数据关系
 */
@Data
public class PullingDataRelation {
    /** 被拖入的数据代理 ID **/
    private String fromActionId;
    /** 拖入数据的数据代理ID **/
    private String toActionId;
    /** 映射关系 **/
    private String transStatus;
}
