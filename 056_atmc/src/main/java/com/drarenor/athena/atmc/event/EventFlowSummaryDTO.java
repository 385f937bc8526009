/*
 * Carries the event-flow MQ payload plus card, tenant, operation type, work item, sequence and
 * retry-count fields, with Lombok-generated accessors.
 */
package com.drarenor.athena.atmc.event;

import lombok.Data;

/** <pre>
 * (强)事件流汇总
 * </pre>
 */
@Data
public class EventFlowSummaryDTO extends EventFlowMqDTO {

    public Long cardId;

    private String cardType;

    private String tenantId;

    private String optType;

    private Long workItemId;

    private String seqId;

    private Integer retryCount;

}
