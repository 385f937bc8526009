/*
 * Base page template that assembles a DynamicForm through a fixed sequence of overridable steps.
 * The steps are: query data, build layout, rules and style, page info, page data, actions and
 * variables. Edit-scoped rules are removed from a finished form. The steps share the form being
 * built and the query result. Later steps depend on earlier ones, for example action rendering
 * reads the page data filled before it. Data loading applies default paging and user sort
 * settings. When a COMBINE submit action exists, it adds the edit-type fields to every row.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.builder.BuilderUtils;
import com.drarenor.athena.uibot.builder.TagBuilder;
import com.drarenor.athena.uibot.constant.ActivityConstants;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.support.atdm.DataQueryService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.tag.service.TagService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.CastUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 模板处理类
 */
@Service
public class GeneralPageTemplate<T extends PageDefine> implements TemplateService<T> {

    private final static Logger log = LoggerFactory.getLogger(GeneralPageTemplate.class);

    /**
     * Key returned by supportKey for this default template.
     */
    public final static String generalPageTemplate = "general-page-template";
    @Autowired
    DataQueryService dataQueryService;

    /**
     * Default builder that getPageBuilder returns unless a subclass overrides it.
     */
    @Autowired
    TagBuilder pageBuilder;

    @Autowired
    TagService tagService;

    @Autowired
    MetadataService metadataService;

    @Autowired
    protected MessageUtils messageUtils;

    @Autowired
    protected ThemeMapService themeMapService;

    @Override
    public String supportKey() {
        return generalPageTemplate;
    }

