/*
 * @Data bean of a login name and a password, both plain strings.
 */
package com.drarenor.athena.athenadeployer.dto.user;

import lombok.Data;

@Data
public class UserLoginDTO {
    private String name;
    private String password;
}
