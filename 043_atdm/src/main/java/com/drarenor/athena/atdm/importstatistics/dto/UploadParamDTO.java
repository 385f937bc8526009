/*
 * Upload parameters: master, activity and action ids, an application and a locale;
 * AbtServiceImpl.handleUpload sends an instance as the uploadParam part.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

@Data
public class UploadParamDTO {

    private String masterId;

    private String activityId;

    private String actionId;

    private String application;

    private String locale;
}
