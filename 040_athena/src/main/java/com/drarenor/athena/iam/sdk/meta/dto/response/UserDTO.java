/*
 * Data holder for a user's sid, id, name, email and telephone.
 */
package com.drarenor.athena.iam.sdk.meta.dto.response;

import lombok.Data;

@Data
public class UserDTO {

    private Long sid;

    private String id;

    private String name;

    private String email;

    private String telephone;
}
