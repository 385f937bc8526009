/*
 * Handles incoming SourceDataDTO: accept tests whether a processor applies, and process turns the
 * data into an untyped result or throws DWBusinessException.
 */
package com.drarenor.athena.datamap.engine.service.processor;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.mechanism.dto.SourceDataDTO;

public interface MechDatasourceProcessor {

    boolean accept(SourceDataDTO sourceData);
    public Object process(SourceDataDTO sourceData) throws DWBusinessException;

}
