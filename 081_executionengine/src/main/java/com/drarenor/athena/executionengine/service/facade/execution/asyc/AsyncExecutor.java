/*
 * Runs the actions of one request on the shared thread pool as their sources finish. addTask marks
 * an action EXECUTING and submits it. run executes the action's bean and records success or
 * failure, then removes the finished action's edges from the action queue and calls prepare on
 * each dependent whose sources are no longer pending. An action with no waiting dependents wakes
 * the request thread blocked on the context.
 */
package com.drarenor.athena.executionengine.service.facade.execution.asyc;

import com.drarenor.athena.executionengine.component.action.ActionBase;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.component.param.ParamBase;
import com.drarenor.athena.executionengine.constant.ResultStatusConstant;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.dto.ErrorLog;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.util.ContextUtils;
import com.drarenor.athena.executionengine.util.ThreadPoolUtils;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Runs each ready action on the pool, records its state, then prepares the actions waiting on it
 * whose sources are all done. When an action nobody waits on (the root) is done, the request
 * thread waiting on the context is woken.
 */
@Service
public class AsyncExecutor implements IAsyncExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AsyncExecutor.class);

    /**
     * Upper bound on how long a finishing task waits for the request thread to start waiting.
     */
    private static final long OWNER_WAIT_MILLIS = 10_000;

    @Override
    public void addTask(AsyncTask asyncTask) {
        ActionParam actionParam = asyncTask.getActionParam();
        // The state check and update are done under the action's monitor, so concurrent addTask
        // calls for the same action submit it only once; only an action already EXECUTING is
        // skipped.
        synchronized (actionParam) {
            if (actionParam.getActionState() == ResultStatusConstant.EXECUTING.getCode()) {
                return;
            }
            actionParam.setActionState(ResultStatusConstant.EXECUTING.getCode());
        }
        ThreadPoolUtils.getExecutorService().execute(() -> run(asyncTask));
    }

    private void run(AsyncTask task) {
        ExecuteContext context = task.getContext();
        ActionParam actionParam = task.getActionParam();
        boolean success = false;
        // A non-executable task skips exec and is recorded as failed, but its dependents are still
        // released below.
        if (task.isExecutable()) {
            try {
                success = ContextUtils.getBean(actionParam.getActionName(), ActionBase.class).exec(context, actionParam);
            } catch (Exception e) {
                LOGGER.error("执行引擎执行action:{}异常", actionParam.getActionId(), e);
                // Only the first error is kept; later failures are only logged.
                if (context.getErrorLog() == null) {
                    context.setErrorLog(new ErrorLog(ErrorCodeEnum.ACTION_EXECUTE_FAIL.getCode(), actionParam.getActionId(),
                            String.format(ErrorCodeEnum.ACTION_EXECUTE_FAIL.getMessage(), actionParam.getActionId()),
                            LocalDateTime.now().toString(), e.getMessage(), ""));
                }
            }
        }
        if (success) {
            // A successful action that wrote no response still gets an empty map, so lookups by
            // its id find an entry.
            context.getActionResponse().putIfAbsent(actionParam.getActionId(), new HashMap<>());
        }
        // The state is set before dependents are checked, so sourcesDone sees this action as
        // finished.
        actionParam.setActionState(success ? ResultStatusConstant.EXECUTE_SUCCESS.getCode() : ResultStatusConstant.EXECUTED_FAILD.getCode());

        // Copied so that removeNode inside the loop does not change the set being iterated.
        Set<String> waiting = new HashSet<>(context.getActionQueue().getNode(actionParam.getActionId()));
        if (waiting.isEmpty()) {
            wakeOwner(context);
            return;
        }
        for (String actionId : waiting) {
            // The edge from this action to the dependent is removed before the dependent's sources
            // are checked.
            context.getActionQueue().removeNode(actionParam.getActionId(), actionId);
            ActionParam dependent = context.getActionParam(actionId);
            if (sourcesDone(context, dependent)) {
                ContextUtils.getBean(dependent.getActionName(), ActionBase.class).prepare(context, dependent);
            }
        }
    }

    private boolean sourcesDone(ExecuteContext context, ActionParam actionParam) {
        for (ParamBase param : actionParam.getParams()) {
            ActionParam source = context.getActionParam(param.getSrcActionId(context));
            // A source that is not in the context counts as done, and so does a failed one; only
            // NOT_EXECUTED and EXECUTING sources hold the dependent back.
            if (source != null && (source.getActionState() == ResultStatusConstant.NOT_EXECUTED.getCode()
                    || source.getActionState() == ResultStatusConstant.EXECUTING.getCode())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The request thread waits on the context right after scheduling the root; the notify waits
     * until it does, so it is not lost.
     */
    private void wakeOwner(ExecuteContext context) {
        Thread owner = context.getOwnerThread();
        long deadline = System.currentTimeMillis() + OWNER_WAIT_MILLIS;
        // Polls every millisecond while the owner is alive and not yet WAITING, for at most 10
        // seconds, then notifies anyway.
        while (owner.isAlive() && owner.getState() != Thread.State.WAITING && System.currentTimeMillis() < deadline) {
            LockSupport.parkNanos(1_000_000);
        }
        // notifyAll needs the context's monitor, which is the one the request thread waits on.
        synchronized (context) {
            context.notifyAll();
        }
    }
}
