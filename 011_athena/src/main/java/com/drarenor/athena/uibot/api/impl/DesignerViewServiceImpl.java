/*
 * Builds a page preview from a stored preview parameter. The parameter is looked up by key in one
 * of two places: a classpath mock JSON file, or a Redis string value. After validation, its
 * operations and data states are pruned, a fixed preview user is installed, and an ExecuteContext
 * holding the parameter is put in a thread-local. A dispatcher then picks one of three page
 * controllers by category and page code. The resulting layout or form is rewritten so grids, batch
 * actions and attachments are read-only. The thread-local context is shared by every step and is
 * cleared when pagePreview ends.
 */
package com.drarenor.athena.uibot.api.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.PreviewParamDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.api.BaseDataPageController;
import com.drarenor.athena.uibot.api.ConditionPageController;
import com.drarenor.athena.uibot.api.TaskPageController;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.BasicDataTableComponent;
import com.drarenor.athena.uibot.component.domain.FormAttachmentComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.GridColumnDef;
import com.drarenor.athena.uibot.component.domain.GridComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.designering.service.DesignerViewService;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;
import com.drarenor.athena.uibot.dto.DoubleDocumentPageDefineDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;
import com.drarenor.athena.uibot.util.GridComponentUtil;
import com.drarenor.athena.uibot.util.ThreadLocalUtil;
import com.drarenor.athena.uibot.util.UiBotUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class DesignerViewServiceImpl implements DesignerViewService {
    private static final Logger log = LoggerFactory.getLogger(DesignerViewServiceImpl.class);

    @Resource
    private RedisTemplate<String, String> redisTemplate;
    /**
     * This injected request, not the request argument of pagePreview, is the one dispatch passes
     * to the page controllers.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Resource
    private TaskPageController taskPageController;
    @Resource
    private BaseDataPageController baseDataPageController;
    @Resource
    private ConditionPageController conditionPageController;
    @Resource
    private ExceptionMessageUtils exceptionMessageUtils;
    /**
     * Whitelists for resetOperations. An "all"-mode operation survives only if its type is in the
     * first list or its operate is in the second. A "row"-mode operation is dropped when its type
     * is in the third list.
     */
    private static final List<String> RESERVE_OPERATION_TYPE = Lists.newArrayList("add", "openpage");
    private static final List<String> RESERVE_OPERATION_OPERATE = Lists.newArrayList("add-row", "openpage");
    private static final List<String> REMOVE_ROW_OPERATION_TYPE = Lists.newArrayList("openpage");

    @Override
    public Object pagePreview(HttpServletRequest request, String key) {

        log.info("=== Preview begin: {}", key);
        long start = System.currentTimeMillis();
        // The order matters: dispatch reads the context that formPreProcessor stores. A null parse
        // result is rejected by checkPreviewParam inside the pre-processor.
        try {
            // 前置处理

            PreviewParamDTO previewParam = parsePreviewParam(key);
            // 前置处理
            formPreProcessor(request, previewParam);

            // 分发 & 处理
            Object formObject = dispatch();

            // 后置处理
            return formPostProcessor(formObject);
        } finally {
            // Runs on success and on any exception, so a pooled thread does not carry this
            // preview's context into the next request.
            ThreadLocalUtil.clearContext();
            log.info("=== Preview finish, cost: {} ms", (System.currentTimeMillis() - start));
        }
    }

    /**
     * form前置处理
     *
     * @param request
     * @param previewParam
     */
    private void formPreProcessor(HttpServletRequest request, PreviewParamDTO previewParam) {
        // Validation comes first, so resetPreviewParam can rely on a non-null task definition.
        checkPreviewParam(previewParam);
        resetPreviewParam(previewParam);
        // The preview user must exist before the ExecuteContext is built from the request, and the
        // parameter is attached before the context becomes visible through the thread-local.
        ExecuteContext executeContext = mockAndSetAuthoredUser(request);
        executeContext.setPreviewParam(previewParam);
        ThreadLocalUtil.setContext(executeContext);
    }

    /**
     * form后置处理
     *
     * @param formObject
     * @return
     */
    private Object formPostProcessor(Object formObject) {
        return resetDynamicFormParam(formObject);
    }

    /**
     * Mutates the parsed parameter in place. It does nothing when the task definition or its pages
     * are absent.
     */
    private void resetPreviewParam(PreviewParamDTO previewParam) {
        TmActivity tmActivity = previewParam.getTaskDefinition();
        if (tmActivity == null || tmActivity.getPages() == null) {
            return;
        }
        TmPage pages = tmActivity.getPages();
        // 数据页结构 顶级操作
        resetOperations(pages.getOperations());
        resetDataStates(pages);
    }

    private void resetDataStates(TmPage pages) {

        // 数据页结构 级联
        if (CollectionUtils.isEmpty(pages.getDataStates())) {
            return;
        }

        List<TmDataState> dataStates = pages.getDataStates();
        // CollUtil.getFirst returns the first element. A list whose first entry is null therefore
        // leaves the data states untouched.
        TmDataState firstDataState = CollUtil.getFirst(dataStates);

        // 如果为空 则不进行以下处理
        if (firstDataState == null) {
            return;
        }

        // Only the first data state's operations are pruned, and that state then replaces the
        // whole list. For example, three data states become a one-element list holding the first.
        resetOperations(firstDataState.getOperations());
        // 去掉多余的tag 只保留第一个元素
        pages.setDataStates(Lists.newArrayList(firstDataState));
    }

    /**
     * 重置操作按钮
     * 如果 mode 且type/operate 不为以下任意值则删除
     * add || openpage
     *
     * @param operations
     */
    private void resetOperations(List<TmOperation> operations) {
        // A null list is swapped for an empty throwaway list, so nothing is removed and nothing is
        // thrown. Null entries in a real list are always removed.
        Optional.ofNullable(operations).orElse(Lists.newArrayList())
                .removeIf(operation -> {

                    if (Objects.isNull(operation)) {
                        return true;
                    }
                    String mode = operation.getMode();
                    String operate = operation.getOperate();
                    String type = operation.getType();
                    boolean isAllMode = "all".equals(mode);
                    boolean isRowMode = "row".equals(mode);
                    // For example, mode "all" with type "submit" and operate "save" is removed.
                    // Mode "all" with type "add" is kept, and so is mode "all" with operate
                    // "add-row".
                    boolean isAllModeRemove = isAllMode && !RESERVE_OPERATION_TYPE.contains(type) && !RESERVE_OPERATION_OPERATE.contains(operate);
                    // For example, mode "row" with type "openpage" is removed, while mode "row"
                    // with type "edit" is kept. An operation whose mode is neither "all" nor "row"
                    // is always kept.
                    boolean isRowModeRemove = isRowMode && REMOVE_ROW_OPERATION_TYPE.contains(type);
                    return isAllModeRemove || isRowModeRemove;
                });
    }


    /**
     * 处理动态表单参数
     *
     * @param formObject
     */
    private Object resetDynamicFormParam(Object formObject) {
        // Only DynamicLayout and DynamicForm results are rewritten. Only the form also loses its
        // top-level actions.
        List<AbstractComponent> layoutList;
        if (formObject instanceof DynamicLayout) {
            DynamicLayout dynamicLayout = (DynamicLayout) formObject;
            layoutList = dynamicLayout.getLayout();
        } else if (formObject instanceof DynamicForm) {
            DynamicForm dynamicForm = (DynamicForm) formObject;
            // 按钮全部清空
            layoutList = dynamicForm.getLayout();
            dynamicForm.setActions(Lists.newArrayList());
        } else {
            // Any other response type is passed through to the caller unchanged.
            return formObject;
        }
        resetLayoutParam(layoutList);
        return formObject;
    }

    /**
     * 重写表结构
     *
     * @param layoutList
     */
    private void resetLayoutParam(List<AbstractComponent> layoutList) {
        if (CollectionUtils.isEmpty(layoutList)) {
            return;
        }
        // Walks the layout tree depth-first. Container components recurse into each
        // sub-component's group, and grids are rewritten in place. Every other component type is
        // left untouched.
        for (AbstractComponent layout : layoutList) {
            if (layout instanceof LayoutContainComponent) {
                LayoutContainComponent layoutContainComponent = (LayoutContainComponent) layout;
                List<GeneralContainComponent> subComponents = layoutContainComponent.getSubComponents();
                for (GeneralContainComponent subComponent : subComponents) {
                    resetLayoutParam(subComponent.getGroup());
                }
            } else if (layout instanceof GridComponent) {
                GridComponent gridComponent = (GridComponent) layout;
                // Column widths are not saved and user customisation is turned off, so the preview
                // never changes stored grid settings.
                gridComponent.setSaveColumnsWidth(Boolean.FALSE);
                gridComponent.setDisabledUserDefined(Boolean.TRUE);
                gridComponent.setSetting(GridComponentUtil.buildHideDefaultToolbar());
                // 过滤模式覆盖为 value
                gridComponent.setFilterMode("value");
                // 清空原表格范围内批量操作按钮
                if (layout instanceof BasicDataTableComponent) {
                    BasicDataTableComponent basicDataTableComponent = (BasicDataTableComponent) layout;
                    basicDataTableComponent.setActions(Lists.newArrayList());
                }
                // 附件 禁用编辑/删除/上传/...
                attachmentComponentHandle(gridComponent);
            }
        }
    }

    /**
     * Null column definitions or null column lists are treated as empty. Only columns typed
     * "FILE_UPLOAD" are changed.
     */
    private void attachmentComponentHandle(GridComponent gridComponent) {
        List<GridColumnDef> columnDefs = gridComponent.getColumnDefs();
        Optional.ofNullable(columnDefs).orElse(Lists.newArrayList())
                .forEach(
                        columnDef -> Optional.ofNullable(columnDef.getColumns())
                                .orElse(Lists.newArrayList())
                                .forEach(column -> {
                                    // The column is first marked disabled and non-editable. If it
                                    // is also a FormAttachmentComponent, its attribute map is then
                                    // locked down further.
                                    if ("FILE_UPLOAD".equals(column.getType())) {
                                        column.setDisabled(true);
                                        column.setEditable(false);
                                        // 需要获取附件组件进行设置
                                        resetAttachmentComponentParam(column);
                                    }
                                })
                );
    }

    /**
     * Columns that are not FormAttachmentComponent instances are skipped. For attachments, the
     * existing attribute map is modified directly rather than replaced.
     */
    private void resetAttachmentComponentParam(AbstractComponent column) {
        if (column instanceof FormAttachmentComponent) {
            FormAttachmentComponent attachmentComponent = (FormAttachmentComponent) column;
            Map<String, Object> attribute = attachmentComponent.getAttribute();
            // 禁当前组件编辑
            attribute.put("editable", false);
            // 禁用读取
            attribute.put("readEnable", false);
            // 禁用删除
            attribute.put("deleteEnable", false);
            // 禁用上传
            attribute.put("uploadEnable", false);
            // 禁用AAM
            attribute.put("disableAam", Boolean.TRUE);
            // The type attribute is overwritten with "OUTER" as well.
            attribute.put("type", "OUTER");
        }
    }

    /**
     * Fills an AuthoredUser with fixed preview tenant and user values. It stores that user in both
     * the auth context holder and the "digi-middleware-auth-user-data" request attribute before
     * calling ExecuteContext.createByHttpRequest.
     */
    private ExecuteContext mockAndSetAuthoredUser(HttpServletRequest request) {
        AuthoredUser authoredUser = new AuthoredUser();
        authoredUser.setTenantId("previewTenantId");
        authoredUser.setTenantName("previewTenantName");
        authoredUser.setUserId("previewUserId");
        authoredUser.setUserName("previewUserName");
        // The dispatcher's default branch later reads this user back from AppAuthContextHolder.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        request.setAttribute("digi-middleware-auth-user-data", authoredUser);
        return ExecuteContext.createByHttpRequest(request);
    }

    /**
     * Returns null when the key is found in neither source or its content is not JSON. A null
     * result makes checkPreviewParam throw PREVIEW_DATA_EMPTY.
     */
    private PreviewParamDTO parsePreviewParam(String key) {
        List<String> demoFileNameList = Lists.newArrayList("previewParamDTO", "previewParamDTO_basicData",
                "previewParamDTO_doubleBrowsePage", "previewParamDTO_doubleEditPage", "previewParamDTO_reportCondition");
        String jsonStr;
        // A key is read from the mock folder if it is one of the five listed names. It is also
        // read from there if it contains "previewParam" and passes isMockFileName. For example,
        // "previewParam_x" resolves to "mock/previewParam_x.json", while "a/previewParam" falls
        // through to the Redis lookup.
        if (demoFileNameList.contains(key) || (key.contains("previewParam") && isMockFileName(key))) {
            String filePath = StrUtil.format("mock/{}.json", key);
            jsonStr = ResourceUtil.readUtf8Str(filePath);
            net.sf.json.JSONObject jsonObject = JsonUtils.jsonToObject(jsonStr, net.sf.json.JSONObject.class);
            // Mock files may wrap the parameter in a "data" property. When that property is
            // present, its string value replaces the file content.
            if (jsonObject.containsKey("data")) {
                jsonStr = jsonObject.getString("data");
            }
        } else if (BooleanUtils.isTrue(redisTemplate.hasKey(key))) {
            jsonStr = redisTemplate.opsForValue().get(key);
        } else {
            log.warn("=== Preview key not exist: {}", key);
            return null;
        }
        log.debug("\n=== Preview param:\nkey: {},\nvalue: {}", key, jsonStr);
        if (JSONUtil.isTypeJSON(jsonStr)) {
            return JsonUtils.jsonToObject(jsonStr, PreviewParamDTO.class);
        }
        return null;
    }

    /**
     * Rejects keys that contain "/", "\" or "..", so an accepted key can only name a file directly
     * inside the mock folder.
     */
    private boolean isMockFileName(String key) {
        return !key.contains("/") && !key.contains("\\") && !key.contains("..");
    }

    /**
     * Checks run in a fixed order: parameter, task definition, activity id, metadata. The first
     * missing item raises its own error code, with the message resolved in the default locale.
     */
    private void checkPreviewParam(PreviewParamDTO previewParamDTO) {
        if (previewParamDTO == null) {
            String errorMessage = exceptionMessageUtils.getMessageWithDefaultLocale(ErrorCodeEnum.PREVIEW_DATA_EMPTY.getErrCode());
            throw BusinessException.create(ErrorCodeEnum.PREVIEW_DATA_EMPTY.getErrCode(), errorMessage);
        }
        TmActivity taskDefinition = previewParamDTO.getTaskDefinition();
        if (taskDefinition == null) {
            String errorMessage = exceptionMessageUtils.getMessageWithDefaultLocale(ErrorCodeEnum.PREVIEW_DATA_TASK_DEF_EMPTY.getErrCode());
            throw BusinessException.create(ErrorCodeEnum.PREVIEW_DATA_TASK_DEF_EMPTY.getErrCode(), errorMessage);
        }
        String activityId = taskDefinition.getActivityId();
        if (StringUtils.isEmpty(activityId)) {
            String errorMessage = exceptionMessageUtils.getMessageWithDefaultLocale(ErrorCodeEnum.PREVIEW_DATA_TASK_ID_EMPTY.getErrCode());
            throw BusinessException.create(ErrorCodeEnum.PREVIEW_DATA_TASK_ID_EMPTY.getErrCode(), errorMessage);
        }
        MetadataDataDTO metadata = previewParamDTO.getMetadata();
        if (metadata == null) {
            String errorMessage = exceptionMessageUtils.getMessageWithDefaultLocale(ErrorCodeEnum.PREVIEW_DATA_METADATA_EMPTY.getErrCode());
            throw BusinessException.create(ErrorCodeEnum.PREVIEW_DATA_METADATA_EMPTY.getErrCode(), errorMessage);
        }
    }

    /**
     * Requires formPreProcessor to have stored an ExecuteContext in the thread-local first. The
     * controller's ResponseEntity body must be a BaseResultDTO, and its response payload is
     * returned.
     */
    private Object dispatch() {
        ExecuteContext executeContext = (ExecuteContext) ThreadLocalUtil.getContext();
        PreviewParamDTO previewParam = executeContext.getPreviewParam();
        String pageCode = previewParam.getPageCode();
        // A null page code becomes "" so the switch cannot throw, which routes it to the default
        // task-page branch.
        pageCode = pageCode == null ? "" : pageCode;
        TmActivity tmActivity = UiBotUtils.getPreviewParam().getTaskDefinition();
        String previewActivityId = tmActivity.getActivityId();
        String category = tmActivity.getCategory();
        log.info("=== Preview dispatch, pattern: {}, category: {}, pageCode: {}", tmActivity.getPattern(), category, pageCode);
        ResponseEntity<?> responseEntity;
        // 树状结构
        if (category != null && category.contains("TREEDATA")) {
            responseEntity = baseDataPageController.createTreeDataDocBrowsePageTemplate(httpServletRequest, previewActivityId);
        } else {
            switch (pageCode) {
                case "browse-page":
                    responseEntity = baseDataPageController.createDoubleDocBrowsePageTemplate(httpServletRequest, previewActivityId);
                    break;
                case "edit-page":
                    DoubleDocumentPageDefineDTO doubleDocumentPageDefineDTO = buildDoubleDocumentPageDefineDTO();
                    responseEntity = baseDataPageController.createDoubleDocDetailPageTemplate(httpServletRequest, doubleDocumentPageDefineDTO);
                    break;
                case "basic-data":
                    responseEntity = baseDataPageController.basicDataTaskShow(httpServletRequest, previewActivityId);
                    break;
                case "condition-detail":
                    responseEntity = conditionPageController.conditionPageShow(httpServletRequest, previewActivityId);
                    break;
                case "task-detail":
                case "project-detail":
                // Unknown codes, including the empty one, share the task-detail path. That path
                // uses fixed preview task and backlog ids and the user set in
                // mockAndSetAuthoredUser.
                default:
                    responseEntity = taskPageController.templateActivityShow(
                            httpServletRequest,
                            "previewTaskId",
                            previewActivityId,
                            "previewBacklogId",
                            false,
                            false,
                            AppAuthContextHolder.getContext().getAuthoredUser());
                    break;
            }
        }
        return ((BaseResultDTO) responseEntity.getBody()).getResponse();
    }

    /**
     * Builds the edit-page definition without the preview data: default show is off, the
     * ExecuteContext is empty, the parameter map is empty and the submit type is non-batch.
     */
    private DoubleDocumentPageDefineDTO buildDoubleDocumentPageDefineDTO() {
        return DoubleDocumentPageDefineDTO.builder()
                .defaultShow(false)
                .executeContext(ExecuteContext.builder().build())
                .parameter(Maps.newHashMap())
                .submitType(SubmitType.builder().isBatch(false).build()).build();
    }
}
