/*
 * Queries the IAM service over HTTP for a user's roles or for a single role. Each request posts a
 * JSON body to a path under the configured IAM base URI, with the caller's token in the
 * digi-middleware-auth-user header. judgeSuperAdmin builds on queryUserRoles and looks only at the
 * role ids it returns. Both HTTP methods log the request body with an IAM-specific error code and
 * rethrow any failure wrapped by ExceptionUtil, so callers get an exception rather than a null on
 * transport or mapping errors.
 */
package com.drarenor.athena.uibot.iam;

import com.drarenor.athena.appcore.util.ExceptionUtil;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.iam.RoleService;
import com.drarenor.athena.uibot.support.iam.domain.RoleDTO;
import com.drarenor.athena.uibot.support.iam.domain.UserRoleDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@Slf4j
public class RoleServiceImpl implements RoleService {

    @Autowired
    EnvProperties envProperties;
    @Autowired
    RestTemplate restTemplate;

    /**
     * Posts {"id": userId} and returns the roles list from the UserRoleDTO body; an absent body
     * yields a new empty list instead.
     */
    @Override
    public List<RoleDTO> queryUserRoles(String userId, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        Map<String, String> param = new HashMap<>();
        param.put("id", userId);
        HttpEntity httpEntity = new HttpEntity(param, headers);
        String url = envProperties.getIamUri() + "/api/iam/v2/user/role";
        try {
            ResponseEntity<UserRoleDTO> roleResponseEntity = restTemplate.postForEntity(url, httpEntity, UserRoleDTO.class);
            if (roleResponseEntity.getBody() == null) {
                return new ArrayList<>();
            }
            return roleResponseEntity.getBody().getRoles();
        } catch (Exception ex) {
            // A failure from the call or from mapping the body is logged with the serialized
            // request body, then rethrown under the IAM_V2_USER_ROLE code.
            log.error("{}, 请求body体：{}, 报错信息：", ErrorCodeEnum.IAM_V2_USER_ROLE.getErrCode(), JsonUtils.objectToString(param), ex);
            throw ExceptionUtil.wrap(ErrorCodeEnum.IAM_V2_USER_ROLE.getErrCode(), ex);
        }
    }

    /**
     * Uses the same request shape as queryUserRoles but against the single-role path; an absent
     * body returns null here, not an empty value.
     */
    @Override
    public RoleDTO query(String id,String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        HttpEntity httpEntity = new HttpEntity(param, headers);
        String url = envProperties.getIamUri() + "/api/iam/v2/role";
        try {
            ResponseEntity<RoleDTO> roleResponseEntity = restTemplate.postForEntity(url, httpEntity, RoleDTO.class);
            if (roleResponseEntity.getBody() == null) {
                return null;
            }
            return roleResponseEntity.getBody();
        } catch (Exception ex) {
            log.error("{}, 请求body体：{}, 报错信息：", ErrorCodeEnum.IAM_V2_ROLE.getErrCode(), JsonUtils.objectToString(param), ex);
            throw ExceptionUtil.wrap(ErrorCodeEnum.IAM_V2_ROLE.getErrCode(), ex);
        }
    }

    /**
     * Returns false for a null or empty role list, and errors from queryUserRoles propagate
     * unchanged. For example, role ids [admin, superadmin] give one match, so the result is true.
     */
    @Override
    public Boolean judgeSuperAdmin(String userId, String token) {
        List<RoleDTO> roleDTOList = this.queryUserRoles(userId,token);
        if (CollectionUtils.isEmpty(roleDTOList)) {
            return false;
        }
        Boolean isSuperAdmin = false;
        // The match is an exact, case-sensitive comparison of each role id with superadmin, so an
        // id of SuperAdmin would not count.
        List<RoleDTO> superAdminRoleList = roleDTOList.stream().filter(x -> "superadmin".equals(x.getId())
        ).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(superAdminRoleList)) {
            isSuperAdmin = true;
        }
        return isSuperAdmin;
    }

}
