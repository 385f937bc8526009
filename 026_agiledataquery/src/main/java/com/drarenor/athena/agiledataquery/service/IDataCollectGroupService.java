/*
 * Declares add, remove and query operations for data collect group configurations.
 */
package com.drarenor.athena.agiledataquery.service;

import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DataCollectGroupConfig;
import com.drarenor.athena.agiledataquery.model.dataCollectGroup.DelConfigDTO;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;

import java.util.List;

public interface IDataCollectGroupService {
    /**
     * Takes the configs as a list, so one call can carry several.
     */
    Object postAddDataCollectGroupConfig(List<DataCollectGroupConfig> collect_group_configs);

    Object postRemoveDataCollectGroupConfig(DelConfigDTO delConfigDTO) throws Exception;

    /**
     * Takes a whole DataCollectGroupConfig rather than a key; every exception listed is covered by
     * Exception.
     */
    Object postQueryDataCollectGroupConfig(DataCollectGroupConfig config) throws DWBusinessException, NoSuchFieldException, IllegalAccessException, Exception;
}
