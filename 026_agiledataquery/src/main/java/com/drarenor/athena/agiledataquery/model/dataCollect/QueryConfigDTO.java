/*
 * Filter input for DataBoardServiceImpl.postQueryDataBoardConfig: an asaCode and an optional
 * groupId.
 */
package com.drarenor.athena.agiledataquery.model.dataCollect;

import lombok.Data;

@Data
public class QueryConfigDTO {

    private String asaCode;

    private String groupId;
}
