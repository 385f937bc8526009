package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;

/*
     消费事件 敏捷数据处理
 */
public interface AgileDataProcessService {

    /**
     * 敏捷数据入库
     */
    void process(AthenaMessageEvent event, QuerySchemaResDTO querySchemaResDTO);

}
