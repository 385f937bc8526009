package com.drarenor.athena.agiledataquery.domain.monitorRule.tenant;

import lombok.Data;

/**
 * 观察者DO
 */
@Data
public class ObserveDO {
    /**
     * 头数据路径
     */
    private String path;
    /**
     * 根据字段找到新增数据主键
     */
    private String[] bk_list;
    /**
     * 变化的字段
     */
    private String[] change_fields;
}
