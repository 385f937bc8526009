/*
 * Maps each AgileDataEnum value to the AgileDataProcessService bean whose class carries a matching
 * @AgileDataType. The map is built from the application context on the first lookup, and every
 * later lookup reads it.
 */
package com.drarenor.athena.adt.agileReport.config;

import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.interfaces.AgileDataType;
import com.drarenor.athena.adt.agileReport.service.AgileDataProcessService;

import java.util.EnumMap;
import java.util.Map;

import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 按 @AgileDataType 注解登记敏捷数据处理服务
 */
@Component
public class AgileDataHandlerProcessor {

    private final ApplicationContext applicationContext;

    /**
     * Built lazily, without locking: two threads may each build a map from the same beans, and
     * volatile makes the finished map visible to other threads.
     */
    private volatile Map<AgileDataEnum, AgileDataProcessService> serviceMap;

    public AgileDataHandlerProcessor(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    private Map<AgileDataEnum, AgileDataProcessService> serviceMap() {
        if (serviceMap == null) {
            Map<AgileDataEnum, AgileDataProcessService> map = new EnumMap<>(AgileDataEnum.class);
            applicationContext.getBeansOfType(AgileDataProcessService.class).values().forEach(service -> {
                // AopUtils.getTargetClass looks past proxies, so the annotation on the real class
                // is found. Beans without it are skipped, and if two beans share a value, the one
                // met last wins.
                AgileDataType type = AopUtils.getTargetClass(service).getAnnotation(AgileDataType.class);
                if (type != null) {
                    map.put(type.value(), service);
                }
            });
            serviceMap = map;
        }
        return serviceMap;
    }

    public AgileDataProcessService getEnumServiceByType(AgileDataEnum type) {
        // A null type, or a type with no bean, throws IllegalArgumentException instead of
        // returning null.
        AgileDataProcessService service = type == null ? null : serviceMap().get(type);
        if (service == null) {
            throw new IllegalArgumentException("No agile data service for type " + type);
        }
        return service;
    }
}
