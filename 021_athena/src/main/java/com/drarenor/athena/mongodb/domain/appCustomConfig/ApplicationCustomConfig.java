/*
 * Maps a document of the collection applicationCustomConfig: an application's custom configuration
 * with its tenant, its list of custom controls, and who created and last edited it.
 */
package com.drarenor.athena.mongodb.domain.appCustomConfig;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "applicationCustomConfig")
public class ApplicationCustomConfig {

    @Id
    private String id;
    private String application;
    private String adpCode;
    private String adpTenantId;
    private String name;
    /**
     * Each entry carries only a control type.
     */
    private List<CustomControlRes> customControl;

    private String createBy;
    private Date createDate;
    private String editBy;
    private Date editDate;
}
