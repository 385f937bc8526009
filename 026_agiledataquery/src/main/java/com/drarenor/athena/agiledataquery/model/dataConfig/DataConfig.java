package com.drarenor.athena.agiledataquery.model.dataConfig;

import lombok.Data;

/**
 * Data insight, recommend and search switches of an app for a tenant.
 */
@Data
public class DataConfig {

    private String id;

    private String tenantId;

    private String appCode;

    private String appName;

    /**
     * The switches are boxed Booleans, so an unset switch is null, which is distinct from false.
     */
    private Boolean enableDataInsights;

    private Boolean enableDataRecommend;

    private Boolean enableDataSearch;

    private String createDate;
}
