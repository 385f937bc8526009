package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * UserDTO
 */
@Data
public class UserDTO {
    private String name;
    private String id;
    private Long sid;
    private String email;
    private String phone;
    /**
     * 0 internal, 1 external; queryUserType treats null as internal.
     */
    private Integer type;
}
