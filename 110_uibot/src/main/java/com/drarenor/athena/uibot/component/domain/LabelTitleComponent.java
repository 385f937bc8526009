package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @desc: 文字标题组件模型
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class LabelTitleComponent extends CommonComponent{

    /**
     * 是否重要
     */
    private boolean important;

}
