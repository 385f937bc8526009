/*
 * Binds an IAM user's ids, name and contact data; Lombok generates the accessors.
 */
package com.drarenor.athena.http.iam.dto;

import lombok.Data;

@Data
public class IamUserInfo {

    private String sid;
    private String id;
    private String name;
    private String email;
    private String telephone;
}
