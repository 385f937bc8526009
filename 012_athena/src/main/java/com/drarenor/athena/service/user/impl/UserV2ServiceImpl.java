/*
 * Runs the login, logout and tenant-switch flows against IAM. Login sends the converted
 * credentials, copies the returned token and identity back into the request object, fills in a
 * default branch, saves the user by name and maps the result. Logout and tenant switch use the
 * token stored on the current thread, so it has to be set for the request beforehand.
 */
package com.drarenor.athena.service.user.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.BranchConfig;
import com.drarenor.athena.dao.UserPoMongoDao;
import com.drarenor.athena.dto.SwitchTenantLoginResDto;
import com.drarenor.athena.dto.UserLoginDto;
import com.drarenor.athena.dto.UserLoginResDto;
import com.drarenor.athena.http.IamServiceApiHelper;
import com.drarenor.athena.http.iam.dto.AuthorizedTenantInfo;
import com.drarenor.athena.mapper.UserConvertMapper;
import com.drarenor.athena.service.user.UserV2Service;
import com.drarenor.athena.utils.CurThreadInfoUtils;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class UserV2ServiceImpl implements UserV2Service {

    private final IamServiceApiHelper iamServiceApiHelper;
    private final UserConvertMapper userConvertMapper;
    private final UserPoMongoDao userPoMongoDao;
    private final BranchConfig branchConfig;

    @Override
    public UserLoginResDto login(UserLoginDto userLoginDto) {
        JSONObject identity = iamServiceApiHelper.login(userConvertMapper.toIamUserLoginReqDto(userLoginDto));
        // A missing body or an empty token counts as a failed login, even when IAM answered with a
        // success status.
        if (identity == null || StringUtils.isEmpty(identity.getString("token"))) {
            throw new BusinessException("login failed");
        }
        // The same IAM token fills both token and iamToken.
        userLoginDto.setToken(identity.getString("token"));
        userLoginDto.setIamToken(identity.getString("token"));
        userLoginDto.setUserId(identity.getString("userId"));
        userLoginDto.setUserName(identity.getString("userName"));
        userLoginDto.setDefaultTenantId(identity.getString("tenantId"));
        userLoginDto.setDefaultTenantName(identity.getString("tenantName"));
        // A branch sent by the client is kept; only an empty one takes the configured default.
        if (StringUtils.isEmpty(userLoginDto.getCurrentBranch())) {
            userLoginDto.setCurrentBranch(branchConfig.getDefaultBranch());
        }
        // Written after the identity fields are filled in, so the stored record holds the IAM ids,
        // default tenant and branch.
        userPoMongoDao.saveByName(userConvertMapper.toUserPO(userLoginDto));
        UserLoginResDto res = userConvertMapper.toUserLoginResDto(userLoginDto);
        // sid from the IAM identity is read as a Long and set after mapping.
        res.setIamId(identity.getLong("sid"));
        return res;
    }

    @Override
    public void logout() {
        iamServiceApiHelper.logout(CurThreadInfoUtils.getToken());
    }

    @Override
    public SwitchTenantLoginResDto changeTenant(String tenantId) {
        String token = CurThreadInfoUtils.getToken();
        // The tenant id has to be among the user's authorized tenants. Otherwise BusinessException
        // is thrown and IAM is never asked for a new token.
        AuthorizedTenantInfo tenant = iamServiceApiHelper.queryUserTenants(token).stream()
                .filter(t -> tenantId.equals(t.getId())).findFirst()
                .orElseThrow(() -> new BusinessException("tenant not authorized: " + tenantId));
        // IAM refreshes the token by the tenant's numeric sid, not by its string id.
        JSONObject identity = iamServiceApiHelper.refreshTenantToken(token, tenant.getSid());
        String newToken = identity.getString("token");
        SwitchTenantLoginResDto res = new SwitchTenantLoginResDto();
        res.setToken(newToken);
        res.setIamToken(newToken);
        // The team id is fetched with the new token, so it belongs to the tenant just switched to.
        res.setTeamId(iamServiceApiHelper.getTenantTeamId(newToken));
        return res;
    }
}
