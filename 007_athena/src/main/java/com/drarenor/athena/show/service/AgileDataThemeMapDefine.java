/*
 * Abstract base for theme map definitions. Each subclass reports a support key and fills
 * AgileReportKMData in buildScreenModel. In judgeDefine it returns a Boolean verdict from an agent
 * id, the context, the API metadata, the page rows, a target and a bool list.
 */
package com.drarenor.athena.show.service;

import com.drarenor.athena.show.assistant.ExecuteContext;
import com.drarenor.athena.show.domain.agileDataDTO.TargetDTO;
import com.drarenor.athena.show.domain.showDefine.AgileReportKMData;
import com.drarenor.athena.show.metadata.ApiMetadata;

import java.util.List;
import java.util.Map;

public abstract class AgileDataThemeMapDefine {

    protected final String SUPPORT_KEY_PREFIX = "AGILE_DATA_DEFINE_";

    public abstract String supportKey();

    public abstract void buildScreenModel(AgileReportKMData kmData, ExecuteContext executeContext);

    public abstract Boolean judgeDefine(String agentId, ExecuteContext executeContext, ApiMetadata apiMetadata, List<Map<String, Object>> pageData, TargetDTO target, List<Map<String, Object>> boolList);

}
