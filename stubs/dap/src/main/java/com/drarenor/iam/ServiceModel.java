// A stand-in for the platform's DAP framework: one call to the IAM service: path, method, parameters and tokens.
package com.drarenor.iam;

import com.drarenor.app.service.restful.DWRequestMethod;

import java.util.Map;

import lombok.Data;

@Data
public class ServiceModel {

    /** the IAM path, appended to setting iamUrl */
    private String invokeURL;
    private DWRequestMethod requestMethod;
    private Map<String, Object> params;
    /** the user token; the current request's token when null */
    private String token;
    /** the app token; setting iamApToken when null */
    private String applicationToken;
}
