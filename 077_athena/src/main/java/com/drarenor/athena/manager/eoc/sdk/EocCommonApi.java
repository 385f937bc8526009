/*
 * Posts one user id to the agent-target endpoint under the configured eoc.uri base, with the
 * caller's token in a request header, and returns the reply bound to a result wrapper around a
 * list of proxy-user records.
 */
package com.drarenor.athena.manager.eoc.sdk;

import com.drarenor.athena.manager.common.util.DwAHttpUtil;
import com.drarenor.athena.manager.eoc.sdk.meta.constants.EocApiConstant;
import com.drarenor.athena.eoc.sdk.meta.dto.EocResultDTO;
import com.drarenor.athena.manager.eoc.sdk.meta.dto.response.ProxyUserDTO;
import com.galritor.agile.framework.core.config.JaProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;

public class EocCommonApi {

    private static String getCacUri() {
        return JaProperty.get("eoc.uri");
    }

    public static EocResultDTO<List<ProxyUserDTO>> getProxyTargetUsers(String userId, String token) {
        // The token goes under the same header name as EocConstant.IAM_USER_TOKEN, and
        // HttpHeaders.add appends a value rather than replacing one.
        Function<HttpHeaders, HttpHeaders> headersFunction = headers -> {
            headers.add("digi-middleware-auth-user", token);
            return headers;
        };
        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        // Base and path are joined by plain concatenation, so eoc.uri must end with a separator.
        return DwAHttpUtil.post(getCacUri() + EocApiConstant.EMP_AGENT_TARGET,
                param,
                new ParameterizedTypeReference<EocResultDTO<List<ProxyUserDTO>>>() {}, headersFunction);
    }
}
