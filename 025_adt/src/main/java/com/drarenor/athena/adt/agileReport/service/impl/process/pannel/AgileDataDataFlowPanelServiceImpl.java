/*
 * Fetches panel data for a question recognized as a data flow. The first data flow in the schema
 * response becomes a scene through the inherited buildCommonAdeScene, adeService fetches a
 * realtime snapshot for it, and PanelResults turns the reply into the panel result.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.pannel;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.impl.process.agileData.AbsAgileDataProcess;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.ade.ADEScencDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据看板: 按识别出的数据流(场景)取数
 */
@Service
public class AgileDataDataFlowPanelServiceImpl extends AbsAgileDataProcess {

    @Autowired
    private ADEService adeService;

    public AgileDataProcessResDTO process(AthenaMessageEvent event, QuerySchemaResDTO schemaData) {
        List<Map<String, Object>> dataflow = schemaData.getData().getDataflow();
        // Only the first data flow is used. A null or empty list gives an empty map, so a scene is
        // still built and the fetch still runs.
        Map<String, Object> data = CollectionUtils.isEmpty(dataflow) ? new HashMap<>() : dataflow.get(0);
        ADEScencDTO scene = buildCommonAdeScene(event, data);
        return PanelResults.of(adeService.getRealtimeSnapShotData(event.getUser(), scene, event));
    }
}
