/*
 * Reads the current request's user from the Spring Security context. It returns null when no
 * authentication is present, for example on requests the filter chain skips. It throws
 * BusinessException when the authentication is of another type, and otherwise returns the UserPO
 * held in the authentication's details.
 */
package com.drarenor.athena.service;

import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.security.custom.AuthorizedUserAuthentication;
import com.drarenor.athena.security.custom.AuthorizedUserDetails;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class UserInfoService implements UserInfoInterface {

    /**
     * 获取用户登录信息
     */
    @Override
    public UserPO getCurrentUser() {
        if(null == SecurityContextHolder.getContext().getAuthentication()){
            return null;
        }
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(!(authentication instanceof AuthorizedUserAuthentication)){
            throw new BusinessException("User transformation error");
        }
        // This cast assumes the code that built the AuthorizedUserAuthentication stored an
        // AuthorizedUserDetails with setDetails. With any other details object the cast fails, and
        // with null details the next line throws.
        AuthorizedUserDetails authorizedUserDetails = (AuthorizedUserDetails) authentication.getDetails();
        return authorizedUserDetails.getDetails();
    }

}
