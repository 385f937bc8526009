/*
 * Carries a user id plus lists of app codes and codes.
 */
package com.drarenor.athena.agiledataquery.dto;

import java.util.List;

import lombok.Data;

@Data
public class QueryPermissionSceneByCodeDTO {

    private String userId;

    private List<String> appCodes;

    private List<String> codes;
}
