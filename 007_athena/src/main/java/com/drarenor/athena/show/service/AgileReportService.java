/*
 * Contract that builds a DynamicAgileData template table from an execution context and snapshot
 * data.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;
import com.drarenor.athena.show.domain.showDefine.DynamicAgileData;

public interface AgileReportService {

    DynamicAgileData createAgileReportTemplateTable(ExecuteContext executeContext, SnapDataDTO snapData);

}
