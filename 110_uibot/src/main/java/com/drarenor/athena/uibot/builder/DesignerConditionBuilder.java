/*
 * Reuses the generic page building inherited from DslPageBuilderBase unchanged and only supplies
 * the designer condition support key that identifies this builder.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.constant.SupportKeyConstant;

import org.springframework.stereotype.Service;

// 已知条件
@Service
public class DesignerConditionBuilder extends DslPageBuilderBase<PageDefine> {

    @Override
    public String supportKey() {
        return SupportKeyConstant.Designer.CONDITION;
    }

}