    @Override
    public DynamicForm createTaskPage(ExecuteContext executeContext, T mainAction, List<T> pageDefines) {
        // Page data starts as an empty map, but BuildLayout below replaces it with the builder's
        // page data.
        DynamicForm dynamicForm = new DynamicForm();
        dynamicForm.setExecuteContext(executeContext);
        dynamicForm.setPageData(new HashMap<>());

        long start = System.currentTimeMillis();
        QueryResultSet queryResultSet = BuildDataSource(executeContext, mainAction, dynamicForm);
        // The has-next flag is set only when there is a main query result, the page definition
        // carries page info, and the result reports more rows.
        if (null != queryResultSet && queryResultSet.getMainQueryResult() != null && mainAction.getPageInfo() != null) {
            if (queryResultSet.getMainQueryResult().isHasNext()) {
                mainAction.setUseHasNext(true);
            }
        }
        //log first backlog id
        Long firstBacklogId = executeContext.getFirstBacklogId();
        // start is reset before each timed stage. Rule and style building share one timing, and
        // page info and page data are not timed.
        log.info("[{}]读取数据，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);
        start = System.currentTimeMillis();
        BuildLayout(executeContext, queryResultSet, mainAction, pageDefines, dynamicForm);
        log.info("[{}]创建布局，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);
        start = System.currentTimeMillis();
        BuildRule(executeContext, mainAction, dynamicForm, queryResultSet);
        BuildStyle(executeContext, dynamicForm);
        log.info("[{}]创建规则，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);
        BuildPageInfo(executeContext, mainAction, dynamicForm);
        // Runs after BuildLayout, so keys already in the builder's page data are kept over the
        // query's values.
        BuildPageData(dynamicForm, queryResultSet);
        start = System.currentTimeMillis();
        // Must follow BuildPageData because requireRenderActions inspects the page data.
        BuildActions(executeContext, mainAction, dynamicForm);
        BuilderUtils.BuildVariables(dynamicForm);
        log.info("[{}]创建提交，cost：{} ms", firstBacklogId, System.currentTimeMillis() - start);

        //移除表单中编辑类型的规则
        if (dynamicForm.getFinished() != null && dynamicForm.getFinished() && CollectionUtils.isNotEmpty(dynamicForm.getRules())) {
            filterEditRules(dynamicForm.getRules());
        }
        return dynamicForm;
    }

    /**
     * Fills page data only when the main result has a data-source name with text, and otherwise
     * sets the count to 0. Only missing keys are copied. For example, form data {a:1} with result
     * {a:2, b:3} becomes {a:1, b:3}.
     */
    protected void BuildPageData(DynamicForm dynamicForm, QueryResultSet queryResultSet) {
        if (queryResultSet != null && queryResultSet.getMainQueryResult() != null && StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())) {
            //构造页面数据
            Map<String, Object> result = queryResultSet.getPageData();
            for (String key : result.keySet()) {
                if (!dynamicForm.getPageData().containsKey(key)) {
                    dynamicForm.getPageData().put(key, result.get(key));
                }
            }
            dynamicForm.setPageDataIndex(queryResultSet.getPageDataIndex());
            dynamicForm.setPageDataKeys(queryResultSet.getPageDataKeys());
            dynamicForm.setPageCountSize(queryResultSet.getMainQueryResult().size());
        } else {
            dynamicForm.setPageCountSize(0);
        }
    }

    /**
     * Empty hook for subclasses that add paging or page information.
     */
    protected void BuildPageInfo(ExecuteContext executeContext, T pageDefine, DynamicForm dynamicForm) {

    }

    //设置数据源
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, T pageDefine, DynamicForm dynamicForm) {
        // A null definition yields null, which later steps treat as no data; BuildPageData then
        // sets the count to 0.
        if (pageDefine == null) {
            return null;
        }
        // Paging setup applies only when the definition has its own execute context and back-end
        // paging is exactly TRUE. Missing page info defaults to page 1 with 50 rows.
        if (Objects.nonNull(pageDefine.getExecuteContext()) && Boolean.TRUE.equals(pageDefine.getEnableBackEndPaging())) {
            if (Objects.isNull(pageDefine.getPageInfo())) {
                PageInfo pageInfo = new PageInfo();
                pageInfo.setPageNo(1);
                pageInfo.setPageSize(50);
                pageDefine.setPageInfo(pageInfo);
            }
            //获取用户设置。如果用户进行了设置排序字段，需要重新设置sortinfo
            JSONObject userSetting = pageDefine.getUserSetting();
            try {
                if (MapUtils.isNotEmpty(userSetting) && Objects.nonNull(pageDefine.getDataSourceSet())) {
                    // Each setting entry with an order key replaces the sort info, so with several
                    // the last one iterated wins. Any parsing failure is logged and skipped.
                    userSetting.keySet().stream().forEach(key -> {
                        JSONObject js = userSetting.getJSONObject(key.toString());
                        if (js.containsKey("order")) {
                            JSONArray orderArray = js.getJSONObject("order").getJSONArray("options");
                            pageDefine.setSortInfo(orderArray);
                        }
                    });
                }
            } catch (Exception ex) {
                log.error("解析排序字段异常");
            }
        }

        // The query uses the definition's own execute context, not the executeContext argument
        // passed to createTaskPage.
        QueryResultSet queryResultSet = dataQueryService.queryByPagedefineWithMetaData(pageDefine.getExecuteContext(), pageDefine);
        appendFixedParameters(queryResultSet, pageDefine);

        return queryResultSet;
    }

    /**
     * Layout and page data are replaced. Builder rules are appended to the form's rules, and
     * builder style entries overwrite same-named keys in the form's style.
     */
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine, List<T> pageDefines, DynamicForm dynamicForm) {
        //生成对应的界面布局
        DynamicForm dynamicFormByTag = getPageBuilder().createPage(executeContext, queryResultSet, pageDefine);
        dynamicForm.setLayout(dynamicFormByTag.getLayout());
        dynamicForm.setPageData(dynamicFormByTag.getPageData());
        dynamicForm.getRules().addAll(dynamicFormByTag.getRules());
        dynamicForm.getStyle().putAll(dynamicFormByTag.getStyle());

    }

    /**
     * Subclasses override this to plug in their own builder.
     */
    protected PageBuilder getPageBuilder() {
        return pageBuilder;
    }

    /**
     * Empty hook; subclasses add rules derived from the definition and query result.
     */
    protected void BuildRule(ExecuteContext executeContext, T pageDefine, DynamicForm dynamicForm, QueryResultSet queryResultSet) {

    }

