/*
 * Fetches panel data for a recognized metric. It builds an ADE metric request from the event and
 * the schema's metric, sends it as a map through reqMetricSnapShotData, and maps the reply with
 * PanelResults.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.pannel;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.ade.ADEService;
import com.drarenor.athena.adt.domain.dto.ade.AdeMetricReqDTO;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.util.CommonUtil;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据看板: 按识别出的指标取数
 */
@Service
public class AgileDataMetricPanelServiceImpl {

    @Autowired
    private ADEService adeService;

    public AgileDataProcessResDTO process(AthenaMessageEvent event, QuerySchemaResDTO schemaData) {
        // The request DTO is converted to a map to match the map parameter of
        // reqMetricSnapShotData; a null metric is passed to the builder as is.
        Map<String, Object> req = CommonUtil.convertObjectToMap(AdeMetricReqDTO.BuildMetricAdeReq(event, schemaData.getData().getMetric()));
        return PanelResults.of(adeService.reqMetricSnapShotData(req, event));
    }
}
