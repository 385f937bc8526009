/*
 * A select component with an added free-form map of extra information.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.Map;

/**
 * 带扩充信息的下拉选择组件
 */
@Data
public class CaseSelectComponent extends SelectComponent {
    private Map<String, Object> extendedInfo;
}
