/*
 * Carries one MessageDO together with a tenant id and a list of user ids.
 */
package com.drarenor.athena.atmc.http.domain.message;

import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import lombok.Data;

import java.util.List;

/**
 * MessageBatchUserDTO
 */
@Data
public class MessageBatchUserDTO {
    private MessageDO message;
    private String tenantId;
    private List<String> userIdList;
}
