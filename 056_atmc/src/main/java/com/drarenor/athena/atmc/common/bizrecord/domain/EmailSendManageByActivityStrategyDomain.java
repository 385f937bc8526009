/*
 * Extends the base strategy domain with a single activity id, with accessors, equals, hashCode and
 * toString generated by Lombok's @Data.
 */
package com.drarenor.athena.atmc.common.bizrecord.domain;

import lombok.Data;

@Data
public class EmailSendManageByActivityStrategyDomain extends BizManageStrategyDomain {
    private Long activityId;

}
