/*
 * Handles upstream BI analysis events for the default skill type: it turns each one into messages
 * on the client's emitter and, when the result arrives, runs the query pipeline. onEvent picks a
 * V1 or V2 message format from the request's product version. Both formats follow the same event
 * order. An analysis event opens a function call and stores its call id on the shared
 * SSEBaseEvent, detail events stream answer text under that id, a complete event closes the tool
 * response, a result event triggers sseProcess, and a done event cancels the upstream stream.
 * sseProcess maps the semantic result through a schema handler, checks it, records cost, and
 * passes the second-stage query to the service chosen by the result's route.
 */
package com.drarenor.athena.adt.sse.service.impl.onEvent;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.agileReport.config.AgileDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.config.SchemaDataHandlerProcessor;
import com.drarenor.athena.adt.agileReport.constant.AgileDataEnum;
import com.drarenor.athena.adt.agileReport.constant.SchemaDataEnum;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataCalculateCostService;
import com.drarenor.athena.adt.agileReport.service.impl.process.agileData.AbsAgileDataProcess;
import com.drarenor.athena.adt.domain.dto.schema.QuerySchemaResDTO;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseAniaEventEnum;
import com.drarenor.athena.adt.sse.domain.SseScrumEventEnum;
import com.drarenor.athena.adt.sse.dto.SSEBaseEvent;
import com.drarenor.athena.adt.sse.service.SSEOnEventService;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.galritor.agile.framework.core.dapper.log.JaMDC;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import okhttp3.sse.EventSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * This bean name matches the lookup in SSEScrumListener when the skill type is empty or "0".
 */
@Service(value = "0_sseOnEvent")
public class SSEOnEventBIServiceImpl extends SSEOnEventService {

    private static final Logger log = LoggerFactory.getLogger(SSEOnEventBIServiceImpl.class);


    /**
     * The eventId parameter receives the SSE event type passed by the listener, not the event id.
     */
    @Override
    public void onEvent(SSEBaseEvent sseBaseEvent, EventSource eventSource, String eventId, String data,
                        SchemaDataHandlerProcessor schemaDataHandlerProcessor,
                        AgileDataCalculateCostService agileDataCalculateCostService,
                        AgileDataHandlerProcessor agileDataHandlerProcessor,
                        AbsAgileDataProcess absAgileDataProcess) {


        String sseProductVersion = sseBaseEvent.getEvent().getSseProductVersion();
        // Only "V2" selects the V2 format; "V1", null and any other value all fall back to V1.
        if ("V1".equals(sseProductVersion)) {
            sendEventByV1(sseBaseEvent, eventSource, eventId, data, schemaDataHandlerProcessor, agileDataCalculateCostService, agileDataHandlerProcessor, absAgileDataProcess);
        }else if ("V2".equals(sseProductVersion)) {
            sendEventByV2(sseBaseEvent, eventSource, eventId, data, schemaDataHandlerProcessor, agileDataCalculateCostService, agileDataHandlerProcessor, absAgileDataProcess);
        }else{
            sendEventByV1(sseBaseEvent, eventSource, eventId, data, schemaDataHandlerProcessor, agileDataCalculateCostService, agileDataHandlerProcessor, absAgileDataProcess);
        }



    }


