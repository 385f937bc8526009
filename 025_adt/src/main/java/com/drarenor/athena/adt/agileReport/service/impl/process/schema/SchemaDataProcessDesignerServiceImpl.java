/*
 * Recognizes designer (data flow) questions. process asks ChatBI for the schema directly, while
 * sseProcess reads it from the message field of a streamed result, and both hand it to the
 * inherited absCheckSchemaResponseData. checkDataFlowResponseData then confirms a data flow came
 * back, copies scenes and targets into the event and sets its message type.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.schema;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.interfaces.SchemaDataType;
import com.drarenor.athena.adt.agileReport.service.SchemaDataProcessService;
import com.drarenor.athena.adt.domain.chatbi.ChatbiService;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设计器(数据流)问题识别
 */
@Service
@SchemaDataType(SchemaDataEnum.DESIGNER)
@Slf4j
public class SchemaDataProcessDesignerServiceImpl extends AbsSchemaDataProcess implements SchemaDataProcessService {

    @Autowired
    private ChatbiService chatbiService;

    @Override
    public Pair<Boolean, QuerySchemaResDTO> process(AthenaMessageEvent event) {
        QuerySchemaResDTO schema = chatbiService.getQuerySchema(event.getQuerySchemaReqDTO(), event);
        return absCheckSchemaResponseData(event, schema);
    }

    @Override
    public Map<String, Object> getQuerySchemaReq(AthenaMessageEvent event) {
        // Round-trips the request DTO through fastjson to get a plain map of its fields; fastjson
        // leaves out null fields by default.
        return JSONObject.parseObject(JSONObject.toJSONString(event.getQuerySchemaReqDTO()));
    }

    @Override
    public Pair<Boolean, QuerySchemaResDTO> sseProcess(AthenaMessageEvent event, JSONObject result) {
        // The schema is read from the message key; a missing key gives null, which is passed on
        // unchanged.
        QuerySchemaResDTO schema = result.getObject("message", QuerySchemaResDTO.class);
        return absCheckSchemaResponseData(event, schema);
    }

    /**
     * 数据流识别成功: 返回了数据流, 场景与目标记入事件
     */
    public boolean checkDataFlowResponseData(QuerySchemaResDTO querySchemaResDTO, AthenaMessageEvent event) {
        // Precondition: the response and its data are non-null, since neither is checked before
        // use.
        List<Map<String, Object>> dataflow = querySchemaResDTO.getData().getDataflow();
        if (CollectionUtils.isEmpty(dataflow)) {
            return false;
        }
        // The event is changed only on success; a failed check leaves it as it was.
        event.setScenes(getListBySchemaData(querySchemaResDTO, "scenes"));
        event.setTargets(getListBySchemaData(querySchemaResDTO, "targets"));
        // Sets the event's message type to the designer value through the inherited helper.
        setAthenaEventMessageType(event, SchemaDataEnum.DESIGNER.getValue());
        return true;
    }
}
