/*
 * Lombok @Data holder for one business-key result: its type, query condition, raw key list, entity
 * identifier, concatenated key, rule and product name.
 */
package com.drarenor.athena.knowledgegraph.vo;

import java.util.List;

import lombok.Data;

@Data
public class BkResponse {
    /**
     * 版型的类型
     */
    private String type;

    /**
     * 查询条件
     */
    private String queryCode;

    /**
     * 业务键信息
     */
    private List bkInfo;

    /**
     * 实例的唯一标识信息
     */
    private String entityName;

    /**
     * 将以上业务键信息拼接之后的结果
     */
    private String bkConcat;

    /**
     * 规则信息
     */
    private Object rule;

    private String productName;
}
