/*
 * Serves REST endpoints that build condition and custom statement pages as DynamicForm objects.
 * The two POST handlers convert the request DTO and reuse the ExecuteContext it carries, adding
 * the HTTP request, or build one from the request alone. They copy any proxy token into the auth
 * context and ask GeneralPageService for an open page built from a TaskPageDefine.
 * regularCustomComponent then moves a schema string from the supplied page data into the first
 * layout component. The GET handler instead delegates template-form creation to
 * ConditionPageService.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.ReportConditionPageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.CustomizeContainerComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.dto.ReportConditionPageDefineConvertor;
import com.drarenor.athena.uibot.dto.ReportConditionPageDefineDTO;
import com.drarenor.athena.uibot.service.ConditionPageService;
import com.drarenor.athena.uibot.service.GeneralPageService;

import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ai/v1/bot/")
public class ConditionPageController {

    @Resource
    private ConditionPageService conditionPageService;

    @Autowired
    private GeneralPageService generalPageService;

    @Autowired
    private ReportConditionPageDefineConvertor reportConditionPageDefineConvertor;

    /**
     * Builds a fresh context from the request and tags it as the condition-detail page for the
     * given activity, in the performer role, with a null task id and sharing off, then returns the
     * template form built from that context.
     */
    @GetMapping("template/statement/condition/show/{tmActivityId}")
    public ResponseEntity<?> conditionPageShow(HttpServletRequest request, @PathVariable("tmActivityId") String tmActivityId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("condition-detail", null, tmActivityId, "performer", false);
        return ResponseEntityWrapper.wrapperOk(conditionPageService.createConditionTemplateForm(executeContext));
    }

    @PostMapping("statement/custom-statement-detail/show")
    public ResponseEntity<?> showCustomStatementDetailPage(HttpServletRequest request, @RequestBody ReportConditionPageDefineDTO pageDefineDTO) {
        // The converted define supplies the optional context, parameter, submit type and page data
        // used below.
        ReportConditionPageDefine pageDefine = reportConditionPageDefineConvertor.to(pageDefineDTO);

        ExecuteContext executeContext = pageDefine.getExecuteContext();
        // A context sent in the body takes precedence and only has the request appended to it;
        // otherwise one is created from the request alone.
        if(executeContext == null){
            executeContext = ExecuteContext.createByHttpRequest(request);
        } else {
            executeContext.appendHttpRequest(request);
        }
        // A non-blank proxy token is pushed into the current auth context, so later calls in this
        // request carry it; a blank or null token leaves the existing context untouched.
        if(StringUtils.isNotBlank(executeContext.getProxyToken())){
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        // This endpoint always forces the CUSTOM pattern, whereas showCustomConditionPage builds
        // the page only when the caller already sent CUSTOM.
        executeContext.setPattern("CUSTOM");
        // The define passed on takes its context from the converted define rather than the local
        // variable, and it is marked as not shown by default.
        TaskPageDefine taskPageDefine = new TaskPageDefine();
        taskPageDefine.setExecuteContext(pageDefine.getExecuteContext());
        taskPageDefine.setDefaultShow(false);
        taskPageDefine.setParameter(pageDefine.getParameter());
        taskPageDefine.setSubmitType(pageDefine.getSubmitType());

        DynamicForm dynamicForm = generalPageService.createOpenPage(executeContext, taskPageDefine);

        regularCustomComponent(dynamicForm, pageDefine.getPageData());

        return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }


    @PostMapping("statement/custom-condition/show")
    public ResponseEntity<?> showCustomConditionPage(HttpServletRequest request, @RequestBody ReportConditionPageDefineDTO pageDefineDTO) {
        ReportConditionPageDefine pageDefine = reportConditionPageDefineConvertor.to(pageDefineDTO);

        ExecuteContext executeContext = pageDefine.getExecuteContext();
        if(executeContext == null){
            executeContext = ExecuteContext.createByHttpRequest(request);
        } else {
            executeContext.appendHttpRequest(request);
        }
        if(StringUtils.isNotBlank(executeContext.getProxyToken())){
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        DynamicForm dynamicForm;
        //如果是自定义开窗
        if ("CUSTOM".equals(executeContext.getPattern())) {
            TaskPageDefine taskPageDefine = new TaskPageDefine();
            taskPageDefine.setExecuteContext(pageDefine.getExecuteContext());
            taskPageDefine.setDefaultShow(false);
            taskPageDefine.setParameter(pageDefine.getParameter());
            taskPageDefine.setSubmitType(pageDefine.getSubmitType());

            dynamicForm = generalPageService.createOpenPage(executeContext, taskPageDefine);

            regularCustomComponent(dynamicForm, pageDefine.getPageData());
        } else {
            // Any other pattern, including null, yields an empty DynamicForm rather than an error.
            dynamicForm = new DynamicForm();
        }
        return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }

    /**
     * 结构转换，pageData中UIBOT__schema的值放到DynamicForm中layout的第一个自定义容器组件里
     */
    private void regularCustomComponent(DynamicForm dynamicForm, Map<String, Object> pageData) {
        // Nothing changes when the form has no layout or the page data is null or empty. Nothing
        // changes either when UIBOT__schema is missing or null. In all of these cases the page
        // data is also not attached to the form.
        if(CollectionUtils.isEmpty(dynamicForm.getLayout()) || MapUtils.isEmpty(pageData)){
            return;
        }
        if(null == pageData.get("UIBOT__schema")){
            return;
        }
        // Expects the first layout entry to be a CustomizeContainerComponent; any other type makes
        // this cast throw ClassCastException. String.valueOf turns a non-string schema into its
        // toString form.
        CustomizeContainerComponent component = (CustomizeContainerComponent) dynamicForm.getLayout().get(0);
        component.setSchema(String.valueOf(pageData.get("UIBOT__schema")));
        // The whole page data map, schema key included, is attached to the form, not just the
        // schema.
        dynamicForm.setPageData(pageData);
    }
}
