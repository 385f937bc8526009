// A stand-in for the platform's DAP framework: verifies a user token at IAM and returns the user's profile.
package com.drarenor.gateway.token;

import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMService;
import com.drarenor.iam.ServiceModel;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class TokenService {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** the profile (tenantId, tenantSid, tenantName, userId, userName, userSid, ...) of a valid token */
    public Map<String, Object> verifyIamToken(String token) throws Exception {
        ServiceModel model = new ServiceModel();
        model.setInvokeURL("/api/iam/v2/identity/token/analyze");
        model.setRequestMethod(DWRequestMethod.POST);
        model.setToken(token);
        HttpResponseModel response = (HttpResponseModel) IAMService.invoke(model);
        if (response.getHttpStatusCode() != 200) {
            throw new SecurityException("IAM rejected the token: " + response.getHttpStatusCode() + " " + response.getResponseBody());
        }
        Map<String, Object> profile = MAPPER.readValue(response.getResponseBody(), new TypeReference<Map<String, Object>>() {
        });
        if (!profile.containsKey("userSid") && profile.containsKey("sid")) {
            profile.put("userSid", profile.get("sid"));
        }
        return profile;
    }
}
