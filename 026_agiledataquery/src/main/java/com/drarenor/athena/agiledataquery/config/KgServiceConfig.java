/*
 * Registers eight service beans, each a KgService proxy bound to a KG service name, so calls on
 * them become KG requests. The application and task beans also receive a local implementation, and
 * any public method it has with a matching name and parameter types runs locally instead. The
 * other six beans send every call to KG.
 */
package com.drarenor.athena.agiledataquery.config;

import com.drarenor.athena.agiledataquery.clients.KgService;
import com.drarenor.athena.agiledataquery.service.IActionService;
import com.drarenor.athena.agiledataquery.service.IApplicationService;
import com.drarenor.athena.agiledataquery.service.IAssistDimensionService;
import com.drarenor.athena.agiledataquery.service.ICommandService;
import com.drarenor.athena.agiledataquery.service.IMechanismService;
import com.drarenor.athena.agiledataquery.service.IParameterService;
import com.drarenor.athena.agiledataquery.service.IScreenService;
import com.drarenor.athena.agiledataquery.service.ITaskService;
import com.drarenor.athena.agiledataquery.service.impl.ApplicationServiceImpl;
import com.drarenor.athena.agiledataquery.service.impl.TaskServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The services of the knowledge-graph data that this lite service does not hold: KG answers them, but for the methods
 * that the local implementation given has.
 */
@Configuration
public class KgServiceConfig {

    @Bean
    public IApplicationService applicationService(KgService kgService, ApplicationServiceImpl local) {
        return kgService.forwardingService(IApplicationService.class, "app", local);
    }

    @Bean
    public ITaskService taskService(KgService kgService, TaskServiceImpl local) {
        // Only TaskServiceImpl's public methods with matching name and parameter types stay local;
        // every other ITaskService method goes to KG under task.
        return kgService.forwardingService(ITaskService.class, "task", local);
    }

    @Bean
    public IActionService actionService(KgService kgService) {
        // Service names go into the URL exactly as written, so their case, as in Action versus
        // command, must match KG's paths.
        return kgService.forwardingService(IActionService.class, "Action");
    }

    @Bean
    public IMechanismService mechanismService(KgService kgService) {
        return kgService.forwardingService(IMechanismService.class, "Mechanism");
    }

    @Bean
    public ICommandService commandService(KgService kgService) {
        return kgService.forwardingService(ICommandService.class, "command");
    }

    @Bean
    public IAssistDimensionService assistDimensionService(KgService kgService) {
        return kgService.forwardingService(IAssistDimensionService.class, "AssistDimension");
    }

    @Bean
    public IParameterService parameterService(KgService kgService) {
        return kgService.forwardingService(IParameterService.class, "Parameter");
    }

    @Bean
    public IScreenService screenService(KgService kgService) {
        return kgService.forwardingService(IScreenService.class, "screen");
    }
}
