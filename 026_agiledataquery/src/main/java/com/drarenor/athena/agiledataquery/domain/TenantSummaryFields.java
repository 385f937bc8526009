/*
 * Spring Data maps this class to documents in the MongoDB collection summaryFields, and Lombok
 * @Data supplies its accessors. The @Transient fields customized, disable and sysTitle are not
 * persisted. They carry only values set in memory and are left null when a document is read.
 */
package com.drarenor.athena.agiledataquery.domain;

import java.util.List;

import lombok.Data;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * API清单数据名称、描述
 */
@Document(collection = "summaryFields")
@Data
public class TenantSummaryFields {
    /**
     * API类型(2:元操作 1：实体服务 3:组合服务)
     */
    private String type;

    /**
     * API代号
     */
    private String code;

    /**
     * 应用
     */
    private String application;

    /**
     * 是否自定义
     */
    @Transient
    private Boolean customized;

    /**
     * 禁用
     */
    @Transient
    private Boolean disable;

    private String actionId;

    /**
     * 主档ID
     */
    private String masterData;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 详情描述
     */
    private List<TenantSummaryField> summaryFields;

    /**
     * 标题
     */
    private List<String> title;

    /**
     * 标题前缀
     */
    private String titlePrefix;

    /**
     * 系统标题
     */
    @Transient
    private String sysTitle;
}
