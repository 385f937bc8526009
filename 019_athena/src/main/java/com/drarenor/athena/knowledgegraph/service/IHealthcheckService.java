/*
 * Declares one AllowAnonymous post method that takes an echo value and returns Object.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IHealthcheckService extends DWService {
    @AllowAnonymous
    Object post(String echoValue) throws Exception;
}
