/*
 * Board group record saved by DataBoardGroupServiceImpl, which fills tenantId and userId from the
 * request context and lists groups sorted by orderId.
 */
package com.drarenor.athena.agiledataquery.model.dataBoard;

import lombok.Data;

@Data
public class DataBoardGroupConfig {

    private String groupId;

    private String groupValue;

    private Integer orderId;

    private String tenantId;

    private String userId;

    private String userName;
}
