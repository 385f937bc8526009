/*
 * Routes a model data query to the BMD or DCP service according to the dataSource name, and wraps
 * the service result in a response map under code 200. The two services are filled by Spring field
 * injection, so they are set only when the instance is a Spring-managed bean.
 */
package com.drarenor.athena.smartdata.sdk;

import com.drarenor.athena.smartdata.sdk.service.BmdService;
import com.drarenor.athena.smartdata.sdk.service.DcpService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class InvokerProxy {
    @Autowired
    private BmdService bmdService;

    @Autowired
    private DcpService dcpService;

    /**
     * model数据源取数接口
     * @param dataSource
     * @param querySchema model请求参数
     * @param tenantId
     * @param locale
     * @param userToken
     * @param routerKey
     * @return Map<String, Object> 返回数据
     * @throws Exception
     */
    public Map<String, Object> getData(String dataSource, Map<String, Object> querySchema,
                                String tenantId, String locale, String userToken, String routerKey) throws Exception {
        Map<String, Object> responseData = new HashMap<>(3);
        Map<String, Object> data = new HashMap<>(3);
        // Matching is exact and case-sensitive. Any other value, including null, calls neither
        // service and returns the empty map created above, still under code 200.
        if("bmd".equals(dataSource)) {
        	data = bmdService.getBmdModelDataQuery(querySchema, tenantId, locale, userToken, routerKey);
        }else if("dcp".equals(dataSource)) {
        	data = dcpService.getDcpModelDataQuery(querySchema, tenantId, locale, userToken, routerKey);
        }
        // Code 200 is set on every path that returns. A service failure propagates as an exception
        // instead of producing a different code.
        responseData.put("code", 200);
        responseData.put("data", data);
        
        return responseData;
    }
}
