package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @desc: 带弹窗表单的输入框组件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class InputWithWindowFormComponent extends CommonComponent {

    /**
     * 是否显示输入框
     */
    private Boolean showInput;

}
