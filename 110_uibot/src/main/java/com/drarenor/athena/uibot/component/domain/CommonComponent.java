/*
 * A generic component that carries a display label and a free-form map of extra information.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.Map;

@Data
public class CommonComponent extends AbstractComponent {
    /** 中文名称 */
    private String label;
    /** 扩充信息 */
    private Map<String, Object> extendedInfo;
}
