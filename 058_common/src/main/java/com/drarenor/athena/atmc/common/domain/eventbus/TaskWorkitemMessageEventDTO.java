/*
 * Lombok data carrier that extends a TaskWorkitemMessage with an operation type, work item id,
 * sequence id and retry count, and is Serializable.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import com.drarenor.athena.atmc.common.domain.TaskWorkitemMessage;
import lombok.Data;

import java.io.Serializable;

@Data
public class TaskWorkitemMessageEventDTO extends TaskWorkitemMessage implements Serializable {

    private String optType;

    private Long workItemId;

    private String seqId;

    private Integer retryCount;

}
