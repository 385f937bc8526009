/*
 * Registers the message handler beans and one DelegatingMessageHandlerService that is built from
 * every AtmcBaseMessageHandler bean in the context. Spring names each bean after its @Bean method,
 * and the six handler method names here are the same strings as the beanName values in
 * EventTypeEnum. Renaming one of these methods changes its bean name, so the matching enum string
 * no longer lines up.
 */
package com.drarenor.athena.atmc.common.config.message;

import com.drarenor.athena.atmc.common.handler.ActivityUniformityHandler;
import com.drarenor.athena.atmc.common.handler.PtmBacklogCreateGroupHandler;
import com.drarenor.athena.atmc.common.handler.PtmProjectCardCreateGroupHandler;
import com.drarenor.athena.atmc.common.handler.PtmProjectCardDeleteGroupHandler;
import com.drarenor.athena.atmc.common.handler.PtmTaskDeleteGroupHandler;
import com.drarenor.athena.atmc.common.handler.TaskUniformityHandler;
import com.drarenor.athena.atmc.common.handler.base.AtmcBaseMessageHandler;
import com.drarenor.athena.atmc.common.handler.delegate.DelegatingMessageHandlerService;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MessageHandlerConfig {

    /**
     * Spring fills the list with every bean in the context whose type is AtmcBaseMessageHandler.
     * Which handlers end up inside depends on those bean types, not on the order of the methods in
     * this class.
     */
    @Bean
    public DelegatingMessageHandlerService delegatingMessageHandlerService(List<AtmcBaseMessageHandler> services) {
        return new DelegatingMessageHandlerService(services);
    }

    @Bean
    public ActivityUniformityHandler activityUniformityHandler() {
        return new ActivityUniformityHandler();
    }

    @Bean
    public PtmBacklogCreateGroupHandler ptmBacklogCreateGroupHandler(){
        return new PtmBacklogCreateGroupHandler();
    }

    @Bean
    public PtmProjectCardCreateGroupHandler ptmProjectCardCreateGroupHandler() { return new PtmProjectCardCreateGroupHandler(); }

    @Bean
    public PtmProjectCardDeleteGroupHandler ptmProjectCardDeleteGroupHandler() { return new PtmProjectCardDeleteGroupHandler(); }

    @Bean
    public PtmTaskDeleteGroupHandler ptmTaskDeleteGroupHandler() { return new PtmTaskDeleteGroupHandler(); }

    @Bean
    public TaskUniformityHandler taskUniformityHandler() {
        return new TaskUniformityHandler();
    }

}
