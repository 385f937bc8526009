/*
 * Builds and refreshes the attachment setup of a task activity for the UI pages that allow
 * attachments. addDefaultAttachmentDataSourceProcess walks every data source of the activity and
 * either refreshes the parameters of an existing "attachmentDataService" processor or appends a
 * new one. appendEffectAfterSubmitAction hooks an "upload-or-save-attachment" action onto the
 * submit actions that the configs name. Both paths filter the setting through
 * getAvailableAttachmentConfigInfo, which keeps only enabled configs and fills blank targetSchema
 * values. Processors get JSON deep copies whose DMC passwords are Base64 encoded once and flagged,
 * so the encoding does not touch the source configs.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.appcore.util.Base64Converter;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.AttachmentConfig;
import com.drarenor.athena.uibot.activity.domain.AttachmentConfigInfo;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataProcess;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 附件配置相关的工具类
 */
public final class AttachmentUtil {
    /**
     * 页面代号是否支持使用附件
     * @param pageCode 页面代号
     * @return true：支持，false：不支持
     */
    public static boolean isPageCodeEnableAttachment(String pageCode) {
        // Only these three page codes pass; any other value, including null, returns false, which
        // makes the executeContext overload of getAvailableAttachmentConfigInfo return null.
        return "task-detail".equals(pageCode)
                || "project-detail".equals(pageCode)
                || "basic-data".equals(pageCode);
    }
    /**
     * 在tmActivity 添加默认 “附件管理” 数据源处理器
     */
    public static void addDefaultAttachmentDataSourceProcess(ExecuteContext executeContext, TmActivity tmActivity){
        // 此活动都未启用【活动附件】
        if(tmActivity.getAttachment() == null){
            // Without an activity-level attachment setting, no data source gets a processor added
            // or refreshed.
            return;
        }

        // Each data source is checked against both the activity's processor list and its own list.
        // When both hold an attachment processor, its parameters are refreshed. When neither does,
        // a new one is added. When only one does, the data source is left as it is.
        for (Map.Entry<String, TmQueryAction> stringTmQueryActionEntry : tmActivity.getDataSources().entrySet()) {
            TmQueryAction tmQueryAction = stringTmQueryActionEntry.getValue();
            List<TmDataProcess> allProcessors = tmQueryAction.getDataProcessors();
            // A null list is replaced by an empty one stored on the query action, so
            // addAttachmentDataSourceProcess can append to it and the query action sees the
            // result.
            if(allProcessors == null){
                allProcessors = new ArrayList<>();
                tmQueryAction.setDataProcessors(allProcessors);
            }

            // 查询活动处理器中是否已存在 “附件自定义配置” 数据源处理器
            Optional<TmDataProcess> processInTmActivityOpt = getAlreadyExistAttachmentProcessorConfig(tmActivity.getDataProcessors());
            // 查询查询动作数据源处理器中是否已存在 “附件自定义配置” 数据源处理器
            Optional<TmDataProcess> processInTmQueryActionOpt = getAlreadyExistAttachmentProcessorConfig(tmQueryAction.getDataProcessors());

            // 数据源处理器已定义附件
            if(processInTmActivityOpt.isPresent() && processInTmQueryActionOpt.isPresent()){
                // 获取 附件 数据源处理 配置参数信息
                AttachmentConfigInfo attachmentConfigInfo = (AttachmentConfigInfo) processInTmQueryActionOpt.get().getParas();
                // 根据tmActivity最新配置参数刷新 留空值
                if (null == attachmentConfigInfo) {
                    // The stored parameters are used first, and the activity's setting only when
                    // they are null. This refresh path checks no page code, unlike
                    // addAttachmentDataSourceProcess.
                    attachmentConfigInfo = tmActivity.getAttachment();
                }
                // 获取有效的附件配置信息
                AttachmentConfigInfo availableAttachmentConfigInfo = getAvailableAttachmentConfigInfo(attachmentConfigInfo);

                // When the setting is missing or disabled, the processor is given an empty
                // AttachmentConfigInfo, which replaces what it held before. Its null config list
                // makes the encoding step do nothing.
                AttachmentConfigInfo attachConfigInfoCopy = new AttachmentConfigInfo();
                if (null != availableAttachmentConfigInfo) {
                    // 深度复制
                    attachConfigInfoCopy = JsonUtils.jsonToObject(JsonUtils.objectToString(availableAttachmentConfigInfo), AttachmentConfigInfo.class);
                }

                // 要对其中的dmc信息加密进行单独的一个操作
                encodeDmcAccountPwd(attachConfigInfoCopy.getConfigs());

                // 设置给 “附件数据源处理器”
                processInTmQueryActionOpt.get().setParas(attachConfigInfoCopy);
            }else if (!processInTmActivityOpt.isPresent() && !processInTmQueryActionOpt.isPresent()){
                // 添加附件处理器
                addAttachmentDataSourceProcess(executeContext, tmActivity, allProcessors);
            }
        }
    }

