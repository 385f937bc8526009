/*
 * A designer variant of the business reply performer template. It builds pages with
 * DesignerBusinessReplyTaskBuilder and reports the designer business-reply key. BuildLayout keeps
 * the parent's layout logic and only adds a final step that reorders the layout panels according
 * to the page define.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.DesignerBusinessReplyTaskBuilder;
import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.constant.SupportKeyConstant;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.util.CommonUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class DesignerBusinessReplyTaskPageTemplate extends BusinessReplyPerformerImpl {

    @Resource
    private DesignerBusinessReplyTaskBuilder designerBusinessReplyTaskBuilder;

    @Override
    public String supportKey() {
        return SupportKeyConstant.Designer.BUSINESS_REPLY;
    }

    @Override
    protected PageBuilder<TaskPageDefine> getPageBuilder() {
        return designerBusinessReplyTaskBuilder;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, final List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        // Sorting has to follow the parent call, because it reorders the panels that the parent
        // has just put into dynamicForm's layout.
        super.BuildLayout(executeContext, queryResultSet, pageDefine, pageDefines, dynamicForm);
        //进行panel排序支持标签渲染

        CommonUtil.sortLayoutByPageDefine(dynamicForm,pageDefine);
    }

}
