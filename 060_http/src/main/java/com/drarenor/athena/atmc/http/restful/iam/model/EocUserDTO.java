package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

/**
 * EocUserDTO
 */
@Data
public class EocUserDTO {
    private String userId;
    /**
     * status and sid are Strings here, unlike the Boolean and Long in the EOC models.
     */
    private String status;
    private String deptId;
    private String deptName;
    private String id;
    private String name;
    private String userName;
    private String sid;
}
