/*
 * Forwards a form-configuration sync request to the DDSM endpoint under the configured ddsmcUrl
 * and returns its response payload.
 */
package com.drarenor.athena.datamap.spi;

import com.drarenor.athena.datamap.povo.DapResponse;
import com.drarenor.athena.datamap.utils.DataMapUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class DdsmService {

    /**
     * logger
     */
    private static final Logger log = LoggerFactory.getLogger(DdsmService.class);


    /**
     * ddsmc地址
     */
    @Value("${ddsmcUrl}")
    private String ddsmUrl;

    /**
     * Posts params to the fixed sync path. Any exception is printed and turned into null, so a
     * null result can mean the call failed.
     */
    public Object ddsmSync(Map<String, Object> params) {
        try{
            DapResponse resp = DataMapUtils.request(ddsmUrl + "/restful/standard/ddsm/api/v2/integrated/form/config/sync", "post", params);
            return resp.getResponse();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }

}
