/*
 * Builds a lookup of every Spring bean that implements EventInterface, keyed by its modelType,
 * once the application context is supplied. Callers then fetch a handler by type through
 * getTargetModel.
 */
package com.drarenor.athena.adt.agileReport.event.service;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

/*
   事件消息处理模型管理
 */
@Service
public class EventModelService implements ApplicationContextAware {

    private Map<String,EventInterface> modelMap = new ConcurrentHashMap<>();
    /**
     *  记录model容器
     * @param applicationContext the ApplicationContext object to be used by this object
     * @throws BeansException
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // getBeansOfType returns every bean of the interface, including subclasses, keyed by bean
        // name; only the values are used.
        Map<String, EventInterface> tempMap = applicationContext.getBeansOfType(EventInterface.class);
        tempMap.values().forEach(source -> {
            // Two beans with the same modelType overwrite each other, and the one put last wins. A
            // null modelType makes the ConcurrentHashMap throw NullPointerException.
            EventInterface ei = modelMap.put(source.modelType(), source);
        });
    }

    /**
     * 获取目标数据操作实例
     * @param modelType
     * @return EventInterface
     */
    public EventInterface getTargetModel(String modelType){
        // A type with no registered handler raises IllegalArgumentException rather than returning
        // null; a null modelType throws NullPointerException from the map lookup.
        return Optional.ofNullable(modelMap.get(modelType)).orElseThrow(() -> new IllegalArgumentException("Event model acquisition failed"));
    }

}
