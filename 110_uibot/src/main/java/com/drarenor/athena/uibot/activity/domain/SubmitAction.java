/*
 * Models one submit button or action. Lombok generates its accessors, builder and constructors,
 * while the @JsonIgnore methods keep derived flags out of serialized output. isTaskEngin walks
 * nested attachActions recursively, isDispatchAction checks only this action's category and
 * service name, and executeExtendParas normalizes extendParas against the page context before
 * storing them.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.constant.UiBotConstants;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.CollectionUtils;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SubmitAction extends Action {
    // 按钮唯一id
    private String id;

    // 返回前端的值
    private List<Object> backFills;

    private String url;

    // 是否为默认的 action
    private boolean defaultAction;

    private SubmitExecuteContext executeContext;

    /**
     * 扩展参数
     */
    private Map<String, Object> extendParas;

    // 提交类型
    private SubmitType submitType;

    // 执行完毕自定义js脚本
    private String actionScript;

    // 比backFills更复杂，用作流程行为中显示提示文字。
    private Object returnText;
    //部分情况,UI 需要完成状态下执行该action
    private DataSourceDTO checkCompleteAction;

    //是否在检查完成后执行
    private Boolean executeAfterCheckCompleted;

    private List<Map<String, String>> addShowFileds;
    //实现附加审批:流程执行完毕第一步走发起审批
    private List<String> startApproveActivity;
    //附加审批action
    private List<SubmitAction> attachActions;
    // 通用的提交额外处理器
    private List<SubmitProcessor> submitProcessors;
    //排序号
    private Integer order;
    // do,rollback
    private List<String> submitSchemas;

    private String targetDataState;

    private ConfirmDTO confirm;

    private List<SubmitAction> combineActions;

    private Boolean ignoreRule;

    private AttachApprovalConfigDTO attachmentConfig;

    /**
     * 按钮显示条件 默认显示
     */
    private Condition condition;

    /**
     * 按钮隐藏条件
     */
    private Condition hidden;

    //判断该action或其附加action是否需要走流程引擎
    @JsonIgnore
    public boolean isTaskEngin() {
        // Any attach action at any depth that reports true makes the whole action true, before
        // this action's own category is checked.
        if (CollectionUtils.isNotEmpty(this.getAttachActions())) {
            for (SubmitAction attachAction : attachActions) {
                if (attachAction.isTaskEngin()) {
                    return true;
                }
            }
        }
        // Objects.equals treats a null category as no match, so an action without a category and
        // with no qualifying attach actions yields false.
        return Objects.equals("WF", this.getCategory()) || Objects.equals("TaskEngine", this.getCategory());
    }

    @JsonIgnore
    public boolean isDispatchAction() {
        // A "TaskEngine" action counts only when its service name is in ACTION_LIST, whereas "WF"
        // always counts; attach actions are not consulted here.
        if ("TaskEngine".equals(this.getCategory()) &&
                UiBotConstants.ACTION_LIST.contains(this.getServiceId().getName())) {
            return true;
        }
        if ("WF".equals(this.getCategory())) {
            return true;
        }
        return false;
    }

    @JsonIgnore
    public void executeExtendParas(final Map<String, Object> extendParas, final ExecuteContext executeContext) {
        Map<String, Object> extend = extendParas;
        // A null map is replaced by an empty one so the stored extendParas is never null; a
        // non-null caller map is edited in place.
        if (null == extend) {
            extend = Maps.newHashMap();
        }
        //是否是编辑页面
        boolean isEditPage = Objects.equals("DATA_ENTRY", executeContext.getPattern()) && Objects.equals("edit-page",
                executeContext.getPageCode());

        //非编辑页面, 都不会存在该属性
        if (!isEditPage && extend.containsKey("ignoreDataChange")) {
            extend.remove("ignoreDataChange");
        }
        // The parameter shadows the field, so the field is overwritten with the normalized map.
        this.setExtendParas(extend);
    }
}
