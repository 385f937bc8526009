/*
 * Wraps one AuthorizedUser in the user field, which is null until set.
 */
package com.drarenor.athena.agiledataquery.model.authority;

import lombok.Data;

@Data
public class AuthorizedUserResult {

    private AuthorizedUser user;
}
