/*
 * Declares add, remove and query of data collect group configs. Add takes a list, remove takes a
 * DelConfigDTO, and the query takes a single DataCollectGroupConfig.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.report.hz.model.dataCollectGroup.DataCollectGroupConfig;
import com.drarenor.athena.kg.report.hz.model.dataCollectGroup.DelConfigDTO;

import java.util.List;

public interface IDataCollectGroupService extends DWService {


    /**
     * Declares no checked exception, unlike the remove and query calls.
     */
    Object postAddDataCollectGroupConfig(List<DataCollectGroupConfig> config);

    Object postRemoveDataCollectGroupConfig(DelConfigDTO config) throws Exception;

    Object postQueryDataCollectGroupConfig(DataCollectGroupConfig param) throws DWBusinessException, NoSuchFieldException, IllegalAccessException, Exception;

}
