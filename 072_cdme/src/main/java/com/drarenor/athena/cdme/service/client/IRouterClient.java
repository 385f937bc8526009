/*
 * Contract for a single deliver call that takes a tenant id and a token.
 */
package com.drarenor.athena.cdme.service.client;

import com.drarenor.athena.cdme.pojo.dto.ResultDto;

public interface IRouterClient {

    ResultDto deliver(String tenantId, String token);
}
