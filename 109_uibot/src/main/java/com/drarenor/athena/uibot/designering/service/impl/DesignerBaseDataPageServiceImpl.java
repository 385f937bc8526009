/*
 * Builds designer pages for basic-data tasks: single-document, double-document browse and edit,
 * recycle-bin and tree-data pages, plus the list of operations shown in the toolbar. Each entry
 * point runs an analyzer on the ExecuteContext, keeps only the first PageDefine it returns, and
 * hands it to a builder, the general page service or a registered template. If the analyzer
 * returns nothing, the result is an empty DynamicForm or list. At startup, afterPropertiesSet
 * indexes every AbstractBasicDataGeneralPageTemplate bean by its support key, and
 * findTemplateService later looks templates up in that index. Several methods change pageCode or
 * category on the caller's ExecuteContext, so the caller sees those changes afterwards.
 */
package com.drarenor.athena.uibot.designering.service.impl;

import com.drarenor.athena.uibot.activity.DesignerBaseDataPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.BaseDataDoubleDocumentPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.BaseDataTreeDocumentPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.BaseDataDoubleDocumentPageBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.designering.builder.DesignerBasicDataSingleDocumentPageBuilder;
import com.drarenor.athena.uibot.designering.service.DesigerBaseDataPageService;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.GeneralPageService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.template.AbstractBasicDataGeneralPageTemplate;
import com.drarenor.athena.uibot.template.BasicDataTreeDataDocmentGeneralPageTemplate;
import com.drarenor.athena.uibot.template.GeneralPageTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DesignerBaseDataPageServiceImpl implements DesigerBaseDataPageService, InitializingBean {

    /**
     * Edit type for a new record. In this mode no data is queried and the page is built on an
     * empty result set.
     */
    private final static String EDIT_TYPE_ADD = "add";
    @Autowired
    BaseDataDoubleDocumentPageBuilder baseDataDoubleDocumentPageBuilder;
    @Autowired
    private DesignerBasicDataSingleDocumentPageBuilder designerBasicDataSingleDocumentPageBuilder;
    @Autowired
    private DesignerBaseDataPageDefineAnalyzer designerBaseDataPageDefineAnalyzer;
    @Autowired
    private BaseDataDoubleDocumentPageDefineAnalyzer baseDataDoubleDocumentPageDefineAnalyzer;
    @Autowired
    private BaseDataTreeDocumentPageDefineAnalyzer baseDataTreeDocumentPageDefineAnalyzer;
    @Autowired
    private List<AbstractBasicDataGeneralPageTemplate> allTemplateService;
    @Autowired
    private GeneralPageService generalPageService;

    @Autowired
    private BasicDataTreeDataDocmentGeneralPageTemplate basicDataTreeDataDocmentGeneralPageTemplate;

    //模板映射关系，key 由渠道 模式 主数据标识 组成
    private Map<String, AbstractBasicDataGeneralPageTemplate> templateServiceRegister = new HashMap<>();
    @Autowired
    private DataQueryService dataQueryService;

    @Override
    public void afterPropertiesSet() throws Exception {
        if (CollectionUtils.isNotEmpty(allTemplateService)) {
            for (AbstractBasicDataGeneralPageTemplate basicDataTemplateService : allTemplateService) {
                String supportKey = basicDataTemplateService.supportKey();
                if (templateServiceRegister.containsKey(supportKey)) {
                    throw new IllegalStateException("存在重复的模板，请重修改代码：" + supportKey);
                }
                templateServiceRegister.put(supportKey, basicDataTemplateService);
            }
        }
    }

    @Override
    public DynamicForm creatDoubleBrowsePageBasicDataTaskTemplateForm(ExecuteContext executeContext) {
        List<DoubleDocumentPageDefine> actionList = baseDataDoubleDocumentPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(actionList)) {
            // The builder receives the context held by the first analyzed define rather than the
            // method argument. The data source is built first and then passed into createPage.
            QueryResultSet queryResultSet = baseDataDoubleDocumentPageBuilder.BuildDataSource(actionList.get(0).getExecuteContext(), actionList.get(0));
            DynamicForm dynamicForm = baseDataDoubleDocumentPageBuilder.createPage(actionList.get(0).getExecuteContext(), queryResultSet, actionList.get(0));
            return dynamicForm;
        }
        return new DynamicForm();
    }

    @Override
    public DynamicForm creatDoubleEditPageBasicDataTaskTemplateForm(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine) {
        List<DoubleDocumentPageDefine> actionList = baseDataDoubleDocumentPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(actionList)) {
            DoubleDocumentPageDefine actionPageDefine = actionList.get(0);
            if (pageDefine.getParameter() == null) {
                actionPageDefine.setEditType(EDIT_TYPE_ADD);
            } else {
                actionPageDefine.setEditType(pageDefine.getEditType());
            }
            actionPageDefine.setParameter(pageDefine.getParameter());
            QueryResultSet queryResultSet = null;
            if (EDIT_TYPE_ADD.equals(actionPageDefine.getEditType())) {
                // For an add page no query is run. Only the main data source name is set on the
                // empty result set, so the page is still bound to its data source.
                queryResultSet = QueryResultSet.empty();
                queryResultSet.getMainQueryResult().setDataSourceName(actionPageDefine.getDataSourceName());

            } else {
                queryResultSet = getQueryResultSet(actionPageDefine);
            }


            DynamicForm dynamicForm = baseDataDoubleDocumentPageBuilder.createPage(actionPageDefine.getExecuteContext(), queryResultSet, actionPageDefine);
            return dynamicForm;
        }
        return new DynamicForm();

    }

    //获取数据
    private QueryResultSet getQueryResultSet(DoubleDocumentPageDefine pageDefine) {
        // Queries data together with metadata for the define's own context. When the page data is
        // non-empty, each row also receives the edit-type entries.
        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);
        if (MapUtils.isNotEmpty(queryResultSet.getPageData())) {
            appendFieldForRowData(queryResultSet.getPageData());
        }
        return queryResultSet;
    }

    /***
     * Map<String data,List<Map<String field,String Value>>>> 假如这个结构拍平只有是单个的row，就是一个Map<String field,String Value>>> 结构
     * @param pageData
     */
    private void appendFieldForRowData(Map<String, Object> pageData) {
        // Each value of pageData is processed in place. A List is treated as rows and each element
        // is cast to Map, so a non-Map element throws ClassCastException. A Map is treated as one
        // row, and any other type is skipped. putAll overwrites row keys that EDIT_TYPE_MAP
        // already contains.
        for (Object data : pageData.values()) {
            if (data instanceof List) {
                List rowDataList = (List) data;
                for (Object rowData : rowDataList) {
                    Map rowDataMap = (Map) rowData;
                    rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
                }
            } else if (data instanceof Map) {
                //当成单个row处理
                Map rowDataMap = (Map) data;
                rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
            }
        }
    }


    @Override
    public DynamicForm createBasicDataTaskTemplateForm(ExecuteContext executeContext) {
        List<PageDefine> actionList = designerBaseDataPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(actionList)) {
            // With the CUSTOM pattern the general page service builds the page. It gets a
            // TaskPageDefine with defaultShow false and the first define's parameter, submit type
            // and data source set. Otherwise the single-document builder queries the data source
            // using the define's own context, then builds the page with the caller's context.
            if(executeContext.getPattern() != null && "CUSTOM".equals(executeContext.getPattern())){
                TaskPageDefine taskPageDefine = new TaskPageDefine();
                taskPageDefine.setExecuteContext(executeContext);
                taskPageDefine.setDefaultShow(false);
                taskPageDefine.setParameter(actionList.get(0).getParameter());
                taskPageDefine.setSubmitType(actionList.get(0).getSubmitType());
                taskPageDefine.setDataSourceSet(actionList.get(0).getDataSourceSet());
                return generalPageService.createPage(executeContext, taskPageDefine);
            }
            QueryResultSet queryResultSet = designerBasicDataSingleDocumentPageBuilder.BuildDataSource(actionList.get(0).getExecuteContext(), actionList.get(0));
            return designerBasicDataSingleDocumentPageBuilder.createPage(executeContext, queryResultSet, actionList.get(0));
        } else {
            return new DynamicForm();
        }
    }

    @Override
    public DynamicForm createRecycleBasicDataTaskTemplateForm(ExecuteContext executeContext) {
        List<PageDefine> actionList = designerBaseDataPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(actionList)) {
            // The document kind is read from the first analyzed define's context, not from the
            // argument.
            boolean isDoubleDocument = StringUtils.equals("DOUBLE-DOCUMENT", actionList.get(0).getExecuteContext().getCategory());
            if (isDoubleDocument) {
                //双文档回收站，需要更改获取的数据信息，从主数据的引用浏览页，获取数据与参数，再进行数据的查询
                executeContext.setPageCode("browse-page");
                actionList = designerBaseDataPageDefineAnalyzer.analysis(executeContext);
            }
            //找去对应的模板处理
            GeneralPageTemplate generalPageTemplate = this.findTemplateService(executeContext);
            if (null != generalPageTemplate) {
                // The template gets only the first define and null as its third argument. When no
                // template matches, an empty form is returned.
                return generalPageTemplate.createTaskPage(executeContext, actionList.get(0), null);
            }
            return new DynamicForm();
        }
        return new DynamicForm();
    }

    private GeneralPageTemplate findTemplateService(ExecuteContext executeContext) {
        //有些页面需要特殊处理
        if (BooleanUtils.isTrue(executeContext.getIsRecycle())) {
            String templateName = StringUtils.lowerCase(executeContext.getClientAgent() + "-" + executeContext.getPattern() + "-recycle");
            if (templateServiceRegister.containsKey(templateName)) {
                return templateServiceRegister.get(templateName);
            }
        }
        //看是否需要特殊页面处理，某些页面需要特殊处理
        String templateName = StringUtils.lowerCase(executeContext.getClientAgent() + "-" + executeContext.getPattern() + "-" + executeContext.getCategory() + "-" + executeContext.getRelationTag().getIdentity());
        if (templateServiceRegister.containsKey(templateName)) {
            return templateServiceRegister.get(templateName);
        }
        //查找对应的模板
        templateName = StringUtils.lowerCase(executeContext.getClientAgent() + "-" + executeContext.getPattern());
        if (templateServiceRegister.containsKey(templateName)) {
            return templateServiceRegister.get(templateName);
        }
        return null;
    }

    @Override
    public Object getToolsShow(ExecuteContext executeContext) {
        List<String> pageCodes = new ArrayList<>();
        pageCodes.add("basic-data");
        pageCodes.add("browse-page");
        List<PageDefine> actionList = new ArrayList<>();
        // Runs the analyzer once per page code, so the caller's context ends with pageCode
        // "browse-page". Defines from "basic-data" come first in the combined list.
        pageCodes.forEach(pagecode -> {
            executeContext.setPageCode(pagecode);
            List<PageDefine> currentDefineAction = designerBaseDataPageDefineAnalyzer.analysis(executeContext);
            actionList.addAll(currentDefineAction);
        });
        List<OperationDTO> operations = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(actionList)) {
            for (PageDefine pageDefine : actionList) {
                if (CollectionUtils.isNotEmpty(pageDefine.getOperations())) {
                    for (OperationDTO operation : pageDefine.getOperations()) {
                        // Keeps only operations whose enableToolShow is exactly true. The same
                        // operation can appear twice if both page codes return it.
                        if (BooleanUtils.isTrue(operation.getEnableToolShow())) {
                            operations.add(operation);
                        }
                    }
                }
            }
        }
        Map operationsMap = new HashMap<>();
        // The result is a map with the single key "operations", which may hold an empty list.
        operationsMap.put("operations", operations);
        return operationsMap;
    }

    @Override
    public List<DynamicLayout> creatTreeDataBrowsePageBasicDataTaskTemplateForm(ExecuteContext executeContext) {
        // Uses the tree-data analyzer; only its first define is used, and an empty analysis gives
        // an empty layout list.
        List<DoubleDocumentPageDefine> actionList = baseDataTreeDocumentPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(actionList)) {
            return this.createTreePage(executeContext, actionList.get(0));
        }
        return new ArrayList<>();

    }

    private List<DynamicLayout> createTreePage(ExecuteContext executeContext, PageDefine mainAction) {
        // The template supplies the leading layouts. The right-hand layout built below is always
        // appended last, and its form depends on the context category.
        List<DynamicLayout> dynamicLayouts = basicDataTreeDataDocmentGeneralPageTemplate.createTreePage(executeContext, mainAction);
        DynamicLayout rightLayout = new DynamicLayout();
        rightLayout.setPosition("right");
        //设置右侧
        if (mainAction.getDataSourceSet() != null && CollectionUtils.isNotEmpty(mainAction.getDataSourceSet().getDataSourceList()) && mainAction.getDataSourceSet().getDataSourceList().size() > 0)
            rightLayout.setTitle(mainAction.getDataSourceSet().getDataSourceList().get(0).getTitle());
        rightLayout.setEnableShow(true);
        // This activity id forces the single-document tree category onto the caller's own context
        // before the clone is taken.
        if ("TestTreeData".equals(executeContext.getTmActivityId())) {
            executeContext.setCategory("TREEDATA-SINGLE-DOCUMENT");
        }
        // The clone's category is changed below, so the builders see plain DOUBLE-DOCUMENT or
        // SINGLE-DOCUMENT while executeContext keeps its TREEDATA value.
        ExecuteContext newExecuteContext = executeContext.clone();
        //走的是双文档
        if ("TREEDATA-DOUBLE-DOCUMENT".equals(executeContext.getCategory())) {
            newExecuteContext.setCategory("DOUBLE-DOCUMENT");
            // Only a DoubleDocumentPageDefine produces a form here; any other define leaves the
            // right layout without a form set.
            if (mainAction instanceof DoubleDocumentPageDefine) {
                DoubleDocumentPageDefine documentPageDefine = (DoubleDocumentPageDefine) mainAction;
                // The double-document right side starts blank: no query is run, and only the main
                // data source name is set on the empty result set.
                QueryResultSet queryResultSet = QueryResultSet.empty();
                if (documentPageDefine.getDataSourceSet() != null) {
                    queryResultSet.getMainQueryResult().setDataSourceName(documentPageDefine.getDataSourceSet().getMainDatasource());
                }
                DynamicForm dynamicForm = baseDataDoubleDocumentPageBuilder.createPage(newExecuteContext, queryResultSet, documentPageDefine);
                rightLayout.setDynamicForm(dynamicForm);
            }
        }
        else if ("TREEDATA-SINGLE-DOCUMENT".equals(executeContext.getCategory())) {
            // The CUSTOM branch passes the original context, not the clone, to createOpenPage.
            if(executeContext.getPattern() != null && "CUSTOM".equals(executeContext.getPattern())){
                TaskPageDefine taskPageDefine = new TaskPageDefine();
                taskPageDefine.setExecuteContext(executeContext);
                taskPageDefine.setDefaultShow(false);
                taskPageDefine.setParameter(mainAction.getParameter());
                taskPageDefine.setSubmitType(mainAction.getSubmitType());
                taskPageDefine.setDataSourceSet(mainAction.getDataSourceSet());
                rightLayout.setDynamicForm(generalPageService.createOpenPage(executeContext, taskPageDefine));
            }
            else{
                newExecuteContext.setCategory("SINGLE-DOCUMENT");
                QueryResultSet queryResultSet = designerBasicDataSingleDocumentPageBuilder.BuildDataSource(newExecuteContext, mainAction);
                DynamicForm dynamicForm = designerBasicDataSingleDocumentPageBuilder.createPage(newExecuteContext, queryResultSet, mainAction);
                if (CollectionUtils.isNotEmpty(dynamicForm.getLayout())) {
                    // The right layout is marked allBatch when at least one top-level component of
                    // the built form is a FormComponent.
                    List<AbstractComponent> layout = dynamicForm.getLayout().stream().filter(subLayout -> subLayout instanceof FormComponent).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(layout)) {
                        rightLayout.setAllBatch(true);
                    }
                }
                rightLayout.setDynamicForm(dynamicForm);
            }
        } else {
            // Any other category gets an empty form on the right.
            rightLayout.setDynamicForm(new DynamicForm());
        }
        dynamicLayouts.add(rightLayout);
        return dynamicLayouts;
    }
}
