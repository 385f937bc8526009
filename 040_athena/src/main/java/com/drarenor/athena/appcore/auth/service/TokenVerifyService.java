package com.drarenor.athena.appcore.auth.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.domain.IdentityUser;
import com.drarenor.athena.iam.sdk.manager.IamAuthManager;
import com.drarenor.athena.iam.sdk.manager.IamManager;

import org.springframework.beans.BeanUtils;

/**
 * Verifies tokens against IAM.
 */
public class TokenVerifyService {

    /**
     * The bean copy matches properties by name and type, so a field of this class with no
     * counterpart stays null.
     */
    public AuthoredUser getUserInfo(String token) {
        AuthoredUser authoredUser = new AuthoredUser();
        BeanUtils.copyProperties(IamAuthManager.getUserInfo(token), authoredUser);
        // Set after the copy so the token passed in always wins over any token property the IAM
        // result carries.
        authoredUser.setToken(token);
        return authoredUser;
    }

    /**
     * Identity of the token; for an agent identity the user it acts for.
     */
    public IdentityUser queryIdentityUser(String token) {
        return IamAuthManager.analyzeToken(token, IdentityUser.class);
    }

    /**
     * Token of the tenant's integration account.
     */
    public String queryApiVirtualToken(String tenantId) {
        return IamManager.queryApiVirtualToken(tenantId).getToken();
    }
}
