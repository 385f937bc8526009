package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;

/**
 * dsl组件抽象类
 */
@Data
public class AbstractDslComponent extends AbstractComponent {

    /** 要隐藏的字段列表 */
    private List<String> hideFields;
}
