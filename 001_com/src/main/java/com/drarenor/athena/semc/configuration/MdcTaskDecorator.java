package com.drarenor.athena.semc.configuration;

import java.util.Map;

import org.slf4j.MDC;
import org.springframework.core.task.TaskDecorator;

/**
 * Hands the submitter's MDC log context to the pooled thread for the task's run.
 */
public class MdcTaskDecorator implements TaskDecorator {

    @Override
    public Runnable decorate(Runnable runnable) {
        // Taken on the submitting thread. It is null when that thread has no MDC.
        Map<String, String> context = MDC.getCopyOfContextMap();
        return () -> {
            if (context != null) {
                MDC.setContextMap(context);
            }
            try {
                runnable.run();
            } finally {
                // Clears the MDC so the pooled thread carries nothing into its next task.
                MDC.clear();
            }
        };
    }
}
