package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.targets.SystemIndicatorForestDto;

/**
 * Declares anonymous-access reads, writes and deletes of a system indicator forest, all raising
 * DWBusinessException.
 */
public interface ISystemTargetService extends DWService {
    /**
     * Takes no argument, so no key narrows what is removed.
     */
    @AllowAnonymous
    Object deleteIndicatorForest() throws DWBusinessException;

    @AllowAnonymous
    Object getIndicatorForest() throws DWBusinessException;

    @AllowAnonymous
    Object postIndicatorForest(SystemIndicatorForestDto systemIndicatorForestDto) throws DWBusinessException;
}
