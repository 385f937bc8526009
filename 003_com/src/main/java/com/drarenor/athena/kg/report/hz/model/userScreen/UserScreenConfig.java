/*
 * Lombok data holder for a named screen configuration with its bk code, owning tenant and user,
 * and creation date.
 */
package com.drarenor.athena.kg.report.hz.model.userScreen;

import lombok.Data;

import java.util.Date;

@Data
public class UserScreenConfig {

    private String code;

    private String name;

    private String bkCode;

    private String tenantId;

    private String userId;

    private Date createDate;
}
