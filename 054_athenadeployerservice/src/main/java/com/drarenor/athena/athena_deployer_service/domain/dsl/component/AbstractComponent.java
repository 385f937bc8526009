/*
 * Base bean for UI components: id, type and schema strings, plus group and columnDefs kept as
 * loosely typed lists of maps, all inherited by subclasses.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 界面组件的公共属性，各组件类型继承它
 */
@Data
public class AbstractComponent {

    private String id;

    private String type;

    private String schema;

    /**
     * 主表字段组
     */
    private List<Map<String, Object>> group;

    /**
     * 子表列定义
     */
    private List<Map<String, Object>> columnDefs;
}
