/*
 * Serves the REST endpoints under /api/ai/v1/bot/ that build basic-data task pages: templates,
 * tool operations, double-document browse and edit pages, recycle views and tree-data browse
 * layouts. Each handler builds an ExecuteContext from the HTTP request and tags it through
 * appendPageInfo with a page kind, the tmActivityId, "performer" and FALSE. It then passes the
 * context to BaseDataPageService, or to GeneralPageService for the CUSTOM pattern, and wraps the
 * result with ResponseEntityWrapper.wrapperOk. The context must be fully populated before the
 * service call, because the services read from it.
 */
package com.drarenor.athena.uibot.api;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.dto.DoubleDocumentPageDefineConvertor;
import com.drarenor.athena.uibot.dto.DoubleDocumentPageDefineDTO;
import com.drarenor.athena.uibot.service.BaseDataPageService;
import com.drarenor.athena.uibot.service.GeneralPageService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ai/v1/bot/")
public class BaseDataPageController {

    @Autowired
    BaseDataPageService baseDataPageService;

    @Autowired
    private GeneralPageService generalPageService;

    @Autowired
    private DoubleDocumentPageDefineConvertor doubleDocumentPageDefineConvertor;

    /**
     * Builds the basic-data template form for one activity, with the context tagged as a
     * "basic-data" page.
     */
    @GetMapping(value = "template/basic-data/show/{tmActivityId}")
    public ResponseEntity<?> basicDataTaskShow(HttpServletRequest request,
                                               @PathVariable("tmActivityId") String tmActivityId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("basic-data", null, tmActivityId, "performer", Boolean.FALSE);
        DynamicForm templateForm = baseDataPageService.createBasicDataTaskTemplateForm(executeContext);
        return ResponseEntityWrapper.wrapperOk(templateForm);
    }
    /**
     * Builds the context from an empty instance plus the request, then returns whatever operations
     * object the service produces for the activity.
     */
    @GetMapping(value = "getTools/show/{tmActivityId}")
    public ResponseEntity<?> getToolsShow(HttpServletRequest request,
                                               @PathVariable("tmActivityId") String tmActivityId) {
        ExecuteContext executeContext = new ExecuteContext();
        executeContext.appendHttpRequest(request);
        // The proxy token is copied into the shared auth context only when it has text, and before
        // the service call, so the service runs with it; a blank token leaves the auth context
        // unchanged.
        if (StringUtils.hasText(executeContext.getProxyToken())) {
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }

        executeContext.appendPageInfo("basic-data", null, tmActivityId, "performer", Boolean.FALSE);
        Object operations = baseDataPageService.getToolsShow(executeContext);
        return ResponseEntityWrapper.wrapperOk(operations);
    }
    @GetMapping(value = "/basic-data/double-document/browse-page/show/{tmActivityId}")
    public ResponseEntity<?> createDoubleDocBrowsePageTemplate(HttpServletRequest request,
                                               @PathVariable("tmActivityId") String tmActivityId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("browse-page", null, tmActivityId, "performer", Boolean.FALSE);
        DynamicForm templateForm = baseDataPageService.creatDoubleBrowsePageBasicDataTaskTemplateForm(executeContext);
        return ResponseEntityWrapper.wrapperOk(templateForm);
    }
    /**
     * Builds the double-document edit page from a posted page definition. A context carried in the
     * body takes precedence and is enriched with the request; if the body has none, a fresh
     * context is built from the request alone.
     */
    @PostMapping(value = "/basic-data/double-document/edit-page/show")
    public ResponseEntity<?> createDoubleDocDetailPageTemplate(HttpServletRequest request, @RequestBody DoubleDocumentPageDefineDTO pageDefineDTO) {
        DoubleDocumentPageDefine pageDefine = doubleDocumentPageDefineConvertor.to(pageDefineDTO);
        ExecuteContext executeContext = pageDefine.getExecuteContext();
        if (executeContext == null) {
            executeContext = ExecuteContext.createByHttpRequest(request);
        } else {
            executeContext.appendHttpRequest(request);
        }

        if (StringUtils.hasText(executeContext.getProxyToken())) {
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }

        if (pageDefine.getParameter()==null) {
            // 沒有parameter則表示是新增，反之就是修改
            executeContext.setEditType("add");
        } else {
            executeContext.setEditType(pageDefine.getEditType());
        }
        // The CUSTOM pattern returns early through GeneralPageService, so the parameter flattening
        // and the "edit-page" tagging below never apply to it.
        if (("CUSTOM").equals(executeContext.getPattern())) {
            TaskPageDefine taskPageDefine = new TaskPageDefine();
            taskPageDefine.setExecuteContext(pageDefine.getExecuteContext());
            taskPageDefine.setDefaultShow(false);
            taskPageDefine.setParameter(pageDefine.getParameter());
            taskPageDefine.setSubmitType(pageDefine.getSubmitType());
            DynamicForm dynamicForm = generalPageService.createPage(executeContext, taskPageDefine);
            return ResponseEntityWrapper.wrapperOk(dynamicForm);
        }
        // Flattens the parameter map: each value is serialized to JSON and read back as a list of
        // maps, and the first map of a non-empty list is kept. A later entry overwrites an earlier
        // one. For example, {"rows": [{"id":1},{"id":2}]} becomes {"id":1}. If no entry yields a
        // non-empty map, the original parameter is left as it was.
        if (pageDefine.getParameter()!=null){
            Map<String, Object> parameter = null;
            for (Map.Entry<String, Object> stringObjectEntry : pageDefine.getParameter().entrySet()) {
                List<Map> parameterList = JsonUtils.jsonToListObject(JsonUtils.objectToString(stringObjectEntry.getValue()), Map.class);
                if (CollectionUtils.isNotEmpty(parameterList) && parameterList.size() > 0) {
                    parameter = JsonUtils.jsonToListObject(JsonUtils.objectToString(stringObjectEntry.getValue()), Map.class).get(0);
                }
            }
           if(MapUtils.isNotEmpty(parameter)) {
               pageDefine.setParameter(parameter);
           }
        }
        // This check reads the body's context, not the local one. A request whose body carried no
        // context therefore gets an empty DynamicForm, even though a context was built from the
        // HTTP request above.
        if (pageDefine.getExecuteContext()==null){
            return ResponseEntityWrapper.wrapperOk(new DynamicForm());
        }
        // The activity id comes from the posted context, not from the URL, because this endpoint
        // has no path variable.
        String tmActivityId = pageDefine.getExecuteContext().getTmActivityId();

        // appendPageInfo runs after the edit type was set, so the service sees both the page tag
        // and the add-or-edit mode.
        executeContext.appendPageInfo("edit-page", null, tmActivityId, "performer", Boolean.FALSE);
        DynamicForm dynamicForm = baseDataPageService.creatDoubleEditPage(executeContext, pageDefine);
        return ResponseEntityWrapper.wrapperOk(dynamicForm);
    }
    /**
     * Same as the basic-data template, but for the recycle view of the activity.
     */
    @GetMapping(value = "template/basic-data/show/{tmActivityId}/recycle")
    public ResponseEntity<?> basicDataRecycleTaskShow(HttpServletRequest request,
                                               @PathVariable("tmActivityId") String tmActivityId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        // The recycle flag is set before the service call, so
        // createRecycleBasicDataTaskTemplateForm reads a context already marked as recycle.
        executeContext.setIsRecycle(Boolean.TRUE);
        executeContext.appendPageInfo("basic-data", null, tmActivityId, "performer", Boolean.FALSE);
        DynamicForm templateForm = baseDataPageService.createRecycleBasicDataTaskTemplateForm(executeContext);
        return ResponseEntityWrapper.wrapperOk(templateForm);
    }
    /**
     * Tree-data browse page. Unlike the other handlers, this one returns a DynamicLayout from the
     * service rather than a DynamicForm.
     */
    @GetMapping(value = "/basic-data/treedata-document/browse-page/show/{tmActivityId}")
    public ResponseEntity<?> createTreeDataDocBrowsePageTemplate(HttpServletRequest request,
                                                               @PathVariable("tmActivityId") String tmActivityId) {
        ExecuteContext executeContext = ExecuteContext.createByHttpRequest(request);
        executeContext.appendPageInfo("browse-page", null, tmActivityId, "performer", Boolean.FALSE);
        DynamicLayout dynamicLayout = baseDataPageService.creatTreeDataBrowsePageBasicDataTaskTemplateForm(executeContext);
        return ResponseEntityWrapper.wrapperOk(dynamicLayout);
    }
}
