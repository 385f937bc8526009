/*
 * User identified by id and name strings.
 */
package com.drarenor.athena.kg.authority;

import lombok.Data;

@Data
public class AuthorizedUser {

    private String id;

    private String name;
}
