/*
 * Pairs an asaCode with a group id.
 */
package com.drarenor.athena.kg.report.hz.model.dataCollect;

import lombok.Data;

@Data
public class QueryConfigDTO {

    private String asaCode;

    private String groupId;
}
