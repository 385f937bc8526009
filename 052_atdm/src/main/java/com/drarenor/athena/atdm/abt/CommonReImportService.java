/*
 * Declares a single operation that runs a re-import for a given Action.
 */
package com.drarenor.athena.atdm.abt;

import com.drarenor.athena.atdm.datasource.domain.Action;

public interface CommonReImportService {

    void execute(Action action);
}
