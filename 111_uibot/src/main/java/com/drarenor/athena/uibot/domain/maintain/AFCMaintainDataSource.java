/*
 * Contract for a maintenance data source: a key that identifies the source, and an operation that
 * runs against the supplied Mongo mapper and reports an ExcelResultDTO.
 */
package com.drarenor.athena.uibot.domain.maintain;

import com.drarenor.athena.uibot.dao.ReportMongoDBMapper;
import com.drarenor.athena.uibot.domain.dto.ExcelResultDTO;
import com.drarenor.athena.uibot.domain.dto.ExcelResultQueryDTO;

/**
 * 维护Excel&维护交叉核对的数据源
 */
public interface AFCMaintainDataSource {

    String maintainKey();

    ExcelResultDTO maintainData(ExcelResultQueryDTO excelResultQueryDTO, ReportMongoDBMapper reportMongoDBMapper);
}
