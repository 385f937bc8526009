/*
 * Turns an authentication that holds only a principal into an authenticated one by loading the
 * user through the injected UserDetailsService.
 */
package com.drarenor.athena.security.custom;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;

/**
 * TokenFilter 解析 token 后，按用户名载入设计器用户
 */
@RequiredArgsConstructor
public class TokenAuthenticationProvider implements AuthenticationProvider {

    private final UserDetailsService userDetailsService;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The principal has to be the user name as a String; any other principal type fails the
        // cast with ClassCastException.
        UserDetails userDetails = userDetailsService.loadUserByUsername((String) authentication.getPrincipal());
        // Builds a new authentication object instead of changing the input, and attaches the
        // loaded user details as its details.
        AuthorizedUserAuthentication authenticated = new AuthorizedUserAuthentication(userDetails.getUsername());
        authenticated.setDetails(userDetails);
        authenticated.setAuthenticated(true);
        return authenticated;
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // The provider manager routes only AuthorizedUserAuthentication and its subclasses to this
        // provider.
        return AuthorizedUserAuthentication.class.isAssignableFrom(authentication);
    }
}
