/*
 * Loads a user record by name through UserPoMongoDao and wraps it in AuthorizedUserDetails, which
 * is the object TokenAuthenticationProvider receives through SecurityConfig.
 */
package com.drarenor.athena.security.custom;

import com.drarenor.athena.dao.UserPoMongoDao;
import com.drarenor.athena.mysql.domain.user.UserPO;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * 自定的UserDetailService
 * 用于Spring Security中
 */
@Component
@RequiredArgsConstructor
public class MyUserDetailService implements UserDetailsService {
    private final UserPoMongoDao userMongoDao;


    @Override
    public UserDetails loadUserByUsername(String name) throws UsernameNotFoundException {
        UserPO userPO = userMongoDao.selectByName(name);
        // An unknown name throws UsernameNotFoundException, the exception Spring Security expects
        // for this case. The message is the same for every name.
        if (userPO == null) {
            throw new UsernameNotFoundException("User not found");
        }
        return new AuthorizedUserDetails(userPO);
    }

}
