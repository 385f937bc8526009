/*
 * Checks two submit paths without a container, wiring fields by reflection. One test counts the
 * data-uniformity events ActionExecuteServiceImpl posts for three submits of a composite action.
 * The other checks that ManualTaskActionExecutor sends a manual-task edit to AtmcService once for
 * each executor in the edit.
 */
package com.drarenor.athena.atdm.action;

import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.action.impl.ActionExecuteServiceImpl;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.DeadEvent;
import com.google.common.eventbus.Subscribe;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.springframework.test.util.ReflectionTestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ActionSubmitTest {

    /** A process-start submit (task type 89) and an action that posts its own event raise no data-uniformity event. */
    @Test
    void processStartAndSelfPostingActionsRaiseNoEvent() throws Exception {
        // Runnable::run delivers on the posting thread, so every event is counted by the time
        // submit returns.
        AsyncEventBus bus = new AsyncEventBus(Runnable::run);
        List<Object> posted = new ArrayList<>();
        // With no subscriber for the real event type, each posted event reaches this one wrapped
        // in a DeadEvent.
        bus.register(new Object() {
            @Subscribe
            public void on(DeadEvent event) {
                posted.add(event.getEvent());
            }
        });
        ActionExecuteServiceImpl service = new ActionExecuteServiceImpl();
        ReflectionTestUtils.setField(service, "actionExecutorList", Collections.singletonList(new CompositeActionExecutor()));
        ReflectionTestUtils.setField(service, "asyncEventBus", bus);
        // Called by hand after the fields are set, since no container calls it here.
        service.afterPropertiesSet();
        SubmitAction action = new SubmitAction();
        action.setCategory("UIBOT");
        action.setActionId("composite-action");
        SubmitExecuteContext processStart = new SubmitExecuteContext();
        processStart.setTaskType(89);

        service.submit(processStart, action, new HashMap<>());
        action.setExecuteEventPost(true);
        service.submit(new SubmitExecuteContext(), action, new HashMap<>());
        action.setExecuteEventPost(false);
        service.submit(new SubmitExecuteContext(), action, new HashMap<>());

        // Only the third submit posts: a plain context whose action has executeEventPost false.
        assertEquals(1, posted.size());
    }

    /** Manual task: an edit split over two executors is sent once for each executor. */
    @Test
    void manualTaskEditOfTwoExecutorsIsSentForEach() {
        ManualTaskActionExecutor executor = new ManualTaskActionExecutor();
        AtmcService atmc = Mockito.mock(AtmcService.class);
        ReflectionTestUtils.setField(executor, "atmcService", atmc);
        SubmitExecuteContext context = new SubmitExecuteContext();
        context.setBacklogId(7L);
        SubmitAction action = new SubmitAction();
        action.setActionId("uibot_manual.task.edit");
        action.setActionType("manual-task-edit");
        action.setExecuteContext(context);
        Map<String, Object> task = new HashMap<>();
        task.put("taskName", "check stock");
        // Two executors, u1 then u2, under executorList of the task map.
        task.put("executorList", new ArrayList<>(List.of(Map.of("executorUserId", "u1"), Map.of("executorUserId", "u2"))));
        Map<String, Object> data = new HashMap<>();
        data.put("data", task);

        // preExecute runs before execute, in the same order ActionExecuteServiceImpl would use.
        executor.preExecute(context, action, data);
        executor.execute(context, null, action, data);

        ArgumentCaptor<List> sent = ArgumentCaptor.forClass(List.class);
        Mockito.verify(atmc, Mockito.times(2)).manualTaskStateChanged(sent.capture());
        // getValue gives the last captured list, and its first entry belongs to u2, the second
        // executor.
        assertEquals("u2", ((Map<?, ?>) sent.getValue().get(0)).get("memberUserId"));
    }
}
