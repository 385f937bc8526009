/*
 * Declares test endpoints exposed as a restful service, each mapped by DWRequestMapping to a fixed
 * path under /test. All are GET except postTest05, which is POST. Most are marked AllowAnonymous;
 * getTest03, getTest04, postTest05 and getMockMetaData are not.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

/**
 * 测试接口
 */
@DWRestfulService
public interface ITestService extends DWService {

    @AllowAnonymous
    @DWRequestMapping(path = "/test/test01", method = DWRequestMethod.GET)
    String getTest01(String userId);

    @AllowAnonymous
    @DWRequestMapping(path = "/test/test02", method = DWRequestMethod.GET)
    String getTest02(String key, String value);

    /**
     * Only getTest03 and getTest06 declare DWBusinessException.
     */
    @DWRequestMapping(path = "/test/test03", method = DWRequestMethod.GET)
    String getTest03(String key) throws DWBusinessException;

    @DWRequestMapping(path = "/test/test04", method = DWRequestMethod.GET)
    String getTest04(String key);
    @DWRequestMapping(path = "/test/test05", method = DWRequestMethod.POST)
    String postTest05(String uri);

    @AllowAnonymous
    @DWRequestMapping(path = "/test/mock01", method = DWRequestMethod.GET)
    Object getMock01(String code);

    /**
     * Two endpoints over the same key name input, told apart only by their paths, bigRedisKeyValue
     * and bigRedisKeyValueScan.
     */
    @AllowAnonymous
    @DWRequestMapping(path = "/test/bigRedisKeyValue", method = DWRequestMethod.GET)
    String getBigRedisKeyValue(String keyName);
    @AllowAnonymous
    @DWRequestMapping(path = "/test/bigRedisKeyValueScan", method = DWRequestMethod.GET)
    String getBigRedisKeyValueScan(String keyName);
    @AllowAnonymous
    @DWRequestMapping(path = "/test/test06", method = DWRequestMethod.GET)
    String getTest06(String userId) throws DWBusinessException;

    /**
     * Takes both an app code and a tenant id, and like getMock01 returns Object rather than the
     * String the other endpoints return.
     */
    @DWRequestMapping(path = "/test/mockMetaData", method = DWRequestMethod.GET)
    Object getMockMetaData(String appCode, String tenantId);
}