    /**
     * 密码如果没有被加密，会调用BASE64进行加密，并添加加密标识
     * @param attachmentConfigList 附件配置列表
     */
    private static void encodeDmcAccountPwd(List<AttachmentConfig> attachmentConfigList) {
        // Null or empty lists and null entries are skipped.
        if (CollectionUtils.isNotEmpty(attachmentConfigList)) {
            for (AttachmentConfig attachmentConfig : attachmentConfigList) {
                if (null != attachmentConfig) {
                    encodeDmcAccountPwd(attachmentConfig.getDmcAccount());
                }
            }
        }
    }

    /**
     * dmc帐号密码加密
     * @param dmcAccount dmc帐号
     */
    private static void encodeDmcAccountPwd(AttachmentConfig.DmcAccount dmcAccount) {
        // The flag keeps a password from being encoded twice: parameters copied from a processor
        // handled on an earlier pass carry passwordAlreadyEncoded=true and stay as they are. Blank
        // passwords are left unencoded and unflagged.
        if (null == dmcAccount || dmcAccount.isPasswordAlreadyEncoded() || StringUtils.isBlank(dmcAccount.getPassword())) {
            return;
        }
        dmcAccount.setPassword(Base64Converter.encode(dmcAccount.getPassword()));
        dmcAccount.setPasswordAlreadyEncoded(true);
    }

    /**
     * 置入执行动作的“提交后-影响”中
     */
    public static void appendEffectAfterSubmitAction(ExecuteContext executeContext, TmActivity tmActivity) {
        // Without pages there are no submit actions to attach to.
        if (null == tmActivity.getPages()) {
            return;
        }

        List<TmAction> submitActions = null;
        // The submit actions of the first data state win. The page-level list is used only when
        // there is no data state or the first one has no submit actions.
        if (CollectionUtils.isNotEmpty(tmActivity.getPages().getDataStates())) {
            submitActions = tmActivity.getPages().getDataStates().get(0).getSubmitActions();
        }

        if (CollectionUtils.isEmpty(submitActions)) {
            submitActions = tmActivity.getPages().getSubmitActions();
        }

        AttachmentUtil.appendEffectAfterSubmitAction(executeContext, tmActivity.getAttachment(), submitActions);
    }

