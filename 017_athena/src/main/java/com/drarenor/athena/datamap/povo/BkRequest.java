/*
 * Lombok-backed request for business-key lookups that can carry a single objectValue and an
 * objectValues list at once.
 */
package com.drarenor.athena.datamap.povo;

import lombok.Data;

import java.util.List;

@Data
public class BkRequest {

    private String objectType;

    private String objectValue;

    private List<String> objectValues;

    private String entityName;

    private String taskCode;

    private String activityCode;

    private List<String> bk;

}
