/*
 * Clears the caches of two remote services by adding a task for each to one JaConcurrentTasks
 * group and calling get() on it.
 */
package com.drarenor.athena.atmc.cache.impl;

import com.drarenor.athena.atmc.cache.CacheServiceWrapper;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.galritor.agile.framework.core.util.concurrent.JaConcurrentTasks;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 缓存包装服务实现累
 * </p>
 */
@Service
public class CacheServiceWrapperImpl implements CacheServiceWrapper {

    @Resource
    private AglieService aglieService;

    @Resource
    private AtdmService atdmService;

    @Override
    public void clearAllCache(Long size) {
        // Both tasks receive the same size value unchanged, so a null size reaches both services
        // as null.
        JaConcurrentTasks.build()
                .add(() -> aglieService.clearCache(size))
                .add(() -> atdmService.clearCache(size))
                .get();
    }
}
