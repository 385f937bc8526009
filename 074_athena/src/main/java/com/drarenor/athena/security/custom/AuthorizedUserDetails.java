/*
 * Wraps a UserPO as a Spring Security UserDetails: the username is the user's name, and the object
 * has no authorities and no password.
 */
package com.drarenor.athena.security.custom;

import com.drarenor.athena.mysql.domain.user.UserPO;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 认证后放在 Authentication details 中的登录用户
 */
public class AuthorizedUserDetails implements UserDetails {

    private final UserPO details;

    public AuthorizedUserDetails(UserPO details) {
        this.details = details;
    }

    public UserPO getDetails() {
        return details;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return Collections.emptyList();
    }

    @Override
    public String getPassword() {
        // No password is held, because this object only carries the user's data.
        return null;
    }

    @Override
    public String getUsername() {
        // A null UserPO passed to the constructor makes this throw NullPointerException.
        return details.getName();
    }
}
