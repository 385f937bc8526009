package com.drarenor.athena.athenadeployer.service.impl;

import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.auth.service.UserService;

import org.springframework.stereotype.Service;

/**
 * 权限切面（064）所需的当前用户：取自请求时由 TenantTokenFilter 放入的 AthenaUserLocal
 */
@Service("authUserService")
public class AuthUserServiceImpl implements UserService {

    @Override
    public String getCurrentUser() {
        AthenaUser user = AthenaUserLocal.getUser();
        return user == null ? null : user.getUserId();
    }

    @Override
    public String getToken() {
        AthenaUser user = AthenaUserLocal.getUser();
        return user == null ? null : user.getToken();
    }

    @Override
    public String getTenantId() {
        AthenaUser user = AthenaUserLocal.getUser();
        return user == null ? null : user.getTenantId();
    }

    @Override
    public Long getCurrentUserId() {
        AthenaUser user = AthenaUserLocal.getUser();
        return user == null ? null : user.getSid();
    }
}
