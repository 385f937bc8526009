/*
 * Maps each SchemaDataEnum value to the SchemaDataProcessService bean whose class carries a
 * matching @SchemaDataType. The map is built from the application context on the first lookup and
 * reused afterwards.
 */
package com.drarenor.athena.adt.agileReport.config;

import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.interfaces.SchemaDataType;
import com.drarenor.athena.adt.agileReport.service.SchemaDataProcessService;

import java.util.EnumMap;
import java.util.Map;

import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 按 @SchemaDataType 注解登记问题识别处理服务
 */
@Component
public class SchemaDataHandlerProcessor {

    private final ApplicationContext applicationContext;

    /**
     * Filled on first use without a lock; concurrent first calls may each build the map, and
     * volatile publishes the finished one to other threads.
     */
    private volatile Map<SchemaDataEnum, SchemaDataProcessService> serviceMap;

    public SchemaDataHandlerProcessor(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    private Map<SchemaDataEnum, SchemaDataProcessService> serviceMap() {
        if (serviceMap == null) {
            Map<SchemaDataEnum, SchemaDataProcessService> map = new EnumMap<>(SchemaDataEnum.class);
            applicationContext.getBeansOfType(SchemaDataProcessService.class).values().forEach(service -> {
                // Proxies are looked through so the annotation on the underlying class counts.
                // Unannotated beans are left out, and a repeated value keeps the bean met last.
                SchemaDataType type = AopUtils.getTargetClass(service).getAnnotation(SchemaDataType.class);
                if (type != null) {
                    map.put(type.value(), service);
                }
            });
            serviceMap = map;
        }
        return serviceMap;
    }

    public SchemaDataProcessService getEnumServiceByType(SchemaDataEnum type) {
        // A null type, or a type with no registered bean, raises IllegalArgumentException rather
        // than yielding null.
        SchemaDataProcessService service = type == null ? null : serviceMap().get(type);
        if (service == null) {
            throw new IllegalArgumentException("No schema data service for type " + type);
        }
        return service;
    }
}
