/*
 * An authentication token whose principal is just a user name and which carries no credentials.
 */
package com.drarenor.athena.security.custom;

import org.springframework.security.authentication.AbstractAuthenticationToken;

public class AuthorizedUserAuthentication extends AbstractAuthenticationToken {

    private final String userName;

    public AuthorizedUserAuthentication(String userName) {
        // Passing null gives the token an empty authority list, and it stays unauthenticated until
        // setAuthenticated is called on it.
        super(null);
        this.userName = userName;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return userName;
    }

}
