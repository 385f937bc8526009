/*
 * Implements RoleService by POSTing {"id": userId} as JSON to the IAM user-role endpoint with the
 * current context's token. It returns the roles from the UserRoleDTO reply, or an empty list when
 * the reply or its roles are missing.
 */
package com.drarenor.athena.atmc.http.restful.iam.impl;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.http.constant.IamApiConstant;
import com.drarenor.athena.atmc.http.restful.iam.RoleService;
import com.drarenor.athena.atmc.http.restful.iam.model.RoleDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserRoleDTO;
import java.util.Collections;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class RoleServiceImpl implements RoleService {

    @Value("${iam.uri:}")
    private String iamUri;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 用户（当前用户的租户）的角色
     */
    @Override
    public List<RoleDTO> queryUserRoles(String userId) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Requires an authenticated context on the calling thread; the user whose roles are
        // queried may differ from the user whose token is sent.
        headers.add("digi-middleware-auth-user", AppAuthContextHolder.getContext().getAuthoredUser().getToken());
        // postForObject returns the deserialised body directly, which is null when IAM sends no
        // body.
        UserRoleDTO userRole = restTemplate.postForObject(iamUri + IamApiConstant.USER_ROLE, new HttpEntity<>(Collections.singletonMap("id", userId), headers), UserRoleDTO.class);
        // An immutable empty list covers both a null reply and a reply without roles, so callers
        // never receive null.
        return userRole == null || userRole.getRoles() == null ? Collections.emptyList() : userRole.getRoles();
    }
}
