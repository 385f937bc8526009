package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

/**
 * A value scheme of the operation platform: which entity of which product is read, how, and how often.
 */
@Data
public class CronEntity {

    private String productName;

    private String productCode;

    private String productType;

    private String entityType;

    private String properNoun;

    private String synonym;

    private String selectSql;

    private String totalSql;

    private String totalQuerySchema;

    private String selectQuerySchema;

    /**
     * When the scheme runs. ExecuteFrequency gives the field formats.
     */
    private ExecuteFrequency frequency;

    /** whether the scheme is in use; a stopped one removes its job */
    private Boolean status;
}
