/*
 * Exposes HTTP endpoints under /api/atmc/v1/cache for clearing and writing cache entries. A full
 * reset goes through CacheServiceWrapper, a pattern reset goes to CacheService's batch delete, and
 * an add stores one key and value through CacheService without a prefix. Each endpoint returns the
 * wrapper's plain OK response once the call returns.
 */
package com.drarenor.athena.atmc.cache;

import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atmc.common.cache.CacheService;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 缓存控制器
 */
@RestController
@RequestMapping("/api/atmc/v1/cache")
public class CacheController {

    private static final Logger log = LoggerFactory.getLogger(CacheController.class);

    @Autowired
    private CacheService cacheService;
    @Autowired
    private CacheServiceWrapper cacheServiceWrapper;

    @GetMapping("/reset")
    public ResponseEntity<?> reset(Long size) {
        // size is bound from an optional query parameter, so it is null when the caller omits it.
        cacheServiceWrapper.clearAllCache(size);
        return ResponseEntityWrapper.wrapperOk();
    }

    @GetMapping("/reset/withPattern")
    public ResponseEntity<?> resetWithPattern(String pattern) {
        cacheService.batchDelete(pattern);
        return ResponseEntityWrapper.wrapperOk();
    }

    @PostMapping("/add")
    public ResponseEntity<?> add(@RequestBody Map<String, Object> map) {
        // MapUtils.getString yields null for a missing key or a null map, so absent "key" or "val"
        // fields reach the cache call as null.
        cacheService.cacheNoPrefix(MapUtils.getString(map, "key"), MapUtils.getString(map, "val"));
        return ResponseEntityWrapper.wrapperOk();
    }
}
