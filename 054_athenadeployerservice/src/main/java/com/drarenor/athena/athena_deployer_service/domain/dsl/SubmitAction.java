/*
 * Describes one submit action in the DSL as a Lombok data object with a builder, extending Action
 * and carrying its settings plus nested attached and combined submit actions. Two JSON-ignored
 * predicates classify it by its inherited category: isTaskEngin also searches attached actions
 * recursively, while isDispatchAction looks only at this action.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.util.CollectionUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SubmitAction extends Action {

    private String id;

    private List<Object> backFills;

    private String url;

    private boolean defaultAction;

    private Map<String, Object> extendParas;

    private SubmitType submitType;

    private String actionScript;

    private Object returnText;

    private DataSourceDTO checkCompleteAction;

    private Boolean executeAfterCheckCompleted;

    private List<Map<String, String>> addShowFileds;

    private List<String> startApproveActivity;

    private List<SubmitAction> attachActions;

    /**
     * 提交后处理服务
     */

    private List<SubmitProcessor> submitProcessors;

    private Integer order;

    private List<String> submitSchemas;

    private String targetDataState;

    private ConfirmDTO confirm;

    private List<SubmitAction> combineActions;

    private Boolean ignoreRule;

    /**
     * 是否是任务引擎的action
     */
    @JsonIgnore
    public boolean isTaskEngin() {
        //检查 action 是否包含 attachActions ,存在就去递归检查，attachAction 是否包含 任务引擎action
        if (!CollectionUtils.isEmpty(this.getAttachActions())) {
            // Depth-first search: the first attached action, at any depth, that qualifies makes
            // this one qualify, even when its own category does not.
            for (SubmitAction attachAction : this.attachActions) {
                if (attachAction.isTaskEngin()) {
                    return true;
                }
            }
        }
        // Objects.equals tolerates a null category, which gives false; "WF" or "TaskEngine" gives
        // true.
        return Objects.equals("WF", this.getCategory()) || Objects.equals("TaskEngine", this.getCategory());
    }

    /**
     * 是否是模型派发类型的action:
     * 以下两种可以直接判断为模型派发：
     * 1、类型为TaskEngine，且服务名称在特定列表中
     * 2、类型为工作流
     *
     * attachAction不需要判断
     */
    @JsonIgnore
    public boolean isDispatchAction() {
        // The category test runs first, so the service id is read only for TaskEngine actions,
        // which therefore need a non-null service id.
        if ("TaskEngine".equals(this.getCategory()) && UiBotConstants.ACTION_LIST.contains(this.getServiceId().getName())) {
            return true;
        }
        if ("WF".equals(this.getCategory())) {
            return true;
        }
        return false;
    }
}
