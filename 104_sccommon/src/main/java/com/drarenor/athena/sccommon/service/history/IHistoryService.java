/*
 * Declares the history logging operations for workflow runs, their nodes and their activities,
 * together with string constants for event names. Every method takes the caller's scLog map first
 * and returns a String, except the provider-based log overload, which returns boolean. Activity
 * events come in plain, Pre, Main and Post variants, and each variant has started, completed,
 * failed and timed-out forms. The Main variant also has pending and signaled forms, plus overloads
 * that carry request or response headers and bodies.
 */
package com.drarenor.athena.sccommon.service.history;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * 歷程Log服務
 *
 */
public interface IHistoryService {
    /**
     * The value matches the name of the scLog field on EspActivityRequest and of the map parameter
     * that the logging methods take first.
     */
    String LOG_PARAM_NAME = "scLog";
    /**
     * The addLoopInfo and removeLoopInfo methods below work with this loop-information name; they
     * take a loopId, and addLoopInfo also takes an int count.
     */
    String LOOP_INFO_PARAM_NAME = "scLoopInfo";
    String WORKFLOW_EXECUTION_STARTED = "WorkflowExecutionStarted";
    String WORKFLOW_EXECUTION_COMPLETED = "WorkflowExecutionCompleted";
    String WORKFLOW_EXECUTION_FAILED = "WorkflowExecutionFailed";
    /**
     * The value is spelled TimedOut, which matches ACTIVITY_TIMED_OUT rather than this constant's
     * own name, so compare against the value and not the constant name.
     */
    String WORKFLOW_EXECUTION_TIME_OUT = "WorkflowExecutionTimedOut";
    String WORKFLOW_EXECUTION_LINK = "WorkflowExecutionLink";
    String WORKFLOW_EXECUTION_DECISION = "WorkflowExecutionDecision";
    String WORKFLOW_EXECUTION_FORK_STARTED = "WorkflowExecutionForkStarted";
    String WORKFLOW_EXECUTION_FORK_COMPLETED = "WorkflowExecutionForkCompleted";
    String WORKFLOW_EXECUTION_TIMER_STARTED = "WorkflowExecutionTimerStarted";
    String WORKFLOW_EXECUTION_TIMER_COMPLETED = "WorkflowExecutionTimerCompleted";
    String WORKFLOW_EXECUTION_BATCH_STARTED = "WorkflowExecutionBatchStarted";
    String WORKFLOW_EXECUTION_BATCH_COMPLETED = "WorkflowExecutionBatchCompleted";

    /**
     * Activity-level event names, which have no WorkflowExecution prefix.
     */
    String ACTIVITY_STARTED = "ActivityStarted";
    String ACTIVITY_COMPLETED = "ActivityCompleted";
    String ACTIVITY_TIMED_OUT = "ActivityTimedOut";
    String ACTIVITY_FAILED = "ActivityFailed";
    String ACTIVITY_PENDING = "ActivityPending";
    String ACTIVITY_SIGNALED = "ActivitySignaled";

    /* Workflow Execution Log */
    String addLoopInfo(Map<String, Object> scLog, String loopId, int count);
    /**
     * Takes no count, unlike addLoopInfo, so the loop is identified by loopId alone.
     */
    String removeLoopInfo(Map<String, Object> scLog, String loopId);
    String logWorkflowExecutionLink(Map<String, Object> scLog, String wid, String rid, String linkedRid);
    String logWorkflowExecutionDecision(Map<String, Object> scLog, String wid, String rid, String decisionId, String decision);
    /**
     * The fork and timer methods take only wid and no rid, unlike the link, decision and
     * batch-started methods.
     */
    String logWorkflowExecutionForkStarted(Map<String, Object> scLog, String wid);
    String logWorkflowExecutionForkCompleted(Map<String, Object> scLog, String wid);
    String logWorkflowExecutionTimerStarted(Map<String, Object> scLog, String wid, int timeout);
    String logWorkflowExecutionTimerCompleted(Map<String, Object> scLog, String wid, int timeout);
    String logWorkflowExecutionBatchStarted(Map<String, Object> scLog, String wid, String rid, String decisionId, List items);
    /**
     * Batch completion takes the result list and only wid, while batch start also takes rid,
     * decisionId and the item list.
     */
    String logWorkflowExecutionBatchCompleted(Map<String, Object> scLog, String wid, List result);

