/*
 * Lombok @Data generates the accessors, equals, hashCode and toString for a status id and a list
 * of API entries.
 */
package com.drarenor.athena.athenadeployer.domain.model;

import java.util.List;

import lombok.Data;

@Data
public class ApiMgmtDeleteModel {
    private int statusId;
    private List<ApiMgmtBaseInfo> apiList;
}