    /**
     * 增加上传保存/删除附件的effectAfterSubmit参数
     * @param executeContext 执行上下文
     * @param attachmentConfigInfoParam 附件配置信息参数
     * @param submitActions 提交动作列表
     */
    public static void appendEffectAfterSubmitAction(ExecuteContext executeContext, AttachmentConfigInfo attachmentConfigInfoParam, List<TmAction> submitActions) {
        if (CollectionUtils.isEmpty(submitActions)) {
            return;
        }

        // Combine actions are handled first by recursion, so nested submit actions get the same
        // upload action; each level reads the configuration and page code again.
        for (TmAction submitAction : submitActions) {
            if (CollectionUtils.isNotEmpty(submitAction.getCombineActions())) {
                AttachmentUtil.appendEffectAfterSubmitAction(executeContext, attachmentConfigInfoParam, submitAction.getCombineActions());
            }
        }
        
        // Filtered by page code as well as enable flags, so a page outside the three allowed codes
        // gets nothing attached.
        AttachmentConfigInfo attachmentConfigInfo = getAvailableAttachmentConfigInfo(executeContext, attachmentConfigInfoParam);

        // 附件配置信息为空或未启用
        if (null == attachmentConfigInfo || BooleanUtils.isFalse(attachmentConfigInfo.getEnable()) || CollectionUtils.isEmpty(attachmentConfigInfo.getConfigs())) {
            return;
        }

        // Maps a submit action id to the targetSchema of each config that applies to it, in config
        // order. For example, config A (schema "attachment0", variable "v1", ids [s1]) and config
        // B (schema "files", variable "v2", ids [s1, s2]) give s1 → [attachment0, files] and s2 →
        // [files]. submitVariableNameMap ends with s1 → v2 and s2 → v2, because a later config
        // overwrites the name.
        Map<String, List<String>> map = new HashMap<>(); 
        // After the loop this holds the variable name of the last config that has an
        // effectAfterSubmit, even a blank one. Each matched action is then given the name of the
        // config that applies to it, kept in submitVariableNameMap.
        String submitVariableName = null;
        Map<String, String> submitVariableNameMap = new HashMap<>();
        for (AttachmentConfig attachmentConfig : attachmentConfigInfo.getConfigs()) {
            AttachmentConfig.EffectAfterSubmit effectAfterSubmit = attachmentConfig.getEffectAfterSubmit();

            if (null == effectAfterSubmit) {
                continue;
            }

            submitVariableName = effectAfterSubmit.getSubmitVariableName();
            List<String> applyToSubmitActionIds = effectAfterSubmit.getApplyToSubmitActionId();

            // Configs with a blank variable name or no action ids add nothing to either map.
            if (StringUtils.isNotBlank(submitVariableName) && CollectionUtils.isNotEmpty(applyToSubmitActionIds)) {
                for(String applyToSubmitActionId : applyToSubmitActionIds) {
                    submitVariableNameMap.put(applyToSubmitActionId, submitVariableName);
                    List<String> submitActionIdList = map.computeIfAbsent(applyToSubmitActionId, key -> new ArrayList<>());
                    submitActionIdList.add(attachmentConfig.getTargetSchema());
                }
            }
        }

        // Only actions at this level are matched here; nested combine actions were handled by the
        // recursion above.
        for(TmAction submitAction : submitActions) {
            List<String> targetSchemaList = map.get(submitAction.getActionId());

            if (CollectionUtils.isEmpty(targetSchemaList)) {
                continue;
            }
            submitVariableName = submitVariableNameMap.get(submitAction.getActionId());

            // An existing attach action with id "upload-or-save-attachment" is reused, so all
            // configs for one submit action merge into a single action. Otherwise a new one is
            // created, after a null attachActions list is replaced by an empty one.
            TmAction effectAfterSubmitAction = null;
            if (null != submitAction.getAttachActions()) {
                effectAfterSubmitAction = submitAction.getAttachActions()
                        .stream().filter(attachAction -> StringUtils.equals("upload-or-save-attachment", attachAction.getActionId())).findFirst().orElse(null);
            } else {
                submitAction.setAttachActions(new ArrayList<>());
            }

            if (null == effectAfterSubmitAction) {
                effectAfterSubmitAction = createEffectAfterSubmitAction();
                submitAction.getAttachActions().add(effectAfterSubmitAction);
            }

            // A freshly created action already has extendParas holding an empty targetSchemaList,
            // so it takes the else branch and the schemas are appended to that list.
            if (null == effectAfterSubmitAction.getExtendParas()) {
                effectAfterSubmitAction.setExtendParas(new HashMap<>());
                effectAfterSubmitAction.getExtendParas().put("submitVariableName", submitVariableName);
                effectAfterSubmitAction.getExtendParas().put("targetSchemaList", targetSchemaList);
            } else {
                effectAfterSubmitAction.getExtendParas().put("submitVariableName", submitVariableName);
                // The variable name is overwritten, while schema lists accumulate: an existing
                // list gets this action's schemas added to it.
                List<String> targetSchemaListTmp = (List)effectAfterSubmitAction.getExtendParas().get("targetSchemaList");
                if (null == targetSchemaListTmp) {
                    targetSchemaListTmp = targetSchemaList; 
                    effectAfterSubmitAction.getExtendParas().put("targetSchemaList", targetSchemaListTmp);
                } else {
                    targetSchemaListTmp.addAll(targetSchemaList);
                }
            }
        }
    }
    
