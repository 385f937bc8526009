/*
 * Exposes a GET endpoint that resizes the shared Spring thread pool at runtime and logs its core
 * and max sizes before and after the change.
 */
package com.drarenor.athena.uibot.api;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tool/taskExecution")
public class TaskExecutionController {
    private static final Logger log = LoggerFactory.getLogger(TaskExecutionController.class);

    @Resource
    private ThreadPoolTaskExecutor taskExecutor;

    /**
     * A parameter left out defaults to 0, which keeps that pool size unchanged.
     */
    @GetMapping("/adjustParams")
    public void adjustParams(@RequestParam(required = false, defaultValue = "0") int coreSize,
                                  @RequestParam(required = false, defaultValue = "0") int maxSize) {
        log.info("=== ThreadPoolTaskExecutor original corePoolSize: {}, maxPoolSize: {}", taskExecutor.getCorePoolSize(), taskExecutor.getMaxPoolSize());
        // Raising the maximum first keeps a larger new core size from landing above the old
        // maximum. For example, with max 10 and a request of core 20, max 30, the max becomes 30
        // before the core becomes 20.
        if (maxSize > taskExecutor.getMaxPoolSize()) {
            taskExecutor.setMaxPoolSize(maxSize);
        }
        if (coreSize > 0) {
            taskExecutor.setCorePoolSize(coreSize);
        }
        // A smaller maximum, such as 5, is applied only after the core size has been set.
        if (maxSize > 0) {
            taskExecutor.setMaxPoolSize(maxSize);
        }
        log.info("=== ThreadPoolTaskExecutor newest corePoolSize: {}, maxPoolSize: {}", taskExecutor.getCorePoolSize(), taskExecutor.getMaxPoolSize());
    }
}
