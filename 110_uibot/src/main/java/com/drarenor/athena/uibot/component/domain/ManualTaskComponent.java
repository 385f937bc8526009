package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/**
 * @desc: 人工任务组件
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class ManualTaskComponent extends AbstractComponent {

    /**
     * 原始排版
     */
    private List originalLayout;

    /**
     * 提交按钮
     */
    private List<SubmitAction> actions;

}
