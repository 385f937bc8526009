package com.drarenor.athena.agiledataquery.model.file;

import lombok.Data;

/**
 * A user's file, kept at DMC (dmcId) and reached by url.
 */
@Data
public class FileDocument {

    private String id;

    private String tenantId;

    private String userId;

    private String name;

    private String type;

    private String url;

    private String dmcId;

    /**
     * createDate is a plain String; no date format is enforced here.
     */
    private String createDate;
}
