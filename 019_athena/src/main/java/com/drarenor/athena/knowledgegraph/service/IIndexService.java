/*
 * Declares two AllowAnonymous operations, an index check and an index creation, each taking no
 * arguments, returning Object and declaring DWException.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;

public interface IIndexService extends DWService {
    @AllowAnonymous
    Object postIndexCheck() throws DWException;

    @AllowAnonymous
    Object postIndexCreate() throws DWException;
}
