/*
 * Contract for indexing a single IM message log for search.
 */
package com.drarenor.athena.ania.service;

import com.drarenor.athena.ania.entity.ImMessageLog;

public interface MessageSeachService {
    void enterSearch(ImMessageLog imMessageLog);


}
