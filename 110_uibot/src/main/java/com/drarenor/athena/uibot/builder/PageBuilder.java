/*
 * Defines what a page builder offers for one page define subtype: an identifying key, the page
 * description, the selection of fields to show, the show metadata for an action and a rule pass
 * over a finished form. The type parameter ties every method to the same page define subtype.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.List;

public interface PageBuilder<T extends PageDefine> {

    /**
     * The implementations shown return a constant string, for example "tag".
     */
    public String supportKey();

    /**
     * 回传页面描述
     *
     * @param context 执行环境
     * @return 页面描述
     */
    public DynamicForm createPage(ExecuteContext context, QueryResultSet queryResultMap, T ruleDefine);

    /**
     * 生成展示字段集合
     *
     * @param dataKeys    数据key
     * @param rootField   根据返回字段
     * @param pageDefine  页面定义
     * @return 展示字段集合
     */
    List<MetadataField> getShowFields(BuildContext createBuildContext, List<String> dataKeys,
                                      MetadataField rootField, T pageDefine);

    /**
     * 生成showMetadata
     */
    public ShowMetadata createShowMetadata(ExecuteContext context, T ruleDefine, String actionId,
        ApiMetadata apiMetadata, QueryResultSet prepareDataResult);


    /**
     * 规则处理
     */
    public void resetRule(DynamicForm dynamicForm);
}
