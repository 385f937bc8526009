/*
 * Answers the authentication framework's user questions: name and id come from the current UserPO
 * via UserHelper, and the tenant comes from the IAM token through the injected TenantService. When
 * no user name exists, the name falls back to the id of the current thread's token tenant.
 * @Primary makes this bean the preferred UserService.
 */
package com.drarenor.athena.proxy;

import com.drarenor.athena.auth.service.UserService;
import com.drarenor.athena.dto.TenantInfo;
import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.service.tenant.TenantService;
import com.drarenor.athena.utils.CurThreadInfoUtils;
import com.drarenor.athena.utils.user.UserHelper;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * 认证框架使用的 userService 实现
 */
@RequiredArgsConstructor
@Service("authUserService")
@Primary
public class UserServiceProxy implements UserService {
    private final TenantService tenantService;

    /**
     * 當前用戶名，無用戶時取當前 token 的租戶 id
     * @return
     */
    @Override
    public String getCurrentUser() {
        UserPO currentUser = UserHelper.getCurrentUser();
        String userName = null;

        if (currentUser != null) {
            userName = currentUser.getName();
        }
        // Tests userName rather than currentUser, so a user whose name is null also falls back to
        // the token tenant id; the result is null if neither exists.
        if (userName == null) {
            userName = Optional.ofNullable(CurThreadInfoUtils.getCurTokenTenant())
                    .map(TenantInfo::getId)
                    .orElse(null);
        }

        return userName;
    }

    /**
     * 始終返回 null
     * @return
     */
    @Override
    public String getToken() {
        return null;
    }

    /**
     * iam-token 獲取當前租戶
     * @return
     */
    @Override
    public String getTenantId() {
        // Resolves the tenant from the IAM token, not from the token tenant used in
        // getCurrentUser, so the two can differ.
        return tenantService.getTenantByToken(UserHelper.getCurrentIamToken());
    }


    /**
     * 獲取當前用戶id
     * @return
     */
    @Override
    public Long getCurrentUserId() {
        UserPO currentUser = UserHelper.getCurrentUser();
        return currentUser == null ? null : currentUser.getId();
    }


}