    /**
     * 查询活动处理器中是否已存在 “附件自定义配置” 数据源处理器
     */
    private static Optional<TmDataProcess> getAlreadyExistAttachmentProcessorConfig(List<TmDataProcess> tmDataProcesses){
        // A null or empty list reports no processor.
        if(CollectionUtils.isEmpty(tmDataProcesses)){
            return Optional.empty();
        }
        // Matched by service name alone; if several processors match, findAny may return any one
        // of them.
        Optional<TmDataProcess> attachmentProcessorOptional = tmDataProcesses.stream().filter(processor -> StringUtils.equals(processor.getServiceName(), "attachmentDataService")).findAny();
        return attachmentProcessorOptional;
    }

    /**
     * 把附件自定义配置的数据源处理器, 添加到 查询动作的数据源处理器集合内
     */
    public static void addAttachmentDataSourceProcess(ExecuteContext executeContext, TmActivity tmActivity, List<TmDataProcess> allProcessors){
        // 获取附件配置信息
        AttachmentConfigInfo attachmentConfigInfo = getAvailableAttachmentConfigInfo(executeContext, tmActivity.getAttachment());

        // 附件配置信息为空或未启用
        if(null == attachmentConfigInfo || BooleanUtils.isFalse(attachmentConfigInfo.getEnable()) || CollectionUtils.isEmpty(attachmentConfigInfo.getConfigs())){
            // Nothing is added when the page code is not allowed, the setting is disabled, or no
            // enabled config remains.
            return;
        }

        // The processor runs as a "service" processor at the "executeCompleted" point. Its service
        // name is the one getAlreadyExistAttachmentProcessorConfig matches on.
        TmDataProcess attachmentProcessor = new TmDataProcess();
        attachmentProcessor.setType("service");
        attachmentProcessor.setServiceName("attachmentDataService");
        attachmentProcessor.setActivePoint("executeCompleted");
        // 深度复制
        AttachmentConfigInfo attachConfigInfoCopy = JsonUtils.jsonToObject(JsonUtils.objectToString(attachmentConfigInfo), AttachmentConfigInfo.class);
        // 要对其中的dmc信息加密进行单独的一个操作
        encodeDmcAccountPwd(attachConfigInfoCopy.getConfigs());
        // 设置 附件配置信息 参数
        attachmentProcessor.setParas(attachConfigInfoCopy);

        // 把“附件自定义配置”数据源处理器 设置到集合中
        allProcessors.add(attachmentProcessor);
    }

    /**
     * 通过执行上下文、获取当前页面可用的附件配置
     * @param executeContext 执行上下文
     * @param attachmentConfigInfo 附件配置信息
     * @return 当前页面可用的附件配置
     */
    private static AttachmentConfigInfo getAvailableAttachmentConfigInfo(ExecuteContext executeContext, AttachmentConfigInfo attachmentConfigInfo) {
        // 当前页面是否可以上传文件？（当前页面是否是指定的页面）
        String pageCode = executeContext.getPageCode();
        // The page check runs before the enable checks, so a disallowed page yields null even for
        // an enabled setting.
        if (!isPageCodeEnableAttachment(pageCode)) {
            return null;
        }
        
        return getAvailableAttachmentConfigInfo(attachmentConfigInfo);
    }

