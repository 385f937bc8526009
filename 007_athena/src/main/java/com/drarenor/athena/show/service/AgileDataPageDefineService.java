package com.drarenor.athena.show.service;

import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.agileDataDTO.AgileReport;
import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;

/**
 * One agile-data page definition, chosen by supportKey "AGILEDATA_DEFINE_" plus the snapshot's queryType.
 */
public interface AgileDataPageDefineService {

    /**
     * Returns the lookup key described above. It is matched against the prefix plus the snapshot's
     * queryType.
     */
    String supportKey();

    AgileReport analysis(ExecuteContext executeContext, SnapDataDTO snapDataDTO);
}
