/*
 * Describes an activity configuration group: its name, code, owning application, version and two
 * sort values.
 */
package com.drarenor.athena.agiledataquery.domain.application;

import com.drarenor.athena.agiledataquery.domain.common.LanguageEntity;
import lombok.Data;

/**
 * Lombok's generated equals and hashCode ignore the LanguageEntity fields, since callSuper is not
 * set.
 */
@Data
public class ApplicationGroup extends LanguageEntity {
    /**
     * 活动配置编码
     */
    private String activityCode;

    /**
     * 分组名称
     */
    private String groupName;

    /**
     * 分组编码
     */
    private String groupCode;

    /**
     * 组排序
     */
    private String groupSort;

    /**
     * 活动所属应用
     */
    private String application;

    /**
     * 版本
     */
    private String version;

    /**
     * 排序
     */
    private String sort;
}
