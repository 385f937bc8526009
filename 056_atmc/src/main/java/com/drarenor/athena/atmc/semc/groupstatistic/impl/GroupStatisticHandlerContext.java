/*
 * Registers every IGroupStatisticHandler bean by its type key and dispatches statistic requests to
 * it. Spring injects the application context first, and init builds the map after construction, so
 * execute works only once startup has finished. Each call times the handler and logs the key, the
 * elapsed time and the result.
 */
package com.drarenor.athena.atmc.semc.groupstatistic.impl;

import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticEnum;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticExecuteContext;
import com.drarenor.athena.atmc.semc.groupstatistic.IGroupStatisticHandler;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * 统计处理器规则map
 */
@Component
@Slf4j
public class GroupStatisticHandlerContext implements ApplicationContextAware{

    private ApplicationContext applicationContext;
    /**
     * Public and mutable. Its keys are getType values, which match GroupStatisticEnum keys.
     */
    public Map<String, IGroupStatisticHandler> serviceMap = new HashMap<>();

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @PostConstruct
    public void init() {
        //查询接口下的所有实例
        Map<String, IGroupStatisticHandler> services = applicationContext.getBeansOfType(IGroupStatisticHandler.class);
        for (IGroupStatisticHandler service : services.values()) {
            // Two handlers with the same type key would overwrite each other, and the later one in
            // iteration order wins.
            serviceMap.put(service.getType(), service);
        }
    }

    public SemcGroupDTO execute(GroupStatisticEnum groupStatisticEnum, GroupStatisticExecuteContext executeContext) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // A null enum throws here. A key with no bean, such as customize, logs an error and
        // returns null without stopping the watch.
        IGroupStatisticHandler service = serviceMap.get(groupStatisticEnum.getKey());
        if (service == null) {
            log.error("{}未找到对应的处理类", groupStatisticEnum.getKey());
            return null;
        }
        SemcGroupDTO execute = service.execute(executeContext);
        stopWatch.stop();
        log.info("首页角标查询耗时-角标计算-{}:{},计算结果:{}",
                groupStatisticEnum.getKey()+"-"+executeContext.getGroup().getGroupValue(),stopWatch.getTotalTimeMillis(), execute == null ? null : execute.getValue());
        return execute;
    }
}
