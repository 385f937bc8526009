/*
 * Offers one GET endpoint that asks the shared cache manager to batch-expire keys under the atdm
 * cache prefix, then returns an empty success response.
 */
package com.drarenor.athena.atdm.web;

import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atdm/v1/cache")
public class CacheController {

    private static final Logger log = LoggerFactory.getLogger(CacheController.class);
    /**
     * Joined with the "*" pattern below to cover every key under this prefix.
     */
    private static final String ATDM_CACHE = "atdm:cache:";

    @Autowired
    private CacheManager cacheManager;

    @GetMapping("/reset")
    public ResponseEntity<?> reset(Long size) {
        this.cacheManager.batchExpire(ATDM_CACHE, "*", size);
        return ResponseEntityWrapper.wrapperOk();
    }

}
