/*
 * Builds the designer start-project page by running the inherited layout build and then
 * normalising operations on the resulting layout. Each top-level component whose operations list
 * is empty ends up with null operations instead.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.constant.SupportKeyConstant;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.google.common.collect.Lists;

import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * @Description 开启项目
 */
@Service
public class DesignerStartProjectBuilder extends DslPageBuilderBase<PageDefine> {
    @Override
    public String supportKey() {
        return SupportKeyConstant.Designer.START_PROJECT;
    }

    @Override
    protected void BuildLayout(BuildContext buildContext, QueryResultSet queryResultSet, PageDefine pageDefine, DynamicForm dynamicForm) {
        // The base build runs first, so the pass below works on the final form layout. A null
        // layout is treated as an empty list and is left as it is.
        super.BuildLayout(buildContext, queryResultSet, pageDefine, dynamicForm);
        // 空的operations统一置为null
        Optional.ofNullable(dynamicForm.getLayout()).orElse(Lists.newArrayList()).forEach(o -> {
            // CollectionUtils.isEmpty is true for both null and an empty list, so both cases end
            // as null.
            if (CollectionUtils.isEmpty(o.getOperations())) {
                o.setOperations(null);
            }
        });
    }
}
