/*
 * Exposes two GET endpoints under /api/cache that remove cached entries through
 * CacheManager.batchDelete, always with the "uibot:cache:" prefix. reset passes a bare wildcard
 * and then asks ThemeMapService to drop its own cache. clear maps a short type name to one service
 * and method name and builds a narrower pattern from them.
 */
package com.drarenor.athena.uibot.api.cache;

import com.drarenor.athena.appcore.cache.CacheManager;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/cache")
public class CacheController {
    @Autowired
    CacheManager cacheManager;
    @Autowired
    ThemeMapService themeMapService;

    @GetMapping("reset")
    public ResponseEntity<?> reset(){
        // This runs before the theme map call, so local entries are already removed even if that
        // call fails.
        cacheManager.batchDelete("uibot:cache:","*");
        // The returned string is only logged; the response is ok whatever it holds.
        String result = themeMapService.deleteKmCache();
        log.info("delete km server cache with result:{}",result);
        return ResponseEntityWrapper.wrapperOk();
    }

    @GetMapping("clear/{type}")
    public ResponseEntity<?> clear(@PathVariable String type){
        String serviceName="";
        String functionName="";
        // Any type not listed leaves both names empty, so the pattern becomes ".(*)".
        switch(type){
            case "metadata":
                serviceName="MetadataService";
                functionName="getMetadata";
                break;
            case "esp":
                serviceName="ESPService";
                functionName="getTenantProductListGet";
                break;
            case "tag":
                serviceName="ThemeMapService";
                functionName="getMetadataTag";
                break;
            case "kg":
                serviceName="ThemeMapService";
                functionName="getProjectAction";
                break;
        }
        cacheManager.batchDelete("uibot:cache:",this.getFormatKey(serviceName,functionName));
        return ResponseEntityWrapper.wrapperOk();
    }

    /**
     * For example, "ESPService" and "getTenantProductListGet" give
     * "ESPService.getTenantProductListGet(*)".
     */
    private String getFormatKey(String serviceName,String functionName) {
        return String.format("%s.%s(*)", serviceName, functionName);
    }
}