    /**
     * Empty hook for subclass styles.
     */
    protected void BuildStyle(ExecuteContext executeContext, DynamicForm dynamicForm) {

    }

    //生成按钮部分
    protected void BuildActions(ExecuteContext executeContext, T pageDefine, DynamicForm dynamicForm) {
        if (requireRenderActions(pageDefine, dynamicForm)) {
            dynamicForm.setActions(pageDefine.getSubmitActions());
        }
    }

    /**
     * Returns true when no data sources are declared, and false when page data is empty. Otherwise
     * it returns true as soon as a declared source holds a non-collection value or a non-empty
     * collection. For example, sources A and B with {A: [], B: null} gives false, while {A: {x:1}}
     * gives true.
     */
    private boolean requireRenderActions(T pageDefine, DynamicForm dynamicForm) {
        DataSourceSetDTO dataSourceSetDTO = pageDefine.getDataSourceSet();
        if (null == dataSourceSetDTO || CollectionUtils.isEmpty(dataSourceSetDTO.getDataSourceList())) {
            return true;
        }
        Map<String, Object> pageData = dynamicForm.getPageData();
        if (MapUtils.isEmpty(pageData)) {
            return false;
        }
        for (DataSourceDTO dataSourceDTO : dataSourceSetDTO.getDataSourceList()) {
            Object dataObj = pageData.get(dataSourceDTO.getName());
            if (null == dataObj) {
                continue;
            }
            if (!(dataObj instanceof Collection)) {
                return true;
            }
            if (CollectionUtils.isNotEmpty((Collection<?>) dataObj)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 过滤编辑规则
     * @param rules 规则map
     */
    public void filterEditRules(List<Map<String,Object>> rules) {
        Iterator<Map<String,Object>> iterator = rules.listIterator();
        while (iterator.hasNext()) {
            Map<String,Object> rule = iterator.next();
            if (rule.containsKey("scope") && Objects.equals("EDIT",rule.get("scope"))) {
                iterator.remove();
            }
        }
    }

    @Override
    public List<DynamicLayout> createTreePage(ExecuteContext executeContext, T PageDefine) {
        return null;

    }


    /**
     * 在queryResultSet加入固定字段
     *
     * @param queryResultSet
     * @param pageDefine
     */
    protected void appendFixedParameters(QueryResultSet queryResultSet, T pageDefine) {
        // A null query result means nothing to add.
        if (queryResultSet == null) {
            return;
        }

        appendFixedParameters(queryResultSet.getPageData(), pageDefine);
    }

    /**
     * 在queryResultSet加入固定字段
     *
     * @param pageData
     * @param pageDefine
     */
    protected void appendFixedParameters(Map<String, Object> pageData, T pageDefine) {
        // Empty or null page data leaves nothing to tag.
        if (MapUtils.isEmpty(pageData)) {
            return;
        }
        //在queryResultSet加入editType类型
        appendEditTypeParam(pageData, pageDefine);
    }


    /**
     * Acts only when at least one submit action has type COMBINE. Then each list element in the
     * page data and each map value gets EDIT_TYPE_MAP merged in, overwriting same-named keys.
     * Other values are left untouched.
     */
    protected void appendEditTypeParam(Map<String, Object> pageData, T pageDefine) {
        List<SubmitAction> submitActions = pageDefine.getSubmitActions();
        if (CollectionUtils.isEmpty(submitActions)) {
            return;
        }
        boolean noneCombineSubmitAction = submitActions.stream()
                .noneMatch(submitAction -> "COMBINE".equals(submitAction.getType()));
        if (noneCombineSubmitAction) {
            return;
        }
        for (Object rowData : pageData.values()) {
            if (rowData instanceof List) {
                List<Map<String, Object>> rowDataList = CastUtils.cast(rowData);
                for (Map<String, Object> rowDataMap : rowDataList) {
                    rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
                }
            } else if (rowData instanceof Map) {
                Map<String, Object> rowDataMap = CastUtils.cast(rowData);
                rowDataMap.putAll(ActivityConstants.EDIT_TYPE_MAP);
            }
        }
    }


}
