/*
 * Declares save-or-update and list operations for DataConfig records.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.dataConfig.DataConfig;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface IDataInsightsService {

    /**
     * One entry point serves both create and update.
     */
    public Object saveOrUpdate(DataConfig insights) throws DWBusinessException;

    /**
     * The argument is itself a DataConfig, used as query input.
     */
    public List<DataConfig> list(DataConfig insights) throws DWBusinessException;
}
