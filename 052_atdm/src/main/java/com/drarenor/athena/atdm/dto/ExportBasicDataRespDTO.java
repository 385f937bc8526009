/*
 * Describes one exportable basic-data entry: name, last upload time, category, scene, type, and
 * action and activity ids, all as strings.
 */
package com.drarenor.athena.atdm.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ExportBasicDataRespDTO {
    private String name;
    private String latestUploadTime;
    private String category;
    private String scene;
    private String actionId;
    private String activityId;
    private String type;
}