    /**
     * Parses the data as a JSON object and reads its message and status fields up front, then acts
     * on the event name; event names it does not recognise are ignored.
     */
    private void sendEventByV1(SSEBaseEvent sseBaseEvent, EventSource eventSource,@Nullable String eventId, String data,
                               SchemaDataHandlerProcessor schemaDataHandlerProcessor,
                               AgileDataCalculateCostService agileDataCalculateCostService,
                               AgileDataHandlerProcessor agileDataHandlerProcessor,
                               AbsAgileDataProcess absAgileDataProcess){
        SseEmitter sseEmitter = sseBaseEvent.getAniaEmitter();
        JSONObject res = JSONObject.parseObject(data);
        String message = res.getString("message");
        String status = res.getString("status");

        // The call id created here is stored on the shared object so that later detail and
        // complete events are sent under the same function call.
        if (SseScrumEventEnum.SCRUMBI_ANALYSIS.getEvent().equals(eventId)) {
            Map<String,Object> messageObj = new HashMap<>();
            messageObj.put("name",message);
            messageObj.put("arguments ",new HashMap<>());
            EventData.EventMessage eventMessage = EventData.EventMessage.builderNewEventMessage("function_call", messageObj, sseBaseEvent.getEvent());
            // In V1 the call id is taken directly from the built message's extra info object.
            sseBaseEvent.setId(eventMessage.getExtra_info().getCall_id());
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(),sseEmitter,eventMessage);
        } else if (SseScrumEventEnum.MESSAGE_DETAIL.getEvent().equals(eventId)) {
            // Detail text is sent as a delta, so the client appends it to the open function answer
            // rather than replacing it.
            EventData.EventMessage eventMessage = EventData.EventMessage.builderMessage("function_answer", message, sseBaseEvent.getId());
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(),sseEmitter,eventMessage);
        } else if (SseScrumEventEnum.SCRUMBI_COMPLEATE.getEvent().equals(eventId)) {
            EventData.EventMessage eventMessage = EventData.EventMessage.builderMessageClose("tool_response", sseBaseEvent.getId(),status);
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(),sseEmitter,eventMessage);
        } else if (SseScrumEventEnum.SCRUMBI_RESULT.getEvent().equals(eventId)) {
            sseProcess(res, sseBaseEvent, schemaDataHandlerProcessor, agileDataCalculateCostService, agileDataHandlerProcessor, absAgileDataProcess);
        } else if (SseScrumEventEnum.SCRUMBI_DONE.getEvent().equals(eventId)) {
            // Done is the last expected event, so the upstream connection is cancelled from this
            // side instead of being left open.
            eventSource.cancel();
        }
    }


    private void sendEventByV2(SSEBaseEvent sseBaseEvent, EventSource eventSource,@Nullable String eventId, String data,
                               SchemaDataHandlerProcessor schemaDataHandlerProcessor,
                               AgileDataCalculateCostService agileDataCalculateCostService,
                               AgileDataHandlerProcessor agileDataHandlerProcessor,
                               AbsAgileDataProcess absAgileDataProcess){
        SseEmitter sseEmitter = sseBaseEvent.getAniaEmitter();
        JSONObject res = JSONObject.parseObject(data);
        String message = res.getString("message");
        String status = res.getString("status");

        if (SseScrumEventEnum.SCRUMBI_ANALYSIS.getEvent().equals(eventId)) {
            EventData.EventMessage eventMessage = EventData.EventMessage.builderNewEventMessageV2("function_call", message, sseBaseEvent.getEvent());
            // Unlike V1, the call id is read back out of the built message's extra_info map
            // through getV2CallId.
            String callId = getV2CallId(eventMessage.getMessage());
            sseBaseEvent.setId(callId);
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(),sseEmitter,eventMessage);
        } else if (SseScrumEventEnum.MESSAGE_DETAIL.getEvent().equals(eventId)) {
            EventData.EventMessage eventMessage = EventData.EventMessage.builderMessageV2("function_answer", message, sseBaseEvent.getId());
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(),sseEmitter,eventMessage);
        } else if (SseScrumEventEnum.SCRUMBI_COMPLEATE.getEvent().equals(eventId)) {
            EventData.EventMessage eventMessage = EventData.EventMessage.builderMessageCloseV2("tool_response", sseBaseEvent.getId(),status);
            sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(),sseEmitter,eventMessage);
        } else if (SseScrumEventEnum.SCRUMBI_RESULT.getEvent().equals(eventId)) {
            // The result event goes through the same sseProcess pipeline as in V1; only the
            // message formats differ between versions.
            sseProcess(res, sseBaseEvent, schemaDataHandlerProcessor, agileDataCalculateCostService, agileDataHandlerProcessor, absAgileDataProcess);
        } else if (SseScrumEventEnum.SCRUMBI_DONE.getEvent().equals(eventId)) {
            eventSource.cancel();
        }
    }




    public void sseProcess(JSONObject res, SSEBaseEvent sseBaseEvent, SchemaDataHandlerProcessor schemaDataHandlerProcessor, AgileDataCalculateCostService agileDataCalculateCostService, AgileDataHandlerProcessor agileDataHandlerProcessor, AbsAgileDataProcess absAgileDataProcess){
        // Puts the request's ptx id into both logging contexts so the log lines written here carry
        // that id as their trace id.
        MDC.put("traceId", sseBaseEvent.getEvent().getPtxId());
        MDC.put("PtxId", sseBaseEvent.getEvent().getPtxId());
        JaMDC.put(sseBaseEvent.getEvent().getPtxId());
        AthenaMessageEvent event = sseBaseEvent.getEvent();
        // Copies the call id opened by the analysis event onto the request event so downstream
        // processing sees it.
        event.setSseCallId(sseBaseEvent.getId());

        // 语义结果处理，二阶查询
        log.error("agiledata_ADT_{}_{}_{}_{}_{}:获取用户提问，语义识别，语义出参：{},耗时：{}ms", event.getUser().getUserId(), event.getUser().getUserName(), event.getUser().getTenantId(), event.getUser().getTenantName(), event.getQuestion(), JsonUtils.objectToString(res), System.currentTimeMillis() - event.getGetQuerySchemaTook());
        // Stops without processing when the parsed result or its message field is absent.
        if (Objects.isNull(res) || Objects.isNull(res.get("message"))) return;
        // 调用语义结果
        Pair<Boolean, QuerySchemaResDTO> result = schemaDataHandlerProcessor.getEnumServiceByType(SchemaDataEnum.queryTypeEnumByCode(sseBaseEvent.getSchemaEnum())).sseProcess(event, res);
        QuerySchemaResDTO schemaResDTO = result.getRight();
        // 语义结果是否异常
        if (schemaResDTO == null || StringUtils.isEmpty(schemaResDTO.getData().getMethod())) {
            absAgileDataProcess.saveQuerySchemaErrorByCode(event, null);
            return;
        }
        // A false flag with a usable result stops here without writing an error record.
        if (!result.getLeft()){
            return;
        }
        // 统计消耗时间和成本
        boolean isGo = agileDataCalculateCostService.calculateCostByCode(event, schemaResDTO);
        if(!isGo){
            return;
        }
        String router = String.valueOf(result.getRight().getRoute());
        // The route on the schema result is mapped to a service name, and that name selects the
        // handler for the second-stage query.
        String serviceName = absAgileDataProcess.getServiceNameByQuerySchema(router);
        // 调用数栈二阶查询
        agileDataHandlerProcessor.getEnumServiceByType(AgileDataEnum.queryTypeEnumByCode(serviceName)).process(event, schemaResDTO);
    }


    /**
     * Reads call_id from the extra_info entry of a V2 message, which must be a map; if call_id is
     * missing, the result is the string "null".
     */
    public String getV2CallId(Object message) {
        Map<String, Object> messageMap = (Map<String, Object>) message;
        Map<String, Object> extraInfo = CommonUtil.convertObjectToMap(messageMap.get("extra_info"));
        return String.valueOf(extraInfo.get("call_id"));
    }

}
