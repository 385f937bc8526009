/*
 * Builds designer task pages, and stores and publishes the dynamic forms that users edit in the
 * designer. At startup every TemplateService and PageBuilder bean is indexed by its supportKey.
 * createNewActionsPage turns one data source into page definitions through the analyzer, then
 * renders them with a template chosen from the execute context. save writes a user's edited form
 * through the Mongo mapper. release later looks up a saved record by tenant, version, page code
 * and activity, copies its form into the released slot, and fails with a business error when no
 * saved form is found.
 */
package com.drarenor.athena.uibot.designering.service.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.DesignerTaskPageAnalyzer;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.builder.PageBuilder;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.dao.UserDefinedMongoMapper;
import com.drarenor.athena.uibot.designering.service.DesignerTaskPageService;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.UserDesignerCenterDTO;
import com.drarenor.athena.uibot.template.TemplateService;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DesignerTaskPageServiceImpl implements DesignerTaskPageService, InitializingBean {

    /**
     * Every TemplateService bean Spring finds; it is read only once, to fill templateContainer.
     */
    @Autowired
    private List<TemplateService> templateList;

    /**
     * Filled once in afterPropertiesSet and then only read by getTemplate, keyed by each
     * template's supportKey.
     */
    private final Map<String, TemplateService> templateContainer = new HashMap<>();

    @Autowired
    private List<PageBuilder> pageBuilders;

    /**
     * Same keying as templateContainer, but for PageBuilder beans.
     */
    private final Map<String, PageBuilder> builderContainer = new HashMap<>();

    @Autowired
    private DesignerTaskPageAnalyzer designerTaskPageAnalyzer;

    @Autowired
    UserDefinedMongoMapper userDefinedMongoMapper;

    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;

    /**
     * Runs after injection, so a duplicate supportKey stops startup with an IllegalStateException
     * naming that key; when no beans of a type exist, its map stays empty.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        // 扫描模板和builder
        if (templateList != null) {
            for (TemplateService template : templateList) {
                if (templateContainer.containsKey(template.supportKey())) {
                    throw new IllegalStateException("存在重复的模板，请重修改代码：" + template.supportKey());
                }
                templateContainer.put(template.supportKey(), template);
            }
        }
        if (pageBuilders != null) {
            for (PageBuilder pageBuilder : pageBuilders) {
                if (builderContainer.containsKey(pageBuilder.supportKey())) {
                    throw new IllegalStateException("存在重复的builder，请重修改代码：" + pageBuilder.supportKey());
                }
                builderContainer.put(pageBuilder.supportKey(), pageBuilder);
            }
        }
    }

    @Override
    public DynamicForm createNewActionsPage(ExecuteContext executeContext , Map<String, Object> dataSourcesObj) {
        // Only the first value of dataSourcesObj is used; a JSON round trip converts whatever
        // object it holds into a typed TmQueryAction.
        TmQueryAction tmQueryAction = JsonUtils.jsonToObject(JsonUtils.objectToString(dataSourcesObj.values().iterator().next()), TmQueryAction.class);
        Map<String,TmQueryAction> dataSources = new HashMap<>();
        // The action is keyed by the map's first key, and falls back to the action's own name only
        // when there is no key.
        if(dataSourcesObj.keySet().iterator().hasNext()){
            dataSources.put(dataSourcesObj.keySet().iterator().next(),tmQueryAction);
        }else{
            dataSources.put(tmQueryAction.getName(),tmQueryAction);
        }
        //taskPageDefines转成DynamicForm
        List<TaskPageDefine> taskPageDefines = this.designerTaskPageAnalyzer.newPageAnalysis(executeContext, dataSources);
        // With no page definitions or no matching template, an empty DynamicForm is returned
        // instead of null.
        if(CollectionUtils.isNotEmpty(taskPageDefines)){
            TemplateService templateService = this.getTemplate(executeContext);
            if(null != templateService){
                // The first definition is passed as the main one, along with the full list.
                DynamicForm page = templateService.createTaskPage(executeContext, taskPageDefines.get(0), taskPageDefines);
                // The returned page carries no actions and no rules.
                page.setActions(null);
                page.setRules(null);
                return page;
            }
        }
        return new DynamicForm();
    }

    /**
     * Tries keys from most to least specific; for example, agent "Web", pattern "P", category "C"
     * and identity "X" give "web-designer-p-c-x" first, then "web-designer-p-x", then a fixed
     * fallback key, all lowercased.
     */
    private TemplateService getTemplate(ExecuteContext executeContext){
        String templateName = StringUtils.lowerCase(executeContext.getClientAgent() + "-designer-" + executeContext.getPattern() + "-"
                + executeContext.getCategory() + "-" + executeContext.getRelationTag().getIdentity());
        if (templateContainer.containsKey(templateName)) {
            return templateContainer.get(templateName);
        }
        templateName = StringUtils.lowerCase(executeContext.getClientAgent() + "-designer-" + executeContext.getPattern() + "-"
                + executeContext.getCategory() + "-" + executeContext.getRelationTag().getIdentity());
        if (templateContainer.containsKey(templateName)) {
            return templateContainer.get(templateName);
        }
        templateName = StringUtils.lowerCase(executeContext.getClientAgent() + "-designer-" + executeContext.getPattern() + "-"
                + executeContext.getRelationTag().getIdentity());
        if (templateContainer.containsKey(templateName)) {
            return templateContainer.get(templateName);
        }
        // Fixed last resort, used when no key built from the context is registered.
        templateName = StringUtils.lowerCase("webplatform-designer-business-process-performer");
        if (templateContainer.containsKey(templateName)) {
            return templateContainer.get(templateName);
        }
        // A null result makes createNewActionsPage return an empty form.
        return null;
    }

    @Override
    public void save(AuthoredUser user, JSONObject fieldJson) {
        // A null payload saves nothing.
        if (fieldJson != null) {
            UserDesignerCenterDTO userDesigner = new UserDesignerCenterDTO();

            if(fieldJson.containsKey("pageCode") && null != fieldJson.get("pageCode")){
                userDesigner.setPageCode(fieldJson.getString("pageCode"));
            }
            if(fieldJson.containsKey("tmActivityId") && null != fieldJson.get("tmActivityId")){
                userDesigner.setTmActivityId(fieldJson.getString("tmActivityId"));
            }
            // A missing, null or empty project id falls back to the designer marker, which is the
            // project id release always queries by.
            if(fieldJson.containsKey("tmProjectId") && null != fieldJson.get("tmProjectId") && StringUtils.isNotEmpty(fieldJson.getString("tmProjectId"))){
                userDesigner.setTmProjectId(fieldJson.getString("tmProjectId"));
            }else {
                userDesigner.setTmProjectId("__uibot__designer__");
            }
            // The default "tenant_version" matches release's default, so a save and release made
            // without a version meet on the same record.
            if(fieldJson.containsKey("version") && null != fieldJson.get("version") && StringUtils.isNotEmpty(fieldJson.getString("version"))){
                userDesigner.setVersion(fieldJson.getString("version"));
            }else {
                userDesigner.setVersion("tenant_version");
            }
            // The record is persisted only when a dynamicForm is present; otherwise the page code
            // and other fields read above are dropped.
            if(fieldJson.containsKey("dynamicForm") && null != fieldJson.get("dynamicForm")){
                // fromObject turns the stored value, whether map or JSON text, into a JSONObject.
                JSONObject dynamicFormObj = JSONObject.fromObject(fieldJson.get("dynamicForm"));
                userDesigner.setDynamicForm(dynamicFormObj);
                userDesigner.setUserId(user.getUserId());
                userDesigner.setTenantId(user.getTenantId());
                //保存
                userDefinedMongoMapper.save(userDesigner);
            }
        }
    }

    @Override
    public void release(ExecuteContext executeContext,String tenantId,String version) {
        //查询
        UserDesignerCenterDTO userDesigner = new UserDesignerCenterDTO();

        // The current user is read from the auth context but is used only when no tenantId is
        // passed.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        userDesigner.setTenantId(tenantId);
        if (StringUtils.isEmpty(tenantId)) {
            userDesigner.setTenantId(authoredUser.getTenantId());
        }

        userDesigner.setVersion(version);

        if (StringUtils.isEmpty(version)) {
            userDesigner.setVersion("tenant_version");
        }

        userDesigner.setPageCode(executeContext.getPageCode());

        userDesigner.setTmActivityId(executeContext.getTmActivityId());

        userDesigner.setTmProjectId("__uibot__designer__");

        // The record is looked up by tenant, version, page code, activity id and the fixed
        // designer project id.
        UserDesignerCenterDTO getUserDesinger = userDefinedMongoMapper.getDynamicForm(userDesigner);
        if(null != getUserDesinger && null != getUserDesinger.getDynamicForm()){
            // The saved draft form becomes the released form, and the record is flagged as
            // released.
            getUserDesinger.setIsRelease(true);
            //把逻辑保存成正式version的数据
            getUserDesinger.setReleaseDynamicForm(getUserDesinger.getDynamicForm());
            //租户版本与标准版本分别发布
            if("tenant_version".equals(userDesigner.getVersion())){
                userDefinedMongoMapper.releaseTenantVersion(getUserDesinger);
            } else {
                userDefinedMongoMapper.releaseStandardVersionToTenant(getUserDesinger);
            }
        } else {
            // No saved record, or one without a form, is reported with a localized TASK_NOT_SAVE
            // error.
            String message = exceptionMessageUtils.getMessageWithDefaultLocale("exception.task.not.save");
            throw BusinessException.create(ErrorCodeEnum.TASK_NOT_SAVE.getErrCode(), message);
        }

    }
}
