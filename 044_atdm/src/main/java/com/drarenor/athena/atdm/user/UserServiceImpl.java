/*
 * Looks up users in IAM and employees in EOC over HTTP. query posts tenant and user id and unwraps
 * a UserDTO. getEmpIdByUserId reads the employee id from EOC. queryUserType reuses query and maps
 * a missing user or type to 0.
 */
package com.drarenor.athena.atdm.user;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atdm.RemoteProperties;
import com.drarenor.athena.atdm.action.dto.UserDTO;
import com.drarenor.athena.atdm.action.gateway.UserService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户(IAM)与员工(EOC)查询
 */
@Service
public class UserServiceImpl implements UserService {

    @Autowired
    private RemoteProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public UserDTO query(String tenantId, String userId) {
        // The body keys are tenantId and id; a null tenantId is sent as a JSON null.
        Map<String, Object> body = new HashMap<>();
        body.put("tenantId", tenantId);
        body.put("id", userId);
        BaseResultDTO<UserDTO> result = restTemplate.exchange(envProperties.getIamUri() + "/api/iam/v2/user", HttpMethod.POST,
                new HttpEntity<>(body), new ParameterizedTypeReference<BaseResultDTO<UserDTO>>() {
                }).getBody();
        return result == null ? null : result.getResponseWithException("查询用户异常");
    }

    @Override
    public String getEmpIdByUserId(String tenantId, String userId) {
        // userId is concatenated into the query string without URL encoding; HttpEntity.EMPTY
        // sends no body or headers.
        BaseResultDTO<Map<String, Object>> result = restTemplate.exchange(envProperties.getEocUri() + "/api/eoc/v2/emp/info?userId=" + userId,
                HttpMethod.GET, HttpEntity.EMPTY, new ParameterizedTypeReference<BaseResultDTO<Map<String, Object>>>() {
                }).getBody();
        Map<String, Object> emp = result == null ? null : result.getResponseWithException("查询员工异常");
        // The id is returned as text whatever its JSON type; a missing employee or id gives null.
        return emp == null || emp.get("id") == null ? null : String.valueOf(emp.get("id"));
    }

    /**
     * 用户类型: 0 内部员工，1 外部用户；调用方传(用户id, token)
     */
    @Override
    public Integer queryUserType(String userId, String token) {
        // query is called with a null tenant, so the lookup relies on the user id alone.
        UserDTO user = query(null, userId);
        // Defaults to 0 when the user or its type is missing, so callers never receive null.
        return user == null || user.getType() == null ? 0 : user.getType();
    }
}
