/*
 * Event payload for an operation on a work item linked to a card, with a sequence id and retry
 * count. The Lombok builder and all-args constructor leave EventBaseModel's fields unset.
 */
package com.drarenor.athena.atmc.common.event.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskWorkItemMessageModel extends EventBaseModel {
    private Long cardId;
    private String cardType;
    private String tenantId;
    private String optType;
    private Long workItemId;
    private String seqId;
    private Integer retryCount;
}
