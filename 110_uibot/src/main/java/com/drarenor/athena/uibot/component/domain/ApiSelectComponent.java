/*
 * Holds a free-form option map for an API-backed dropdown.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.Map;

/**
 * API数据下拉选择组件配置项建模
 */
@Data
public class ApiSelectComponent extends AbstractComponent {
    private Map<String, Object> option;
}
