/*
 * Models a submit action as a Lombok data class extending Action, with a builder, constructors,
 * accessors and an equality check. Fields marked JsonIgnore stay out of Jackson serialization and
 * deserialization. isDispatchAction classifies the action from its inherited category and service
 * id.
 */
package com.drarenor.athena.atdm.datasource.domain;

import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * With callSuper = false, equals and hashCode compare only fields declared here, so actions
 * differing only in inherited fields compare equal.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = false)
public class SubmitAction extends Action {
    private String id;
    private List<Object> backFills;
    private String url;
    private boolean defaultAction;
    private SubmitExecuteContext executeContext;
    private Map<String ,Object> extendParas;
    private Map<String ,Object> batch;
    private String targetDataState;
    private String actionScript;
    private Object returnText;
    private DataSourceDTO checkCompleteAction;
    private Boolean executeAfterCheckCompleted;
    //文件任务显示文件字段
    private List<Map<String, String>> addShowFileds;
    /**
     * KPI评估 -同意派工
     */
    private List<String> startApproveActivity;
    /**
     * Nested SubmitActions here and in actionList let one action carry a tree of further actions.
     */
    private List<SubmitAction> attachActions;
    private List<SubmitProcessor> submitProcessors;
    private Integer order;
    private List<String> submitSchemas;
    @JsonIgnore
    private SubmitAction mergeDataAction;
    @JsonIgnore
    private boolean executeAction;
    @JsonIgnore
    private boolean executeEventPost;
    /**
     * Builder.Default keeps this list for builder-made instances instead of leaving it null.
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    @JsonIgnore
    @Builder.Default
    private List<String> ACTION_LIST = Arrays.asList("dispatch","reexecute","agree","disagree","reassign","reapprove", "add-task", "terminate-task");

    //see SUBMIT_TYPE
    private SubmitType submitType;
    private ExecuteResult executeResult;
    private Boolean executed;
    //see SupportRetryParam
    private Boolean supportRetry;

    private List<SubmitAction> actionList;

    private BusinessConfig businessConfig;

    // Accepts the arguments but sets none of the fields
    public <T, V, K> SubmitAction(String id, List<T> value, String url, boolean b, Object o, HashMap<K, V> kvHashMap,
            HashMap<K, V> kvHashMap1, String targetDataState, String actionScript, String returnText,
            DataSourceDTO dataSourceDTO, boolean b1, List<T> asList, List<T> value1, List<T> asList1, List<T> asList2,
            int i, List<T> value2, Object o1, List<T> value3, SubmitType submitType, Object o2, Object o3, Object o4) {
    }

    /**
     * Example: id "a1", action id "x", returnText "ok" give "a1 ----- x ----  ok"; a null value
     * prints as "null".
     */
    @Override
    public String toString() {
        return String.format("%s ----- %s ----  %s", id, getActionId(), returnText);
    }

    /**
     * Category "WF" or "workflow" is always true; "TaskEngine" is true only for listed names, so
     * "agree" is true and "approve" false. Matching is case-sensitive, and the && means
     * getServiceId is read only for "TaskEngine".
     */
    @JsonIgnore
    public boolean isDispatchAction(){
        if( "TaskEngine".equals(getCategory()) && ACTION_LIST.contains(getServiceId().getName()) )  {
            return true;
        }else if( "WF".equals(getCategory() )) {
            return true;
        }else if( "workflow".equals(getCategory() )){
            return true;
        }else {
            return false;
        }
    }
}
