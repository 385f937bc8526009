/*
 * Deletes Redis cache keys by pattern and offers pass-through methods annotated @Lang. cleanCache
 * picks the patterns from the request's clean type and sums how many keys each pattern matched.
 */
package com.drarenor.athena.kmservice.service;

import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.povo.CleanCacheReq;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class KmGeneralService {

    private static final Logger log = LoggerFactory.getLogger(KmGeneralService.class);

    @Autowired
    RedisTemplate redisTemplate;

    @Autowired
    @Qualifier(value = "commonRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Type null or 0 clears everything under the system prefix, 1 clears each listed tenant, and 2
     * deletes each caller-given pattern. Any other type, or type 1 or 2 with a null list, returns
     * 0. For example, type 1 with two tenants matching 3 and 2 keys returns 5.
     */
    public Integer cleanCache(CleanCacheReq req) {
        Integer count = 0;
        //全部清理
        if (null == req.getCleanType() || 0 == req.getCleanType()) {
            count = deleteKeys("knowledgegraph:SYSTEM:*");
        }
        //按照租户清理
        if (null != req.getCleanType() && 1 == req.getCleanType() && null != req.getTenants()) {
            for (String tenantId : req.getTenants()) {
                count += deleteKeys("knowledgegraph:SYSTEM:" + tenantId + ":*");
            }
        }

        //清理指定的清理缓存
        if (null != req.getCleanType() && 2 == req.getCleanType() && null != req.getPatterns()) {
            for (String pattern : req.getPatterns()) {
                count += deleteKeys(pattern);
            }
        }
        return count;
    }

    /**
     * Unlike the pattern overload, this returns the count that Redis itself reports as deleted.
     */
    public Long deleteKeys(List<String> keys) throws Exception {
        Long delete = redisTemplate.delete(keys);
        return delete;
    }

    /**
     * The count is the size of the set found by keys(pattern) before deletion, not the delete
     * result.
     */
    private Integer deleteKeys(String pattern) {
        Set keys = redisTemplate.keys(pattern);
        redisTemplate.delete(keys);
        return keys.size();
    }

    /**
     * 原样返回, 由 @Lang 切面处理返回值
     */
    @Lang
    public <T> List<T> handleLang(List<T> list) {
        return list;
    }


    /**
     * This generic overload takes any single object, while the List overload above is chosen for
     * list arguments.
     */
    @Lang
    public <T> T handleLang(T t) {
        return t;
    }


}
