/*
 * Dynamic area component pairing a display name with page definitions used as its query buttons.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import lombok.Data;

import java.util.List;

@Data
public class DynamicAreaComponent extends AbstractComponent{
    // 展示名
    private String displayName;
    // 按钮信息
    private List<PageDefine> queryButton;

}