    /**
     * 获取有效的附件配置信息
     * @param attachmentConfigInfo 附件配置信息
     * @return 有效的附件配置信息
     */
    private static AttachmentConfigInfo getAvailableAttachmentConfigInfo(AttachmentConfigInfo attachmentConfigInfo) {
        // 当前附件配置是否启用？
        if (null == attachmentConfigInfo || BooleanUtils.isFalse(attachmentConfigInfo.getEnable())) {
            // A null enable flag on the whole setting counts as enabled here, while each single
            // config needs an explicit true in the loop below.
            return null;
        }
        
        // The returned object is new, but the configs in its list are the same instances as in the
        // input, so the default targetSchema written below also lands on the caller's configs.
        AttachmentConfigInfo attachmentConfigInfoCopy = new AttachmentConfigInfo();
        attachmentConfigInfoCopy.setEnable(Boolean.TRUE);

        // 取出启用的配置
        List<AttachmentConfig> enabledAttachmentConfigs = Lists.newArrayList();
        for (AttachmentConfig attachmentConfig : attachmentConfigInfo.getConfigs()) {
            if (null != attachmentConfig && BooleanUtils.isTrue(attachmentConfig.getEnable())){
                enabledAttachmentConfigs.add(attachmentConfig);
            }
        }

        // 获取启用的配置后，如果targetSchema还是为空，则重新给其赋予下默认值
        for (int idx = 0; idx < enabledAttachmentConfigs.size(); idx++) {
            AttachmentConfig attachmentConfig = enabledAttachmentConfigs.get(idx);
            // The index counts positions in the enabled list, not the original one. For example,
            // configs [enabled blank, disabled, enabled "x", enabled blank] become [attachment0,
            // x, attachment2].
            if (StringUtils.isBlank(attachmentConfig.getTargetSchema())) {
                attachmentConfig.setTargetSchema("attachment" + idx);
            }
        }
        
        attachmentConfigInfoCopy.setConfigs(enabledAttachmentConfigs);

        return attachmentConfigInfoCopy;
    }
    
    
    /**
     * 当前页面代号是否允许编辑
     */
    public static boolean isPageCodeAllowEdit(String pageCode, TaskWithBacklogData taskWithBacklogData){
        // Unlike isPageCodeEnableAttachment, "edit-page" is allowed here and "project-detail" is
        // not.
        boolean pageCodeIsTaskDetail = StringUtils.equals("task-detail", pageCode) ||
                StringUtils.equals("basic-data", pageCode) ||
                StringUtils.equals("edit-page", pageCode);

        return pageCodeIsTaskDetail;
    }

    /**
     * 输入的参数转为附件工具类型
     * @param param 附件工具参数对象
     * @return {@link AttachmentConfigInfo} 工具对象
     */
    public static AttachmentConfigInfo toAttachment(Object param) {
        // Null input gives an empty setting rather than null.
        if (null == param) {
            return new AttachmentConfigInfo();
        }

        if (param instanceof AttachmentConfigInfo) {
            // An AttachmentConfigInfo is returned as the same instance, without copying.
            return (AttachmentConfigInfo)param;
        }

        // Any other input, such as a map from parsed JSON, is converted by a JSON round trip.
        return JsonUtils.jsonToObject(JsonUtils.objectToString(param), AttachmentConfigInfo.class);
    }

    /**
     * 创建默认的上传保存附件的effectAfterSubmit
     */
    private static TmAction createEffectAfterSubmitAction() {
        // The action id is "upload-or-save-attachment", the id appendEffectAfterSubmitAction
        // searches for, so a later pass reuses this action. The empty targetSchemaList is filled
        // in by the caller.
        TmAction action = new TmAction();
        action.setDispatch(false);
        action.setDispatch(false);
        action.setTitle("上传保存/删除附件");
        action.setType("UIBOT");
        action.setActionId("upload-or-save-attachment");
        action.setServiceName("upload-or-save-attachment");
        action.setExtendParas(new HashMap<>());
        action.getExtendParas().put("targetSchemaList", new ArrayList<>());
        return action;
    }
}
