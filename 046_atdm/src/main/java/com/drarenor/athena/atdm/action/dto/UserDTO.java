/*
 * User record from IAM; type is read as 0 for internal, 1 for external.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

@Data
public class UserDTO {

    private String id;

    private String name;

    private String email;

    private Integer type;
}
