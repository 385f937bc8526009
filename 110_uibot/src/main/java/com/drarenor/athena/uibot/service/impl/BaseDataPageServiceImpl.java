/*
 * Builds the page descriptions for basic-data tasks: double-document browse and edit pages,
 * single-document pages, recycle-bin pages, tree pages and the toolbar operation list. Each entry
 * point runs an analyzer on the ExecuteContext and uses only the first page definition it returns.
 * It then picks a builder or template depending on whether that definition carries a designer
 * layout. Templates are indexed by support key when the bean initialises, and findTemplateService
 * reads that index. Several methods write the category or page code back into the caller's
 * ExecuteContext, so the caller sees those changes after the call.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.BaseDataDoubleDocumentPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.BaseDataPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.analyzer.BaseDataTreeDocumentPageDefineAnalyzer;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.builder.BaseDataDesignerDocumentPageBuilder;
import com.drarenor.athena.uibot.builder.BaseDataDoubleDocumentPageBuilder;
import com.drarenor.athena.uibot.builder.BasicDataSingleDocumentPageBuilder;
import com.drarenor.athena.uibot.builder.DslLayoutPageBuilder;
import com.drarenor.athena.uibot.builder.UibotLayoutPageBuilder;
import com.drarenor.athena.uibot.component.domain.FormComponent;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.BaseDataPageService;
import com.drarenor.athena.uibot.service.GeneralPageService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.template.AbstractBasicDataGeneralPageTemplate;
import com.drarenor.athena.uibot.template.BasicDataTreeDataDocmentGeneralPageTemplate;
import com.drarenor.athena.uibot.template.DesignerTreeDataPageTemplate;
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
public class BaseDataPageServiceImpl implements BaseDataPageService, InitializingBean {

    /**
     * Edit type for a new record. A caller definition without a parameter is forced into this
     * mode, and in this mode no data is queried.
     */
    private static final String EDIT_TYPE_ADD = "add";

    @Autowired
    BaseDataDoubleDocumentPageBuilder baseDataDoubleDocumentPageBuilder;

    @Autowired
    BaseDataDesignerDocumentPageBuilder baseDataDesignerDocumentPageBuilder;
    @Autowired
    DslLayoutPageBuilder dslLayoutPageBuilder;
    @Autowired
    UibotLayoutPageBuilder uibotLayoutPageBuilder;

    @Autowired
    private BasicDataSingleDocumentPageBuilder basicDataSingleDocumentPageBuilder;
    @Autowired
    private BaseDataPageDefineAnalyzer baseDataPageDefineAnalyzer;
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

    @Autowired
    private DesignerTreeDataPageTemplate designerTreeDataPageTemplate;

    @Autowired
    private DataQueryService dataQueryService;

    /**
     * Templates keyed by their supportKey. The map is filled once in afterPropertiesSet and
     * afterwards only read by findTemplateService.
     */
    private final Map<String, AbstractBasicDataGeneralPageTemplate> templateServiceRegister = new HashMap<>();

    @Override
    public void afterPropertiesSet() throws Exception {
        if(CollectionUtils.isNotEmpty(allTemplateService)){
            for (AbstractBasicDataGeneralPageTemplate basicDataTemplateService : allTemplateService) {
                String supportKey = basicDataTemplateService.supportKey();
                if(StringUtils.isEmpty(supportKey)) continue;
                if(templateServiceRegister.containsKey(supportKey)){
                    throw new IllegalStateException("存在重复的模板，请重修改代码："+supportKey);
                }
                templateServiceRegister.put(supportKey, basicDataTemplateService);
            }
        }
    }

    /**
     * Builds the double-document browse page from the first analyzed definition, and builds its
     * data before choosing a builder. If the definition has a designer layout, the category
     * becomes DOUBLE-DOCUMENT and the designer builder is used; otherwise the classic
     * double-document builder is used. An empty analysis gives a blank DynamicForm.
     */
    @Override
    public DynamicForm creatDoubleBrowsePageBasicDataTaskTemplateForm(ExecuteContext executeContext) {

        List<DoubleDocumentPageDefine> pageDefineList = baseDataDoubleDocumentPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(pageDefineList)) {
            QueryResultSet queryResultSet = baseDataDoubleDocumentPageBuilder.BuildDataSource(pageDefineList.get(0).getExecuteContext(), pageDefineList.get(0));
            if (CollectionUtils.isNotEmpty(pageDefineList.get(0).getLayout())) {
                // The category is set on both contexts because the builder receives the
                // definition's own context, which may be a different object from the caller's.
                executeContext.setCategory("DOUBLE-DOCUMENT");
                pageDefineList.get(0).getExecuteContext().setCategory("DOUBLE-DOCUMENT");
                DynamicForm dynamicForm = baseDataDesignerDocumentPageBuilder.createPage(pageDefineList.get(0).getExecuteContext(), queryResultSet, pageDefineList.get(0));
                return dynamicForm;
            } else {
                DynamicForm dynamicForm = baseDataDoubleDocumentPageBuilder.createPage(pageDefineList.get(0).getExecuteContext(), queryResultSet, pageDefineList.get(0));
                return dynamicForm;
            }
        }
        return new DynamicForm();
    }

    /**
     * Older form of creatDoubleEditPage that returns a classic DynamicForm and repeats the
     * edit-type and query steps inline. pageDefine must be non-null, because its parameter is read
     * without a check.
     */
    @Override
    @Deprecated
    public DynamicForm creatDoubleEditPageBasicDataTaskTemplateForm(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine) {
        DynamicForm dynamicForm = new DynamicForm();
        List<DoubleDocumentPageDefine> pageDefineList = baseDataDoubleDocumentPageDefineAnalyzer.analysis(executeContext);

        if (CollectionUtils.isNotEmpty(pageDefineList)) {
            DoubleDocumentPageDefine actionPageDefine = pageDefineList.get(0);

            // A missing parameter means no record is identified, so add mode is forced whatever
            // edit type the caller passed.
            if(pageDefine.getParameter() == null){
                actionPageDefine.setEditType(EDIT_TYPE_ADD);
            }else{
                actionPageDefine.setEditType(pageDefine.getEditType());
            }
            actionPageDefine.setParameter(pageDefine.getParameter());
            QueryResultSet queryResultSet = QueryResultSet.empty();
            if (EDIT_TYPE_ADD.equals(actionPageDefine.getEditType())) {
                // 新增模式下，说明无数据需要查询，仅填充查询结果集上下文信息
                queryResultSet.getMainQueryResult().setDataSourceName(actionPageDefine.getDataSourceName());
            } else {
                queryResultSet = getQueryResultSet(actionPageDefine);
            }

            if (CollectionUtils.isNotEmpty(actionPageDefine.getLayout())) {
                executeContext.setCategory("DOUBLE-DOCUMENT");
                pageDefineList.get(0).getExecuteContext().setCategory("DOUBLE-DOCUMENT");
                // pageDefineList.get(0) here is the same object as actionPageDefine.
                dynamicForm = baseDataDesignerDocumentPageBuilder.createPage(pageDefineList.get(0).getExecuteContext(), queryResultSet, pageDefineList.get(0));
            } else {
                dynamicForm = baseDataDoubleDocumentPageBuilder.createPage(actionPageDefine.getExecuteContext(), queryResultSet, actionPageDefine);
            }
        }

        return dynamicForm;
    }

    /**
     * Edit page for a double-document definition. With a designer layout, the DSL layout builder
     * receives a BuildContext that bundles the definition, the caller's context and the loaded
     * data. Without one, a classic double-document form is built and then converted by the uibot
     * layout builder.
     */
    @Override
    public DynamicForm creatDoubleEditPage(ExecuteContext executeContext, DoubleDocumentPageDefine pageDefine) {

        List<DoubleDocumentPageDefine> pageDefineList = baseDataDoubleDocumentPageDefineAnalyzer.analysis(executeContext);
        
        if (CollectionUtils.isEmpty(pageDefineList)) {
            return new DynamicForm();
        }

        DoubleDocumentPageDefine actionPageDefine = pageDefineList.get(0);
        QueryResultSet queryResultSet = getQueryResultSet(pageDefine, actionPageDefine);

        if (CollectionUtils.isNotEmpty(actionPageDefine.getLayout())) {
            executeContext.setCategory("DOUBLE-DOCUMENT");
            actionPageDefine.getExecuteContext().setCategory("DOUBLE-DOCUMENT");

            BuildContext buildContext = new BuildContext();
            buildContext.setPageDefine(actionPageDefine);
            // The BuildContext carries the caller's context, not the definition's, which is why
            // both contexts receive the category above.
            buildContext.setExecuteContext(executeContext);
            buildContext.setQueryResultSet(queryResultSet);
            return dslLayoutPageBuilder.createDynamicLayout(buildContext);

        } else {
            DynamicForm dynamicForm = baseDataDoubleDocumentPageBuilder.createPage(actionPageDefine.getExecuteContext(), queryResultSet, actionPageDefine);
            return uibotLayoutPageBuilder.convertFromDynamicForm(dynamicForm);
        }
    }

    /**
     * Copies the edit type and parameter from the caller's definition into the analyzed one, then
     * loads the data. Example: input parameter null with edit type "edit" gives inner edit type
     * "add" and an empty set naming the data source, with no query. A non-null parameter with
     * "edit" runs the query. A non-null parameter with "add" also skips the query.
     */
    private QueryResultSet getQueryResultSet(DoubleDocumentPageDefine pageDefineInput, DoubleDocumentPageDefine pageDefineInner) {
        if(pageDefineInput.getParameter() == null){
            pageDefineInner.setEditType(EDIT_TYPE_ADD);
        }else{
            pageDefineInner.setEditType(pageDefineInput.getEditType());
        }
        pageDefineInner.setParameter(pageDefineInput.getParameter());
        // Starting from an empty set means add mode still returns a non-null result whose main
        // query result names the data source.
        QueryResultSet queryResultSet = QueryResultSet.empty();
        if (EDIT_TYPE_ADD.equals(pageDefineInner.getEditType())) {
            // 新增模式下，说明无数据需要查询，仅填充查询结果集上下文信息
            queryResultSet.getMainQueryResult().setDataSourceName(pageDefineInner.getDataSourceName());
        } else {
            queryResultSet = getQueryResultSet(pageDefineInner);
        }
        return queryResultSet;
    }

    /**
     * Queries the data, with metadata, through the definition's own context. Non-empty page data
     * then has the edit-type entries stamped into every row before it is returned.
     */
    private QueryResultSet getQueryResultSet(DoubleDocumentPageDefine pageDefine) {
        QueryResultSet queryResultSet;
        queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);
        if (MapUtils.isNotEmpty(queryResultSet.getPageData())) {
            // 填充editType字段，若查询到结果集合中没有该字段则会导致反显有问题，故默认填充为add
            appendFieldForRowData(queryResultSet.getPageData());
        }
        return queryResultSet;
    }

    /**
     * Each page-data value is treated as either a list of row maps or a single row map; values of
     * any other type are left alone. Every element of a list must be a Map. putAll overwrites any
     * row key that shares a name with an entry in EDIT_TYPE_MAP.
     */
    private void appendFieldForRowData(Map<String, Object> pageData) {
        for(Object data : pageData.values()){
            if(data instanceof List){
                List rowDataList = (List) data;
                for (Object rowData : rowDataList) {
                    Map rowDataMap = (Map) rowData;
                    rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
                }
            }else if(data instanceof Map){
                Map rowDataMap = (Map)data;
                rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
            }
        }
    }

    /**
     * Builds the single-document basic-data page. The CUSTOM pattern goes straight to the general
     * page service, with parameter, submit type and data source set copied from the first
     * definition. Otherwise the designer builder is used when a layout exists, and the
     * single-document builder when it does not.
     */
    @Override
    public DynamicForm createBasicDataTaskTemplateForm(ExecuteContext executeContext) {
        List<PageDefine> pageDefineList = baseDataPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(pageDefineList)) {
            //自定义模式，直接走通用页面
            if (executeContext.getPattern() != null && "CUSTOM".equals(executeContext.getPattern())) {
                TaskPageDefine taskPageDefine = new TaskPageDefine();
                taskPageDefine.setExecuteContext(executeContext);
                taskPageDefine.setDefaultShow(false);
                taskPageDefine.setParameter(pageDefineList.get(0).getParameter());
                taskPageDefine.setSubmitType(pageDefineList.get(0).getSubmitType());
                taskPageDefine.setDataSourceSet(pageDefineList.get(0).getDataSourceSet());
                return generalPageService.createPage(executeContext, taskPageDefine);
            }
            if (CollectionUtils.isNotEmpty(pageDefineList.get(0).getLayout())) {
                QueryResultSet queryResultSet = baseDataDesignerDocumentPageBuilder.BuildDataSource(pageDefineList.get(0).getExecuteContext(), pageDefineList.get(0));
                DynamicForm dynamicForm = baseDataDesignerDocumentPageBuilder.createPage(pageDefineList.get(0).getExecuteContext(), queryResultSet, pageDefineList.get(0));
                return dynamicForm;
            } else {
                QueryResultSet queryResultSet = basicDataSingleDocumentPageBuilder.BuildDataSource(pageDefineList.get(0).getExecuteContext(), pageDefineList.get(0));
                // Data is built with the definition's context, but the page itself is created with
                // the caller's context.
                return basicDataSingleDocumentPageBuilder.createPage(executeContext, queryResultSet, pageDefineList.get(0));
            }
        }
        return new DynamicForm();
    }
    /**
     * Builds the recycle-bin page. When the first definition's category is one of
     * ActivityConstants.CATEGORYS, the page code on the caller's context is switched to
     * "browse-page" and the analysis is rerun. A designer layout is built under the RECYCLE
     * category; other pages go to a registered template, and a blank form is returned if none
     * matches.
     */
    @Override
    public DynamicForm createRecycleBasicDataTaskTemplateForm(ExecuteContext executeContext) {
        List<PageDefine> pageDefineList = baseDataPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(pageDefineList)) {
            boolean isDoubleDocument = ActivityConstants.CATEGORYS.contains(pageDefineList.get(0).getExecuteContext().getCategory());
            if(isDoubleDocument){
                executeContext.setPageCode("browse-page");
                pageDefineList = baseDataPageDefineAnalyzer.analysis(executeContext);
            }
            // The rerun analysis can come back empty, so this is checked again.
            if(CollectionUtils.isEmpty(pageDefineList)) return new DynamicForm();
            if (CollectionUtils.isNotEmpty(pageDefineList.get(0).getLayout())) {
                executeContext.setCategory("RECYCLE");
                if(pageDefineList.get(0).getExecuteContext() != null){
                    pageDefineList.get(0).getExecuteContext().setCategory("RECYCLE");
                }
                // Operations are cleared before building, so the recycle page receives none from
                // the definition.
                pageDefineList.get(0).setOperations(new ArrayList<>());
                QueryResultSet queryResultSet = baseDataDesignerDocumentPageBuilder.BuildDataSource(pageDefineList.get(0).getExecuteContext(), pageDefineList.get(0));
                DynamicForm dynamicForm = baseDataDesignerDocumentPageBuilder.createPage(pageDefineList.get(0).getExecuteContext(), queryResultSet, pageDefineList.get(0));
                return dynamicForm;
            } else {
                GeneralPageTemplate generalPageTemplate = findTemplateService(executeContext);
                if(null != generalPageTemplate){
                    return generalPageTemplate.createTaskPage(executeContext, pageDefineList.get(0), null);
                }
            }
        }
        return new DynamicForm();
    }

    /**
     * Looks up a template in three steps. The first is "agent-pattern-recycle", tried only for
     * recycle contexts. Next is "agent-pattern-category-identity", then "agent-pattern". Example:
     * agent "web", pattern "Basic", category "Single", identity "x", recycle true gives
     * "web-basic-recycle", then "web-basic-single-x", then "web-basic". Keys are lowercased here
     * but stored as given, so a supportKey must be lowercase to match. Null parts join as "null".
     * getRelationTag() must be non-null.
     */
    private GeneralPageTemplate findTemplateService(ExecuteContext executeContext){
        //回收站应用匹配
        if(BooleanUtils.isTrue(executeContext.getIsRecycle())){
            String templateName = StringUtils.lowerCase(executeContext.getClientAgent() +"-"+ executeContext.getPattern() +"-recycle");
            if(templateServiceRegister.containsKey(templateName)){
                return templateServiceRegister.get(templateName);
            }
        }

        String templateName = StringUtils.lowerCase(executeContext.getClientAgent() +"-"+ executeContext.getPattern() +"-"+
                executeContext.getCategory() +"-"+ executeContext.getRelationTag().getIdentity());
        //先精确匹配
        if(templateServiceRegister.containsKey(templateName)) {
            return templateServiceRegister.get(templateName);
        }

        templateName = StringUtils.lowerCase( executeContext.getClientAgent() +"-"+ executeContext.getPattern());
        //再模糊匹配
        if(templateServiceRegister.containsKey(templateName)){
            return templateServiceRegister.get(templateName);
        }

        return null;
    }

    /**
     * Runs the analysis for the "basic-data" and "browse-page" codes in turn, leaving the caller's
     * page code at "browse-page". It then collects every operation whose enableToolShow is true.
     * The result is always a map with the single key "operations"; its list may be empty and keeps
     * duplicates found across definitions.
     */
    @Override
    public Object getToolsShow(ExecuteContext executeContext) {
        List<String> pageCodes = new ArrayList<>();
        pageCodes.add("basic-data");
        pageCodes.add("browse-page");

        List<PageDefine> pageDefineList = new ArrayList<>();

        pageCodes.forEach(pagecode -> {
            executeContext.setPageCode(pagecode);
            // The analyzer must return a non-null list, since addAll is called on its result.
            pageDefineList.addAll(baseDataPageDefineAnalyzer.analysis(executeContext));
        });

        List<OperationDTO> operations = new ArrayList<>();
        Map operationsMap = new HashMap();
        operationsMap.put("operations", operations);

        if (CollectionUtils.isEmpty(pageDefineList)) return operationsMap;

        for (PageDefine pageDefine : pageDefineList) {
            if (CollectionUtils.isEmpty(pageDefine.getOperations())) continue;
            pageDefine.getOperations().stream()
                    .filter(operation -> BooleanUtils.isTrue(operation.getEnableToolShow()))
                    .forEach(operation -> operations.add(operation));
        }

        return operationsMap;
    }

    /**
     * Builds the tree-data browse layout. A DSL definition goes straight to the designer tree
     * template. Otherwise the legacy left-tree and right-panel layouts are built and converted by
     * that template. Returns null, not an empty layout, when the analysis finds nothing.
     */
    @Override
    public DynamicLayout creatTreeDataBrowsePageBasicDataTaskTemplateForm(ExecuteContext executeContext) {
        List<DoubleDocumentPageDefine> pageDefineList = baseDataTreeDocumentPageDefineAnalyzer.analysis(executeContext);
        if (CollectionUtils.isNotEmpty(pageDefineList)) {
            DoubleDocumentPageDefine firstPageDefine = pageDefineList.get(0);
            if (firstPageDefine.isDslLayout()) {
                return designerTreeDataPageTemplate.createDynamicLayout(executeContext, firstPageDefine);
            }else{
                List<DynamicLayout> mainLayout = createTreePage(executeContext, firstPageDefine);
                return designerTreeDataPageTemplate.convertOldToNew(executeContext, mainLayout);
            }
        }

        return null;
    }

    /**
     * Takes the tree layouts from the template and appends a "right" panel. The context category
     * decides what form that panel holds: a double-document form, a single-document form, or a
     * custom page. Any other category gets an empty form, so the right panel is always present.
     */
    private List<DynamicLayout> createTreePage(ExecuteContext executeContext, PageDefine mainAction) {
        //左树形组件
        List<DynamicLayout> dynamicLayouts =  basicDataTreeDataDocmentGeneralPageTemplate.createTreePage(executeContext, mainAction);
        //右主表组件
        DynamicLayout rightLayout = new DynamicLayout();
        rightLayout.setPosition("right");
        // The panel is titled after the first data source, but only when a data source list exists
        // and is non-empty.
        if (mainAction.getDataSourceSet() != null && CollectionUtils.isNotEmpty(mainAction.getDataSourceSet().getDataSourceList()) && mainAction.getDataSourceSet().getDataSourceList().size() > 0) {
            rightLayout.setTitle(mainAction.getDataSourceSet().getDataSourceList().get(0).getTitle());
        }
        rightLayout.setEnableShow(true);

        // The activity id "TestTreeData" is always treated as a single-document tree.
        if("TestTreeData".equals(executeContext.getTmActivityId())){
            executeContext.setCategory("TREEDATA-SINGLE-DOCUMENT");
        }

        // The builders receive this clone, so the DOUBLE-DOCUMENT and SINGLE-DOCUMENT rewrites
        // below are made on the clone rather than on executeContext.
        ExecuteContext newExecuteContext = executeContext.clone();
        if("TREEDATA-DOUBLE-DOCUMENT".equals(executeContext.getCategory())){
            newExecuteContext.setCategory("DOUBLE-DOCUMENT");

            // A definition that is not a DoubleDocumentPageDefine leaves the right panel with no
            // form.
            if (mainAction instanceof  DoubleDocumentPageDefine){
                DoubleDocumentPageDefine documentPageDefine = (DoubleDocumentPageDefine) mainAction;
                QueryResultSet queryResultSet = baseDataDoubleDocumentPageBuilder.BuildDataSource(newExecuteContext, documentPageDefine);
                DynamicForm dynamicForm = baseDataDoubleDocumentPageBuilder.createPage(newExecuteContext, queryResultSet, documentPageDefine);
                rightLayout.setDynamicForm(dynamicForm);
            }
        }else if("TREEDATA-SINGLE-DOCUMENT".equals(executeContext.getCategory())){
            //自定义场景直接调用通用页面
            if (executeContext.getPattern() != null && "CUSTOM".equals(executeContext.getPattern())) {
                TaskPageDefine taskPageDefine = new TaskPageDefine();
                taskPageDefine.setExecuteContext(executeContext);
                taskPageDefine.setDefaultShow(false);
                taskPageDefine.setParameter(mainAction.getParameter());
                taskPageDefine.setSubmitType(mainAction.getSubmitType());
                taskPageDefine.setDataSourceSet(mainAction.getDataSourceSet());
                // The custom path uses createOpenPage with the caller's context and does not clone
                // it.
                rightLayout.setDynamicForm(generalPageService.createOpenPage(executeContext, taskPageDefine));
            }else{
                newExecuteContext.setCategory("SINGLE-DOCUMENT");

                QueryResultSet queryResultSet = basicDataSingleDocumentPageBuilder.BuildDataSource(newExecuteContext, mainAction);
                DynamicForm dynamicForm = basicDataSingleDocumentPageBuilder.createPage(newExecuteContext, queryResultSet, mainAction);

                // 查看页面批次直接打开
                if(CollectionUtils.isNotEmpty(dynamicForm.getLayout())){
                    // If the built form contains at least one FormComponent, the panel is marked
                    // allBatch so the view page opens as a batch.
                    List layout =dynamicForm.getLayout().stream().filter(subLayout -> subLayout instanceof FormComponent).collect(Collectors.toList());
                    if(CollectionUtils.isNotEmpty(layout)){
                        rightLayout.setAllBatch(true);
                    }
                }
                rightLayout.setDynamicForm(dynamicForm);
            }
        }else{
            rightLayout.setDynamicForm(new DynamicForm());
        }
        dynamicLayouts.add(rightLayout);
        return dynamicLayouts;
    }

}
