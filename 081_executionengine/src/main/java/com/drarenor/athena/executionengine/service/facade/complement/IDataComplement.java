/*
 * Declares filling gaps in a result's data for an incremental definition and API parameters; it
 * returns nothing, so any effect goes through its arguments.
 */
package com.drarenor.athena.executionengine.service.facade.complement;

import com.drarenor.athena.executionengine.model.IncrementalDefinition;

import java.util.List;
import java.util.Map;

public interface IDataComplement {

    /**
     * 补齐字段
     * @param incrementalDefinition
     * @param valueMap
     * @param apiParams
     */
    void replenish(IncrementalDefinition incrementalDefinition, Object valueMap, List<Map<String, Object>> apiParams);
}
