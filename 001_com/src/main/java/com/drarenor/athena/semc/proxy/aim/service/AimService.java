/*
 * Contract for the aim proxy: resolve a tenant's route kind, drop a socket's message channel, and
 * send notice messages in batches.
 */
package com.drarenor.athena.semc.proxy.aim.service;

import com.drarenor.athena.semc.proxy.aim.dto.MessageBatchUserDTO;
import com.drarenor.athena.semc.proxy.aim.dto.TenantRouteTypeEnum;

import java.util.List;

public interface AimService {

    TenantRouteTypeEnum getTenantRouteType(String tenantId);

    void removeMessageChannel(String socketId);

    TenantRouteTypeEnum getTenantRouteTypeBySemcWeb();

    void sendNoticeMessage(List<MessageBatchUserDTO> requests);

}
