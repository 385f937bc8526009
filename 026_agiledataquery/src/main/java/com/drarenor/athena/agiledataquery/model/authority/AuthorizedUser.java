/*
 * Lombok bean pairing a string id with a name; both stay null until set.
 */
package com.drarenor.athena.agiledataquery.model.authority;

import lombok.Data;

@Data
public class AuthorizedUser {

    private String id;

    private String name;
}
