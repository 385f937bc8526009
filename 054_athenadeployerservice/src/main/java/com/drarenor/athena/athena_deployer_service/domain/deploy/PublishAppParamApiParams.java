/*
 * Groups the environment, the API management domain and its integration token with the list of app
 * parameter APIs. Lombok supplies accessors and value equality.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Data
public class PublishAppParamApiParams {
    private String env;
    private String apimgmtDomain;
    private String apimgmtIntegrationToken;
    private List<JSONObject> appParamApiList;
}
