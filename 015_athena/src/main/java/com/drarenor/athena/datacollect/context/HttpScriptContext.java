/*
 * Holds one HTTP collection call's URL, request body and headers, and response body and headers,
 * on top of a shared collect context.
 */
package com.drarenor.athena.datacollect.context;

import com.drarenor.athena.datacollect.api.dto.AssetCollectApiRequest;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HttpScriptContext extends BaseScriptContext {
    private String url;
    private AssetCollectApiRequest requestBody;
    private Map<String, Object> requestHeader;
    private Object responseBody;
    private Map<String, String> responseHeader;

    public HttpScriptContext(CollectContext collectContext) {
        super(collectContext);
    }

}
