/*
 * Builds sealing task cards, whose query rows carry new and old values for fields. createPage puts
 * a navigation component to the exception task ahead of the base layout unless the task type is
 * 89. createShowMetadata picks a builder from builderContainer by a name made from the context,
 * falling back to tagBuilder. handleShowFields then adds a copy of a show field for each new_ or
 * old_ key and fills in missing new_/old_ values in the rows, and the first response field is
 * renamed.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.NavigateToTaskComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.ApiMetadataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务卡建置器
 */
@Service("taskSealingDataBuilder")
public class TaskSealingDataBuilder extends PageBuilderBase<TaskPageDefine> {

    @Autowired
    ThemeMapService themeMapService;

    @Autowired
    private TagBuilder tagBuilder;

    /**
     * Both prefixes are four characters long, which handleShowFields relies on when it strips them
     * with substring(4).
     */
    private static final String NEW = "new_";
    private static final String OLD = "old_";
    @Autowired
    AtmcService atmcService;

    /**
     * 任务卡标签键值为webplatform-business-sealing-2.0
     */
    @Override
    public String supportKey() {
        return "webplatform-business-sealing-2.0";
    }


    /**
     * 生成页面描述
     *
     * @param context 执行环境
     * @return 页面描述
     */
    @Override
    public DynamicForm createPage(ExecuteContext context,QueryResultSet queryResultMap,
                                        TaskPageDefine ruleDefine) {
        DynamicForm dynamicForm = super.createPage(context,queryResultMap,ruleDefine);
        List<AbstractComponent> layout=dynamicForm.getLayout();
        //任务类型不为89时在首位加入异常任务导航组件
        if (context.getTaskType().intValue()!=89) {
            AbstractComponent navigateToTaskCpmponent = createNavigateToTaskComponent(ruleDefine);
            layout.add(0, navigateToTaskCpmponent);
        }
        return dynamicForm;
    }




    /**
     * 生成showMetadata
     */
    @Override
    public ShowMetadata createShowMetadata(ExecuteContext context, TaskPageDefine ruleDefine, String actionId,
                                           ApiMetadata apiMetadata, QueryResultSet prepareDataResult) {
        ApiMetadataUtil.flatMetaData(apiMetadata);
        // Example: client agent "Web", pattern "Biz", category "Task" and version "1.0" give the
        // lookup name "web-biz-task-1.0".
        String builderName = StringUtils.lowerCase(context.getClientAgent() + "-" + context.getPattern() + "-" +
                context.getCategory() + "-" + ruleDefine.getVersion());

        PageBuilder findPageBuilder = null;
        ShowMetadata showMetadata = new ShowMetadata();
        if(builderContainer.containsKey(builderName)){
            findPageBuilder = builderContainer.get(builderName);
            showMetadata = findPageBuilder.createShowMetadata(context,ruleDefine,actionId,apiMetadata,prepareDataResult);
        }
        // tagBuilder is used only when no builder matched the name; its result still goes through
        // handleShowFields.
        if(findPageBuilder == null){
            showMetadata = tagBuilder.createShowMetadata(context, ruleDefine, actionId, apiMetadata,
                    prepareDataResult);
        }
        handleShowFields(showMetadata, prepareDataResult);
        // Renaming happens after the show metadata is built and requires at least one response
        // field.
        apiMetadata.getResponseFields().get(0).setName("allInfo");
        return showMetadata;
    }

    private void handleShowFields(ShowMetadata showMetadata, QueryResultSet queryResult) {
        // Nothing changes when there are no query results or no show fields.
        if (queryResult == null || CollectionUtils.isEmpty(queryResult.getQueryResults()) || queryResult.getQueryResults().size() == 0) {
            return;
        }
        if (showMetadata == null || CollectionUtils.isEmpty(showMetadata.getShowFields()) || showMetadata.getShowFields().size() == 0) {
            return;
        }
        // Only the first query result's rows and the first show field's sub fields are used.
        List<Map<String, Object>> abnormalDataSet = queryResult.getQueryResults().get(0).getData();

        List<MetadataField> showFields = showMetadata.getShowFields().get(0).getSubFields();

        //1.从queryResult获取数据结构
        List<MetadataField> newOldFields = new ArrayList<>();
        Set<String> handledKeys = new HashSet<>();
        for (Map<String, Object> item : abnormalDataSet) {
            //2.判断每一笔数据新旧值
            for (String key : item.keySet()) {
                // contains, not startsWith, so a "new_" or "old_" anywhere in the key matches;
                // each matching key and field pair adds a copy, and a key seen in an earlier row
                // is skipped.
                if ((key.contains(NEW) || key.contains(OLD)) && handledKeys.add(key)) {
                    for (MetadataField apiMetadataField : showFields) {
                        //如果包含在内则进行对新旧值元数据结构添加
                        if (key.contains(apiMetadataField.getName())) {
                            // Matching is by substring, so key "new_qty" matches fields "qty" and
                            // "q" alike and adds two copies, each a property copy renamed to the
                            // key.
                            MetadataField newDataField = new MetadataField();
                            BeanUtils.copyProperties(apiMetadataField, newDataField);
                            newDataField.setName(key);
                            newOldFields.add(newDataField);
                        }
                    }
                }
            }
        }

        //3.统一所有对象的数据结构
        int maxSize = 0;
        // The row with the most keys serves as the template; on a tie the earliest such row is
        // kept because the test is strictly greater.
        Map<String, Object> maxMap = new HashMap<>();
        for (Map<String, Object> map : abnormalDataSet) {
            if (map.size() > maxSize) {
                maxSize = map.size();
                maxMap = map;
            }
        }

        //3.1补全quryResult数据
        for (Map<String, Object> abnormalMap : abnormalDataSet) {
            Set<String> abnormalKeys = abnormalMap.keySet();
            for (String key : maxMap.keySet()) {
                // Here, unlike above, the prefix must start the key. Example: the template has
                // "new_qty" and a row has only "qty" = 5, so the row gains "new_qty" = 5; a row
                // without "qty" stays unchanged.
                if (!abnormalKeys.contains(key) && (key.startsWith(NEW) || key.startsWith(OLD))) {
                    if(abnormalKeys.contains(key.substring(4))){
                        abnormalMap.put(key, abnormalMap.get(key.substring(4)));
                    }


                }
            }
        }
        //4.对原结构进行修改
        showFields.addAll(newOldFields);

    }

    /**
     * Builds a warning component that navigates to the exception task atmcService finds for the
     * context's abnormal work item id; when none is found the target id is 0.
     */
    public AbstractComponent createNavigateToTaskComponent(TaskPageDefine pageDefine) {
        NavigateToTaskComponent component = new NavigateToTaskComponent();
        component.setId(UUID.randomUUID().toString());
        component.setSchema("uiBot__activity");
        component.setType("NAVIGATE_TO_TASK");
        //获取异常排除任务卡id
         Long backlogId =pageDefine.getExecuteContext().getAbnormalWorkitemId();
         Long exceptionBacklogId =atmcService.queryDataUniformifyTask(backlogId);
        component.setNavigateTaskId(exceptionBacklogId==null?0:exceptionBacklogId);
        component.setNavigateType("abnormal");
        component.setMessage("数据发生异常，打开对应异常排除任务卡 >");
        component.setWarning(true);
        return component;
    }

}
