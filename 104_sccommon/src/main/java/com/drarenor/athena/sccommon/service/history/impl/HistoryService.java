/*
 * Records workflow and activity events as history entries. Each entry is stored as a summary
 * record, plus a detail record when a detail map is given, through two persistence services. Each
 * public log method fills a summary map (and sometimes a detail map) with its event's fields. It
 * then funnels into a log overload that adds the current time and the loop context kept under
 * "scLoopInfo" in the caller's param map. That overload writes nothing while Cadence is replaying
 * workflow code, so replayed steps do not store the same event twice. addLoopInfo and
 * removeLoopInfo edit that loop context in place, so they must be called before the events it
 * should tag; every String-returning method hands back a fresh random UUID rather than an id of a
 * stored record.
 */
package com.drarenor.athena.sccommon.service.history.impl;

import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeDetailModel;
import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeSummaryModel;
import com.drarenor.athena.sccommon.service.history.IHistoryService;
import com.drarenor.athena.sccommon.service.history.IWorkflowInfoProvider;
import com.drarenor.athena.sccommon.service.history.IWorkflowNodeInfoProvider;
import com.drarenor.athena.sccommon.service.mongo.IWorkflowNodeDetailPersistenceService;
import com.drarenor.athena.sccommon.service.mongo.IWorkflowNodeSummaryPersistenceService;
import com.uber.cadence.internal.sync.WorkflowInternal;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("historyService")
public class HistoryService implements IHistoryService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryService.class);
    /**
     * Keys used inside each level of the loop-context chain: the loop's id, its current iteration
     * number, and the map for the loop nested inside it.
     */
    private static final String LOOP_ID_PARAM_NAME = "loopId";
    private static final String LOOP_NUM_PARAM_NAME = "loopNum";
    private static final String NEXT_LOOP_INFO_PARAM_NAME = "nextLoopInfo";

    /**
     * Summary records are written for every event that reaches persistence, while the detail
     * service below is used only when an entry carries a detail map.
     */
    private IWorkflowNodeSummaryPersistenceService workflowNodeSummaryPersistenceService;
    private IWorkflowNodeDetailPersistenceService workflowNodeDetailPersistenceService;

    public HistoryService(IWorkflowNodeSummaryPersistenceService workflowNodeSummaryPersistenceService,
        IWorkflowNodeDetailPersistenceService workflowNodeDetailPersistenceService)
    {
        this.workflowNodeSummaryPersistenceService = workflowNodeSummaryPersistenceService;
        this.workflowNodeDetailPersistenceService = workflowNodeDetailPersistenceService;
    }

    /**
     * Sets the iteration number of loop loopId in the context chain, creating the chain or
     * appending a new innermost level when the id is not present yet. Example: with no
     * "scLoopInfo", addLoopInfo(p, "A", 0) stores {loopId=A, loopNum=0}. A later addLoopInfo(p,
     * "B", 2) gives {loopId=A, loopNum=0, nextLoopInfo={loopId=B, loopNum=2}}, and addLoopInfo(p,
     * "A", 1) then only changes A's loopNum to 1, keeping B nested.
     */
    @Override
    public String addLoopInfo(Map<String, Object> param, String loopId, int loopNum)
    {
        if (param.containsKey("scLoopInfo"))
        {
            Map<String, Object> loopInfo = (Map) param.get("scLoopInfo");
            loopInfo = addLoopInfoInner(loopInfo, loopId, loopNum);
            param.put("scLoopInfo", loopInfo);
        }
        else
        {
            Map<String, Object> loopInfo = new HashMap<>();
            loopInfo.put(LOOP_ID_PARAM_NAME, loopId);
            loopInfo.put(LOOP_NUM_PARAM_NAME, loopNum);
            param.put("scLoopInfo", loopInfo);
        }
        // The UUID is random and has no link to the loop context just written.
        return UUID.randomUUID().toString();
    }

    /**
     * Walks the chain depth first. A level with the same loopId gets its loopNum overwritten;
     * otherwise the call descends into nextLoopInfo or, at the deepest level, attaches a new
     * level. Each level is expected to hold a String under loopId. The same map object is edited
     * and returned, so callers that reassign it keep their existing references.
     */
    private Map<String, Object> addLoopInfoInner(Map<String, Object> loopInfo, String loopId, int loopNum)
    {
        String currentLoopId = (String) loopInfo.get(LOOP_ID_PARAM_NAME);
        // A match ends the walk, and any levels nested below the matched loop are kept unchanged.
        if (currentLoopId.equals(loopId))
        {
            loopInfo.put(LOOP_NUM_PARAM_NAME, loopNum);
        }
        else
        {
            if (loopInfo.containsKey(NEXT_LOOP_INFO_PARAM_NAME))
            {
                Map<String, Object> nextLoopInfo = (Map) loopInfo.get(NEXT_LOOP_INFO_PARAM_NAME);
                nextLoopInfo = addLoopInfoInner(nextLoopInfo, loopId, loopNum);
                loopInfo.put(NEXT_LOOP_INFO_PARAM_NAME, nextLoopInfo);
            }
            else
            {
                Map<String, Object> nextLoopInfo = new HashMap<>();
                nextLoopInfo.put(LOOP_ID_PARAM_NAME, loopId);
                nextLoopInfo.put(LOOP_NUM_PARAM_NAME, loopNum);
                loopInfo.put(NEXT_LOOP_INFO_PARAM_NAME, nextLoopInfo);
            }
        }
        return loopInfo;
    }

    /**
     * Drops loop loopId and every loop nested inside it from the context; when the outermost level
     * matches, "scLoopInfo" is removed from param altogether. Example: for chain A holding B
     * holding C, removeLoopInfo(p, "B") leaves A with no nextLoopInfo, while removeLoopInfo(p,
     * "A") removes the key. Without "scLoopInfo" the param map is left as it is.
     */
    @Override
    public String removeLoopInfo(Map<String, Object> param, String loopId)
    {
        if (param.containsKey("scLoopInfo"))
        {
            Map<String, Object> loopInfo = (Map) param.get("scLoopInfo");
            loopInfo = removeLoopInfoInner(loopInfo, loopId);
            if (loopInfo == null)
            {
                param.remove("scLoopInfo");
            }
            else
            {
                param.put("scLoopInfo", loopInfo);
            }
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Returns null when this level is the one to drop, which tells the caller to unlink it.
     * Otherwise it recurses into nextLoopInfo and either unlinks or reattaches the result. Callers
     * are expected to pass a loopId that occurs somewhere along the chain.
     */
    private Map<String, Object> removeLoopInfoInner(Map<String, Object> loopInfo, String loopId)
    {
        String currentLoopId = (String) loopInfo.get(LOOP_ID_PARAM_NAME);
        if (currentLoopId.equals(loopId))
        {
            // Returning null discards this level together with everything nested under it, because
            // the inner levels hang only from this map.
            return null;
        }
        else
        {
            Map<String, Object> nextLoopInfo = (Map) loopInfo.get(NEXT_LOOP_INFO_PARAM_NAME);
            nextLoopInfo = removeLoopInfoInner(nextLoopInfo, loopId);
            if (nextLoopInfo == null)
            {
                loopInfo.remove(NEXT_LOOP_INFO_PARAM_NAME);
            }
            else
            {
                loopInfo.put(NEXT_LOOP_INFO_PARAM_NAME, nextLoopInfo);
            }
        }
        return loopInfo;
    }

    /**
     * Records a move from one node to another as a summary-only entry; the null detail means no
     * detail record is written.
     */
    @Override
    public String logWorkflowExecutionLink(Map<String, Object> param, String nodeId, String from, String to)
    {
        String type = "WorkflowExecutionLink";
        String name = "Workflow execution link";
        Map<String, Object> summary = new HashMap<>();
        summary.put("from", from);
        summary.put("to", to);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * Same shape as a link entry, with caseExpression added to the summary.
     */
    @Override
    public String logWorkflowExecutionDecision(Map<String, Object> param, String nodeId, String from, String to, String caseExpression)
    {
        String type = "WorkflowExecutionDecision";
        String name = "Workflow execution decision";
        Map<String, Object> summary = new HashMap<>();
        summary.put("from", from);
        summary.put("to", to);
        summary.put("caseExpression", caseExpression);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * Fork start and completion entries carry an empty summary map, which is still saved as a
     * summary record.
     */
    @Override
    public String logWorkflowExecutionForkStarted(Map<String, Object> param, String nodeId)
    {
        String type = "WorkflowExecutionForkStarted";
        String name = "Workflow execution fork started";
        Map<String, Object> summary = new HashMap<>();
        return log(param, nodeId, type, name, summary, null);
    }

    @Override
    public String logWorkflowExecutionForkCompleted(Map<String, Object> param, String nodeId)
    {
        String type = "WorkflowExecutionForkCompleted";
        String name = "Workflow execution fork completed";
        Map<String, Object> summary = new HashMap<>();
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * The duration goes into the summary as given, with no conversion and no detail record.
     */
    @Override
    public String logWorkflowExecutionTimerStarted(Map<String, Object> param, String nodeId, int duration)
    {
        String type = "WorkflowExecutionTimerStarted";
        String name = "Workflow execution timer started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("duration", duration);
        return log(param, nodeId, type, name, summary, null);
    }

    @Override
    public String logWorkflowExecutionTimerCompleted(Map<String, Object> param, String nodeId, int duration)
    {
        String type = "WorkflowExecutionTimerCompleted";
        String name = "Workflow execution timer completed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("duration", duration);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * The summary keeps only the item count, while the full list goes to the detail record; for
     * example, a loopData of three items gives loopCount=3. loopData must be non-null, since
     * size() is called on it.
     */
    @Override
    public String logWorkflowExecutionBatchStarted(Map<String, Object> param, String nodeId, String loopVarName, String loopResultVarName, List loopData)
    {
        String type = "WorkflowExecutionBatchStarted";
        String name = "Workflow execution batch started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("loopVarName", loopVarName);
        summary.put("loopResultVarName", loopResultVarName);
        summary.put("loopCount", loopData.size());
        Map<String, Object> detail = new HashMap<>();
        detail.put("loopData", loopData);
        return log(param, nodeId, type, name, summary, detail);
    }

    /**
     * Only the result list is kept, in the detail record, next to an empty summary.
     */
    @Override
    public String logWorkflowExecutionBatchCompleted(Map<String, Object> param, String nodeId, List loopResultData)
    {
        String type = "WorkflowExecutionBatchCompleted";
        String name = "Workflow execution batch completed";
        Map<String, Object> summary = new HashMap<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("loopResultData", loopResultData);
        return log(param, nodeId, type, name, summary, detail);
    }

    /**
     * These short activity overloads write summary-only entries that carry no activity type.
     */
    @Override
    public String logActivityStarted(Map<String, Object> param, String nodeId)
    {
        String type = "ActivityStarted";
        String name = "Activity started";
        Map<String, Object> summary = new HashMap<>();
        return log(param, nodeId, type, name, summary, null);
    }

    @Override
    public String logActivityCompleted(Map<String, Object> param, String nodeId)
    {
        String type = "ActivityCompleted";
        String name = "Activity completed";
        Map<String, Object> summary = new HashMap<>();
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * The activity type appears in both maps, while the script text is kept only in the detail
     * record.
     */
    @Override
    public String logActivityStarted(Map<String, Object> param, String nodeId, String activityType, String script)
    {
        String type = "ActivityStarted";
        String name = "Activity started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("script", script);
        return log(param, nodeId, type, name, summary, detail);
    }

    /**
     * As with the start entry, the type is in both maps and the output only in the detail record.
     */
    @Override
    public String logActivityCompleted(Map<String, Object> param, String nodeId, String activityType, String output)
    {
        String type = "ActivityCompleted";
        String name = "Activity completed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("output", output);
        return log(param, nodeId, type, name, summary, detail);
    }

    /**
     * The summary type gets a "-main" suffix, so an activity type X is stored as "X-main", the
     * same as in logActivityMainTimedOut; no detail record is written.
     */
    @Override
    public String logActivityTimedOut(Map<String, Object> param, String nodeId, String activityType, int timeoutSeconds)
    {
        String type = "ActivityTimedOut";
        String name = "Activity timed out";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-main");
        summary.put("timeoutSeconds", timeoutSeconds);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * Failure entries keep the script and error message in the summary record, with the "-main"
     * suffix on the type and no detail record.
     */
    @Override
    public String logActivityFailed(Map<String, Object> param, String nodeId, String activityType, String script, String errorMessage)
    {
        String type = "ActivityFailed";
        String name = "Activity failed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-main");
        summary.put("script", script);
        summary.put("errorMessage", errorMessage);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * Pre-phase start uses the grouped overload: for nodeId "n1" the entry gets groupId "n1-pre"
     * and keeps nodeId "n1". Its type string is the same ActivityStarted used by the other phases,
     * so the group id is what separates them.
     */
    @Override
    public String logActivityPreStarted(Map<String, Object> param, String nodeId, String activityType, String script)
    {
        String type = "ActivityStarted";
        String name = "Activity started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("script", script);
        return log(param, nodeId + "-pre", nodeId, type, name, summary, detail);
    }

    @Override
    public String logActivityPreCompleted(Map<String, Object> param, String nodeId, String activityType, String output)
    {
        String type = "ActivityCompleted";
        String name = "Activity completed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("output", output);
        return log(param, nodeId + "-pre", nodeId, type, name, summary, detail);
    }

    /**
     * Unlike pre start and completion, a pre failure is logged without a group id; its phase shows
     * only as the "-pre" suffix on the summary type, for example "X-pre".
     */
    @Override
    public String logActivityPreFailed(Map<String, Object> param, String nodeId, String activityType, String script, String errorMessage)
    {
        String type = "ActivityFailed";
        String name = "Activity failed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-pre");
        summary.put("script", script);
        summary.put("errorMessage", errorMessage);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * Like pre failures, pre timeouts carry the phase only in the "-pre" type suffix, with no
     * group id.
     */
    @Override
    public String logActivityPreTimedOut(Map<String, Object> param, String nodeId, String activityType, int timeoutSeconds)
    {
        String type = "ActivityTimedOut";
        String name = "Activity timed out";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-pre");
        summary.put("timeoutSeconds", timeoutSeconds);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * Post-phase counterpart of the pre start entry, grouped under nodeId + "-post" while the
     * nodeId stays unchanged.
     */
    @Override
    public String logActivityPostStarted(Map<String, Object> param, String nodeId, String activityType, String script)
    {
        String type = "ActivityStarted";
        String name = "Activity started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("script", script);
        return log(param, nodeId + "-post", nodeId, type, name, summary, detail);
    }

    @Override
    public String logActivityPostCompleted(Map<String, Object> param, String nodeId, String activityType, String output)
    {
        String type = "ActivityCompleted";
        String name = "Activity completed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("output", output);
        return log(param, nodeId + "-post", nodeId, type, name, summary, detail);
    }

    /**
     * Post failures and timeouts mark the phase with a "-post" type suffix instead of a group id.
     */
    @Override
    public String logActivityPostFailed(Map<String, Object> param, String nodeId, String activityType, String script, String errorMessage)
    {
        String type = "ActivityFailed";
        String name = "Activity failed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-post");
        summary.put("script", script);
        summary.put("errorMessage", errorMessage);
        return log(param, nodeId, type, name, summary, null);
    }

    @Override
    public String logActivityPostTimedOut(Map<String, Object> param, String nodeId, String activityType, int timeoutSeconds)
    {
        String type = "ActivityTimedOut";
        String name = "Activity timed out";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-post");
        summary.put("timeoutSeconds", timeoutSeconds);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * This overload puts uri and method in the summary and keeps headers and body for the detail
     * record, grouped under nodeId + "-main".
     */
    @Override
    public String logActivityMainStarted(Map<String, Object> param, String nodeId, String activityType, String uri, String method, Map<String, String> headers, String body)
    {
        String type = "ActivityStarted";
        String name = "Activity started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        summary.put("uri", uri);
        summary.put("method", method);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("headers", headers);
        detail.put("body", body);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    /**
     * This overload puts invokeType, serviceProd and serviceName in the summary, and headers and
     * body in the detail record, grouped under nodeId + "-main".
     */
    @Override
    public String logActivityMainStarted(Map<String, Object> param, String nodeId, String activityType, String invokeType, String serviceProd, String serviceName, Map<String, String> headers, String body)
    {
        String type = "ActivityStarted";
        String name = "Activity started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        summary.put("invokeType", invokeType);
        summary.put("serviceProd", serviceProd);
        summary.put("serviceName", serviceName);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("headers", headers);
        detail.put("body", body);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    /**
     * Stores templateId in the summary and the given childParam map, not the caller's param, in
     * the detail record under the key "param".
     */
    @Override
    public String logActivityMainStarted(Map<String, Object> param, String nodeId, String activityType, String templateId, Map<String, Object> childParam)
    {
        String type = "ActivityStarted";
        String name = "Activity started";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        summary.put("templateId", templateId);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("param", childParam);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    @Override
    public String logActivityMainCompleted(Map<String, Object> param, String nodeId, String activityType, Map<String, String> headers, String body)
    {
        String type = "ActivityCompleted";
        String name = "Activity completed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("headers", headers);
        detail.put("body", body);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    /**
     * The reqId is put in the summary, so completion, pending and signaled entries for one request
     * can be matched by that value.
     */
    @Override
    public String logActivityMainCompleted(Map<String, Object> param, String nodeId, String activityType, String reqId, Map<String, Object> headers, String body)
    {
        String type = "ActivityCompleted";
        String name = "Activity completed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        summary.put("reqId", reqId);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("headers", headers);
        detail.put("body", body);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    @Override
    public String logActivityMainPending(Map<String, Object> param, String nodeId, String activityType, String reqId, Map<String, Object> headers, String body)
    {
        String type = "ActivityPending";
        String name = "Activity pending";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        summary.put("reqId", reqId);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("headers", headers);
        detail.put("body", body);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    @Override
    public String logActivityMainSignaled(Map<String, Object> param, String nodeId, String activityType, String reqId, Map<String, String> headers, String body)
    {
        String type = "ActivitySignaled";
        String name = "Activity signaled";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        summary.put("reqId", reqId);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("headers", headers);
        detail.put("body", body);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    /**
     * Stores the whole response map in the detail record, with only the type in the summary.
     */
    @Override
    public String logActivityMainCompleted(Map<String, Object> param, String nodeId, String activityType, Map<String, Object> response)
    {
        String type = "ActivityCompleted";
        String name = "Activity completed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType);
        Map<String, Object> detail = new HashMap<>();
        detail.put("type", activityType);
        detail.put("response", response);
        return log(param, nodeId + "-main", nodeId, type, name, summary, detail);
    }

    /**
     * errorInfo entries are copied after "type" is set, so an errorInfo key named "type" replaces
     * the "-main" suffixed value. errorInfo must be non-null for putAll.
     */
    @Override
    public String logActivityMainFailed(Map<String, Object> param, String nodeId, String activityType, Map<String, Object> errorInfo)
    {
        String type = "ActivityFailed";
        String name = "Activity failed";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-main");
        summary.putAll(errorInfo);
        return log(param, nodeId, type, name, summary, null);
    }

    @Override
    public String logActivityMainTimedOut(Map<String, Object> param, String nodeId, String activityType, int timeoutSeconds)
    {
        String type = "ActivityTimedOut";
        String name = "Activity timed out";
        Map<String, Object> summary = new HashMap<>();
        summary.put("type", activityType + "-main");
        summary.put("timeoutSeconds", timeoutSeconds);
        return log(param, nodeId, type, name, summary, null);
    }

    /**
     * Stamps the entry with LocalDateTime.now(), which is the server's local time without a zone.
     */
    @Override
    public String log(Map<String, Object> param, String nodeId, String type, String name, Map<String, Object> summary, Map<String, Object> detail)
    {
        return log(param, nodeId, type, name, LocalDateTime.now(), summary, detail);
    }

    /**
     * Grouped variant, stamped with the current local time in the same way.
     */
    @Override
    public String log(Map<String, Object> param, String groupId, String nodeId, String type, String name, Map<String, Object> summary, Map<String, Object> detail)
    {
        return log(param, groupId, nodeId, type, name, LocalDateTime.now(), summary, detail);
    }

    /**
     * Reads the loop context from param at the moment of the call, so the entry is tagged with
     * whatever addLoopInfo or removeLoopInfo last left there; a missing key passes null. Saving
     * happens only when not replaying, because Cadence re-runs workflow code during replay and a
     * second save would duplicate the history. The UUID is returned whether or not anything was
     * saved.
     */
    @Override
    public String log(Map<String, Object> param, String nodeId, String type, String name, LocalDateTime startTime, Map<String, Object> summary, Map<String, Object> detail)
    {
        if (!isActivityRunningOrWorkflowRunningInNotReplaying())
        {
            // This provider is built without a group id, unlike the grouped overload below.
            WorkflowNodeInfoProvider workflowNodeInfoProvider = new WorkflowNodeInfoProvider(nodeId, type, name, (Map) param.get("scLoopInfo"), startTime, summary, detail);
            log(CadenceWorkflowInfoProvider.getInstance(), workflowNodeInfoProvider);
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Same guard and loop-context lookup as the ungrouped overload, with groupId passed through to
     * the provider.
     */
    @Override
    public String log(Map<String, Object> param, String groupId, String nodeId, String type, String name, LocalDateTime startTime, Map<String, Object> summary, Map<String, Object> detail)
    {
        if (!isActivityRunningOrWorkflowRunningInNotReplaying())
        {
            WorkflowNodeInfoProvider workflowNodeInfoProvider = new WorkflowNodeInfoProvider(groupId, nodeId, type, name, (Map) param.get("scLoopInfo"), startTime, summary, detail);
            log(CadenceWorkflowInfoProvider.getInstance(), workflowNodeInfoProvider);
        }
        return UUID.randomUUID().toString();
    }

    /**
     * Takes workflow ids from getWid and getRid and the node fields from the node provider. It
     * saves the summary first, then the detail record only when one is present. Both records share
     * the ids, group id, type, timestamp, name and loop info, and differ only in their payload
     * map. result is never set to false, so whenever this method returns, it returns true.
     */
    @Override
    public boolean log(IWorkflowInfoProvider workflowInfoProvider, IWorkflowNodeInfoProvider workflowNodeInfoProvider)
    {
        boolean result = true;
        WorkflowNodeSummaryModel workflowNodeSummary = new WorkflowNodeSummaryModel(workflowInfoProvider.getWid(), workflowInfoProvider.getRid(),
            workflowNodeInfoProvider.getNodeId(), workflowNodeInfoProvider.getGroupId(), workflowNodeInfoProvider.getType(), workflowNodeInfoProvider.getTimestamp(), workflowNodeInfoProvider.getName(),
            workflowNodeInfoProvider.getLoopInfo(), workflowNodeInfoProvider.getSummary());
        workflowNodeSummaryPersistenceService.save(workflowNodeSummary);
        // Callers pass null detail for summary-only events, whereas an empty detail map would
        // still produce a detail record.
        if (workflowNodeInfoProvider.getDetail() != null)
        {
            WorkflowNodeDetailModel workflowNodeDetailModel = new WorkflowNodeDetailModel(workflowInfoProvider.getWid(), workflowInfoProvider.getRid(),
                workflowNodeInfoProvider.getNodeId(), workflowNodeInfoProvider.getGroupId(), workflowNodeInfoProvider.getType(), workflowNodeInfoProvider.getTimestamp(), workflowNodeInfoProvider.getName(),
                workflowNodeInfoProvider.getLoopInfo(), workflowNodeInfoProvider.getDetail());
            workflowNodeDetailPersistenceService.save(workflowNodeDetailModel);
        }
        return result;
    }

    // True only while a Cadence workflow is replaying; outside a workflow context Cadence throws an Error and this yields false.
    private boolean isActivityRunningOrWorkflowRunningInNotReplaying()
    {
        boolean result = false;
        try
        {
            result = WorkflowInternal.isReplaying();
        }
        catch (Error nonWorkflowError)
        {
            // result starts false and this branch only assigns false again, so a caught Error
            // always ends as false here.
            if (nonWorkflowError.getMessage().indexOf("Called from non workflow") > -1)
            {
                result = false;
            }
        }
        return result;
    }
}
