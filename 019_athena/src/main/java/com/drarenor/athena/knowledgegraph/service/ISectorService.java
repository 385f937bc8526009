package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.DWService;

/**
 * Declares one argument-free read of sectors returning an untyped Object.
 */
public interface ISectorService extends DWService {
    Object getUserSectors() throws Exception;
}
