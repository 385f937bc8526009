/*
 * Button inside an open window, identified by id and title, carrying TmAction entries rather than
 * built SubmitAction objects.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

import lombok.Data;

/**
 * 开窗中的按钮及其提交动作
 */
@Data
public class TmOperationOpenWindowDefineButton {
    private String id;
    private String title;
    private List<TmAction> actions;
}
