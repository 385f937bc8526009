/*
 * Holds the state of one execution request. The constructor registers the two input parts as
 * pseudo-actions that have already succeeded. Parameters therefore read input and action results
 * through the same actionResponse lookup. The data mapping manager and ParamBase.getData share one
 * ReadContextHolder, which caches a parsed document per source. Foreach actions add to a list
 * under their id, while other actions replace their entry.
 */
package com.drarenor.athena.executionengine.core.container;

import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.constant.ResultStatusConstant;
import com.drarenor.athena.executionengine.core.holder.ReadContextHolder;
import com.drarenor.athena.executionengine.dto.ErrorLog;
import com.drarenor.athena.executionengine.model.ParamElement;
import com.drarenor.athena.executionengine.model.input.InputParamModule;
import com.drarenor.athena.executionengine.service.facade.execution.asyc.ActionQueue;
import com.drarenor.athena.executionengine.service.facade.mapping.data.DataMappingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * Everything one execution request shares: the caller, the input, the actions of the execution
 * rule with their parameters, the responses gathered so far and the dependency queue. Actions run
 * on pool threads, so the shared maps are concurrent.
 */
@Getter
@Setter
public class ExecuteContext {

    /**
     * Action ids under which the business input and the system input are registered.
     */
    public static final String EXECUTION_PARAM = "ExecutionParam";
    public static final String EXECUTION_SYS_PARAM = "ExecutionSysParam";

    /**
     * Captured when the context is built, so it names the creating thread, not the pool threads
     * that use the context later.
     */
    private final Thread ownerThread = Thread.currentThread();
    private InputParamModule inputParam;
    private String tenantId;
    private String token;
    private String routerKey;
    private String locale;
    private String messageId;
    private String application;
    private String taskType;
    private String taskCode;
    private String monitorProcessType;
    private Map<String, String> eocMap;
    private boolean debug;
    private boolean release = true;
    /**
     * volatile so that a write made on one thread is seen by the others.
     */
    private volatile boolean executeStatus = true;
    private volatile ErrorLog errorLog;
    private volatile ExecuteErrorMessage executeErrorMessage;
    private volatile String currentActionId;
    private RunInfo runInfo = new RunInfo();
    private Map<String, Object> querySqlMap = new ConcurrentHashMap<>();
    private Map<String, ActionParam> actionParamMap = new ConcurrentHashMap<>();
    private Map<String, Object> actionResponse = new ConcurrentHashMap<>();
    private Map<String, ParamElement> paramElementMap = new ConcurrentHashMap<>();
    /**
     * Keep input parameter paths in insertion order; the business keys and the system keys are
     * held separately.
     */
    private Set<String> inputParamKeys = new LinkedHashSet<>();
    private Set<String> sysParamKeys = new LinkedHashSet<>();
    private DataMappingManager dataMappingManager;
    /**
     * The constructor hands this same holder to the data mapping manager, so the two share one
     * parse cache.
     */
    private ReadContextHolder paramGetDataHandler = new ReadContextHolder();
    private ActionQueue actionQueue = new ActionQueue();

    public ExecuteContext(InputParamModule inputParam) {
        this.inputParam = inputParam;
        this.tenantId = inputParam.getTenantId();
        // The manager is built from this context's actionResponse map and input before either
        // input part is added.
        dataMappingManager = new DataMappingManager(actionResponse, inputParam);
        dataMappingManager.setReadContextHolder(paramGetDataHandler);
        // param takes precedence over paras, and when both are null the part gets an empty map.
        addInput(EXECUTION_PARAM, inputParam.getParam() != null ? inputParam.getParam() : inputParam.getParas());
        addInput(EXECUTION_SYS_PARAM, inputParam.getSysParam());
    }

    /**
     * The input parts are sources like any action: registered as executed, with their data (or an
     * empty map) as response.
     */
    private void addInput(String source, Object data) {
        // No action name is set, so PullingParam never tries to prepare an input part as an
        // action.
        ActionParam inputAction = new ActionParam(source, null, "INPUT", null);
        inputAction.setActionState(ResultStatusConstant.EXECUTE_SUCCESS.getCode());
        actionParamMap.put(source, inputAction);
        // ConcurrentHashMap rejects null values, which is one reason missing input becomes an
        // empty map.
        actionResponse.put(source, data == null ? new HashMap<>() : data);
    }

    public ActionParam getActionParam(String actionId) {
        // A null id would throw in ConcurrentHashMap.get, so null is answered directly.
        return actionId == null ? null : actionParamMap.get(actionId);
    }

    public void addActionParam(ActionParam actionParam) {
        // A second action with the same id replaces the first.
        actionParamMap.put(actionParam.getActionId(), actionParam);
    }

    public Object getActionResponse(String actionId) {
        return actionResponse.get(actionId);
    }

    /**
     * A foreach action gathers the responses of its runs in a list; a null response is not kept.
     */
    @SuppressWarnings("unchecked")
    public void addActionResponse(String actionId, Object response, boolean isForeach, String actionType) {
        // Dropping null also keeps ConcurrentHashMap from throwing on a null value.
        if (response == null) {
            return;
        }
        if (!isForeach) {
            // A response that is not from a foreach action replaces any earlier one.
            actionResponse.put(actionId, response);
            return;
        }
        // Any existing entry is taken to be a list, and list responses are flattened: runs
        // returning [a, b] and then c leave [a, b, c].
        List<Object> responses = (List<Object>) actionResponse.computeIfAbsent(actionId, k -> new ArrayList<>());
        if (response instanceof List) {
            responses.addAll((List<Object>) response);
        } else {
            responses.add(response);
        }
    }

    public ParamElement getParamElement(String paramPath) {
        return paramElementMap.get(paramPath);
    }

    public void addParamElement(String paramPath, ParamElement paramElement) {
        paramElementMap.put(paramPath, paramElement);
    }

    public boolean isNotExistParamElement(String paramPath) {
        // True only when the path is in neither key set.
        return !inputParamKeys.contains(paramPath) && !sysParamKeys.contains(paramPath);
    }

    public void addInputParamKey(String paramPath) {
        inputParamKeys.add(paramPath);
    }

    /**
     * Keys of the system parameters are kept apart from the business keys.
     */
    public void addInputParamKey(String paramPath, String inputParamPart) {
        // Any part other than ExecutionSysParam, null included, counts as business input.
        if (EXECUTION_SYS_PARAM.equals(inputParamPart)) {
            sysParamKeys.add(paramPath);
        } else {
            inputParamKeys.add(paramPath);
        }
    }
}