    /* Activity Log */
    String logActivityStarted(Map<String, Object> scLog, String activityId);
    String logActivityCompleted(Map<String, Object> scLog, String activityId);

    /**
     * These overloads add wid and rid to the two-argument forms above. The timed-out form omits
     * wid and takes an int timeout instead.
     */
    String logActivityStarted(Map<String, Object> scLog, String wid, String rid, String activityId);
    String logActivityCompleted(Map<String, Object> scLog, String wid, String rid, String activityId);
    String logActivityTimedOut(Map<String, Object> scLog, String rid, String activityId, int timeout);
    String logActivityFailed(Map<String, Object> scLog, String wid, String rid, String activityId, String exception);

    String logActivityPreStarted(Map<String, Object> scLog, String wid, String rid, String activityId);
    String logActivityPreCompleted(Map<String, Object> scLog, String wid, String rid, String activityId);
    String logActivityPreFailed(Map<String, Object> scLog, String wid, String rid, String activityId, String exception);
    String logActivityPreTimedOut(Map<String, Object> scLog, String rid, String activityId, int timeout);

    String logActivityPostStarted(Map<String, Object> scLog, String wid, String rid, String activityId);
    String logActivityPostCompleted(Map<String, Object> scLog, String wid, String rid, String activityId);
    String logActivityPostFailed(Map<String, Object> scLog, String wid, String rid, String activityId, String exception);
    String logActivityPostTimedOut(Map<String, Object> scLog, String rid, String activityId, int timeout);

    /**
     * The first two overloads take an esb string, String-valued headers and a body, and the second
     * one also takes a url. The third overload takes only an Object-valued header map.
     */
    String logActivityMainStarted(Map<String, Object> scLog, String wid, String rid, String activityId, String esb, Map<String, String> header, String body);
    String logActivityMainStarted(Map<String, Object> scLog, String wid, String rid, String activityId, String esb, String url, Map<String, String> header, String body);
    String logActivityMainStarted(Map<String, Object> scLog, String wid, String rid, String activityId, Map<String, Object> header);

    /**
     * These two main-completed overloads differ in the header value type and in whether wid is
     * given. The overload further down takes a single output map instead of a header and a body.
     */
    String logActivityMainCompleted(Map<String, Object> scLog, String rid, String activityId, Map<String, String> header, String body);
    String logActivityMainCompleted(Map<String, Object> scLog, String wid, String rid, String activityId, Map<String, Object> header, String body);
    String logActivityMainPending(Map<String, Object> scLog, String wid, String rid, String activityId, Map<String, Object> header, String body);
    String logActivityMainSignaled(Map<String, Object> scLog, String wid, String rid, String activityId, Map<String, String> header, String body);

    /**
     * The failed and timed-out main events, like this completed form, take rid but no wid.
     */
    String logActivityMainCompleted(Map<String, Object> scLog, String rid, String activityId, Map<String, Object> output);
    String logActivityMainFailed(Map<String, Object> scLog, String rid, String activityId, Map<String, Object> header);
    String logActivityMainTimedOut(Map<String, Object> scLog, String rid, String activityId, int timeout);

    /* Workflow Log */
    String log(Map<String, Object> scLog, String wid, String rid, String nodeId, Map<String, Object> summary, Map<String, Object> detail);
    /**
     * The map-based log overloads differ only in whether they take a type and a timestamp. The
     * form with a String type and the form with a LocalDateTime timestamp both have seven
     * parameters, so a literal null in the fifth position needs a cast to pick one of them.
     */
    String log(Map<String, Object> scLog, String wid, String rid, String nodeId, String type, Map<String, Object> summary, Map<String, Object> detail);
    String log(Map<String, Object> scLog, String wid, String rid, String nodeId, LocalDateTime timestamp, Map<String, Object> summary, Map<String, Object> detail);
    String log(Map<String, Object> scLog, String wid, String rid, String nodeId, String type, LocalDateTime timestamp, Map<String, Object> summary, Map<String, Object> detail);
    /**
     * Reads the same values from two providers instead of taking them as separate arguments. The
     * providers' getters cover the WorkflowNodeBaseModel constructor fields plus summary and
     * detail, and this is the only overload that returns boolean.
     */
    boolean log(IWorkflowInfoProvider workflowInfo, IWorkflowNodeInfoProvider workflowNodeInfo);
}
