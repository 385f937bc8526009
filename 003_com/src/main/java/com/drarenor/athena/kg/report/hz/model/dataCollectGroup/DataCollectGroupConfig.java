/*
 * Group config entry holding a group id and value, an Integer order id, tenant id, asaCode, user
 * name and id, and a type string.
 */
package com.drarenor.athena.kg.report.hz.model.dataCollectGroup;

import java.util.Collection;
import lombok.Data;

@Data
public class DataCollectGroupConfig {

    private String groupId;

    private String groupValue;

    private Integer orderId;

    private String tenantId;

    private String asaCode;

    private String userName;

    private String userId;

    private String type;
}
