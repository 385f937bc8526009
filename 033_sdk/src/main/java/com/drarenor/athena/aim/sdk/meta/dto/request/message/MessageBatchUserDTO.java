/*
 * Request body that pairs one MessageDTO with one tenant and a list of that tenant's user ids.
 */
package com.drarenor.athena.aim.sdk.meta.dto.request.message;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 发给一个租户下多个用户的消息
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MessageBatchUserDTO {

    private String tenantId;

    private List<String> userIdList;

    private MessageDTO message;
}
