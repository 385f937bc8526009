/*
 * Wraps one AuthorizedUser under the user property.
 */
package com.drarenor.athena.kg.authority;

import lombok.Data;

@Data
public class AuthorizedUserResult {

    private AuthorizedUser user;
}
