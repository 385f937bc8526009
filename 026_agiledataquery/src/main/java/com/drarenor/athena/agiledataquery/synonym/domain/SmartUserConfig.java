package com.drarenor.athena.agiledataquery.synonym.domain;

import java.util.Date;

import lombok.Data;

/**
 * A user the tenant has set up as a smart-data user.
 */
@Data
public class SmartUserConfig {

    /**
     * Plain bean with no Mongo mapping annotations.
     */
    private String id;

    private String tenantId;

    private String userId;

    private String userName;

    private String createBy;

    private Date createDate;
}
