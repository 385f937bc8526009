/*
 * Declares an empty service contract that only extends DWService.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

public interface IBusinessService extends DWService {

}
