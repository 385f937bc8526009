/*
 * One batch notice for AIM: a tenant, the target user ids and a message body of any serialisable
 * shape.
 */
package com.drarenor.athena.semc.proxy.aim.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class MessageBatchUserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tenantId;

    private List<String> userIdList;

    private Object message;
}
