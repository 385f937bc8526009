/*
 * Fetches panel data for a recognized dataset. It builds an ADE dataset request from the event and
 * the schema's dataset and sends it through the same fetch call as the metric panel, with
 * PanelResults shaping the reply.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.pannel;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.ade.AdeDatasetReqDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.util.CommonUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据看板: 按识别出的数据集取数
 */
@Service
public class AgileDatasetPanelServiceImpl {

    @Autowired
    private ADEService adeService;

    public AgileDataProcessResDTO process(AthenaMessageEvent event, QuerySchemaResDTO schemaData) {
        // Only the request builder differs from the metric panel, so dataset and metric panels
        // share one fetch and result path.
        Map<String, Object> req = CommonUtil.convertObjectToMap(AdeDatasetReqDTO.BuildDatasetAdeReq(event, schemaData.getData().getDataset()));
        return PanelResults.of(adeService.reqMetricSnapShotData(req, event));
    }
}
