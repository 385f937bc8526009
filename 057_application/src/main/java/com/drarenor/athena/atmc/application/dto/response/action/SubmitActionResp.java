/*
 * A serializable response describing one submitted action: its target URL, data, submit settings,
 * execution result and nested attached or child actions. The three predicates read the category
 * inherited from ActionResp and recurse through attachActions, so a result can come from any depth
 * of the tree. needCloseTask builds on isTaskEngin and adds its own category checks.
 */
package com.drarenor.athena.atmc.application.dto.response.action;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.CollectionUtils;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SubmitActionResp extends ActionResp implements Serializable {

    private String id;

    private List<Object> backFills;

    private String url;

    private boolean defaultAction;

    private SubmitExecuteContext executeContext;

    private Map<String,Object> extendParas;

    private Map<String,Object> batch;

    private SubmitType submitType;

    private String targetDataState;

    private String actionScript;

    private Object returnText;

    private Map checkCompleteAction;

    private Boolean executeAfterCheckCompleted;

    private List<Map<String,String>> addShowFileds;

    private List<String> startApproveActivity;

    /**
     * Nested actions that isTaskEngin, isContainsPTM and needCloseTask all search recursively, so
     * an attached action's attached actions also count.
     */
    private List<SubmitActionResp> attachActions;

    private List<Map> submitProcessors;

    private Integer order;

    private List<String> submitSchemas;

    /**
     * Excluded from JSON output, so this action is never serialized to clients.
     */
    @JsonIgnore
    private SubmitActionResp mergeDataAction;

    private Boolean needCompress = false;

    private Boolean enableCombinedPost = true;

    //执行结果
    private ExecuteResultResp executeResultResp;

    //是否执行
    private Boolean executed;

    //是否允许重试
    private Boolean supportRetry;

    private Boolean needBlock;

    //存储该执行块的子执行项
    private List<SubmitActionResp> actionList;

    public boolean isTaskEngin(){
        //当前action是taskEngin类型，需要把当前任务关闭
        //搜索attachActions中是否有taskEngin类型，如果是，也需要把当前任务关闭
        if(CollectionUtils.isNotEmpty(getAttachActions())){
            for(SubmitActionResp attachAction:attachActions){
                if(attachAction.isTaskEngin()){
                    return true;
                }
            }
        }

        // Matching is exact and case-sensitive; "workflow" matches but "Workflow" does not, and a
        // null category gives false.
        return Objects.equals("WF",getCategory()) || Objects.equals("TaskEngine",getCategory()) ||
                Objects.equals("workflow",getCategory());
    }

    public boolean isContainsPTM(){
        //当前action是PTM类型
        //搜索attachActions中是否有PTM类型
        if(CollectionUtils.isNotEmpty(getAttachActions())){
            for(SubmitActionResp attachAction:attachActions){
                if(attachAction.isContainsPTM()){
                    return true;
                }
            }
        }

        // True only when a nested action or this one has exactly the category "PTM".
        return Objects.equals("PTM",getCategory());
    }

    public boolean needCloseTask(){
        //以下情况需要关闭当前任务：
        //taskEngin类型、执行结果失败、手动任务项、uibot执行项，或附加执行项需要关闭

        //当前action是taskEngin类型，需要把当前任务关闭
        if(isTaskEngin()){
            return true;
        }

        // A failed API execution also ends the task, whatever the action's other settings.
        if(Objects.equals("ATMC_API_EXECUTE_ERROR", this.getCategory())){
            return true;
        }

        if(Objects.equals("MANUAL_TASK", this.getCategory())){
            return true;
        }

        // Both checks must hold: a UIBOT action with actionId "uibot_retrive" returns true, while
        // a UIBOT action with any other id falls through to the attached-action search.
        if(Objects.equals("UIBOT",this.getCategory())
                && Objects.equals("uibot_retrive",this.getActionId())) {
            return true;
        }

        //附加执行项需要关闭当前任务时，同样关闭
        if(CollectionUtils.isNotEmpty(getAttachActions())){
            for(SubmitActionResp attachAction:attachActions){
                if(attachAction.needCloseTask()){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String toString(){
        // Replaces the generated toString with a short id, actionId and returnText summary; null
        // fields print as "null".
        return String.format("%s ----- %s ----  %s",this.id,this.getActionId(),this.returnText);
    }
}
