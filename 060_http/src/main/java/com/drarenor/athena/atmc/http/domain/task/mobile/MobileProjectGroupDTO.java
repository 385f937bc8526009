/*
 * Holds one user's normal and abnormal counts for a project definition; the boxed Integers stay
 * null until set.
 */
package com.drarenor.athena.atmc.http.domain.task.mobile;

import lombok.Data;

@Data
public class MobileProjectGroupDTO {

    private String userId;

    private String userName;

    private String projectDefCode;

    private String projectDefName;

    private Integer normalNum;

    private Integer abnormalNum;

}
