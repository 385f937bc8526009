/*
 * Request body binding a list of APIs to one project and some of its versions.
 */
package com.drarenor.athena.apimgmt.dto;

import java.util.List;
import lombok.Data;

@Data
public class ApiBindProjectVersionReqDto {
    private List<Long> apiIds;
    private Long projectId;
    private List<Long> projectVersionIds;
}
