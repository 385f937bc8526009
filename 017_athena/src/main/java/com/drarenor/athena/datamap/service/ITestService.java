/*
 * Declares endpoints under /test that take at most two strings or one map and return a String or
 * an Object. All but two carry @AllowAnonymous. getTest04 and getTest05 lack that annotation, and
 * they are the only methods that declare DWBusinessException.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

import java.util.Map;

@DWRestfulService
public interface ITestService extends DWService {

    @AllowAnonymous
    @DWRequestMapping(path = "/test/test01",method = DWRequestMethod.GET)
    String getTest01(String test);

    /**
     * The only POST here, and it takes a Map<String, Object> argument.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/test/test02",method = DWRequestMethod.POST)
    Object postTest02(Map<String, Object> body);

    @AllowAnonymous
    @DWRequestMapping(path = "/test/test_neo4j",method = DWRequestMethod.GET)
    Object getTest_neo4j(String test);

    @AllowAnonymous
    @DWRequestMapping(path = "/test/logLevel",method = DWRequestMethod.GET)
    String getLogLevel(String level);

    @DWRequestMapping(path = "/test/test04",method = DWRequestMethod.GET)
    Object getTest04(String test) throws DWBusinessException;

    @DWRequestMapping(path = "/test/test05",method = DWRequestMethod.GET)
    Object getTest05(String test) throws DWBusinessException;

    /**
     * The set and get pair both take a key and return a String, and the set also takes a value.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/test/redisSet",method = DWRequestMethod.GET)
    String getRedisSet(String key, String value);

    @AllowAnonymous
    @DWRequestMapping(path = "/test/redisGet",method = DWRequestMethod.GET)
    String getRedisGet(String key);

    /**
     * These two take a key and return an untyped Object.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/test/statics",method = DWRequestMethod.GET)
    Object getStatics(String key);

    @AllowAnonymous
    @DWRequestMapping(path = "/test/stack",method = DWRequestMethod.GET)
    Object getStack(String key);
}
