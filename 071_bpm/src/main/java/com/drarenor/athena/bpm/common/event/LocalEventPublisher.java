/*
 * Lets static code publish events through Spring: the container injects its
 * ApplicationEventPublisher into this bean, and the static publish method looks the bean up by
 * name and forwards each event to it.
 */
package com.drarenor.athena.bpm.common.event;

import com.drarenor.athena.bpm.common.util.SpringContextUtil;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

public class LocalEventPublisher implements ApplicationEventPublisherAware {
    private ApplicationEventPublisher applicationEventPublisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        this.applicationEventPublisher = applicationEventPublisher;
    }

    public void publishEvent(Object event) {
        this.applicationEventPublisher.publishEvent(event);
    }

    private static class LocalEventPublisherHolder{
        /**
         * The holder class is initialized on the first getInstance call, so this lookup of the
         * bean named localEventPublisher runs once, lazily, and the context must be ready by then.
         */
        private static final LocalEventPublisher INSTANCE = SpringContextUtil.getBean("localEventPublisher", LocalEventPublisher.class);
    }

    private static LocalEventPublisher getInstance(){
        return LocalEventPublisherHolder.INSTANCE;
    }

    public static void publish(Object event){
        LocalEventPublisher.getInstance().publishEvent(event);
    }
}
