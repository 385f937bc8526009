/*
 * Holds one group of intentions for an application scene, as returned in lists by
 * queryCommandIntentions, as a Lombok @Data bean. Lombok generates accessors, equals, hashCode and
 * toString from the fields. The group carries its own sort value next to a list of nested
 * Intention entries, and each entry has its own link fields and sort.
 */
package com.drarenor.athena.agiledataecho.proxy.knowledgemaps.model;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class KMCommandIntentionsDTO implements Serializable {

    private static final long serialVersionUID = 5964237184477481938L;

    /**
     * 应用场景Code
     */
    private String applicationCode;

    /**
     * 应用场景名称
     */
    private String applicationName;

    /**
     * 意图分组名称
     */
    private String intentionGroupName;

    /**
     * 目标名称
     */
    private String targetName;

    /**
     * 关联意图列表
     */
    private List<Intention> intentions;

    /**
     * 排序值
     */
    private Integer sort;
    public KMCommandIntentionsDTO() {

    }

    @Data
    public static class Intention implements Serializable {
        /**
         * 意图链接value
         */
        private String relationValue;

        /**
         * 意图链接名称
         */
        private String relationName;

        /**
         * 链接状态，1 开启
         */
        private Integer relationStatus;

        /**
         * 链接类型，1 正常链接, 2 跳转新增供应商意图
         */
        private Integer relationType;

        /**
         * 排序值
         */
        private Integer sort;

        /**
         * 意图(关联意图列表使用，有的时候，所有关联意图只简单用字符串拼接)
         */
        private String intention;

    }
}
