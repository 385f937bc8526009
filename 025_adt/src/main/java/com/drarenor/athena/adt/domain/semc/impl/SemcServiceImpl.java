/*
 * Builds an outgoing chat message from an event and its message body, then sends it either to the
 * remote service over HTTP or back to the client as server-sent events. sendMessageToGpt first
 * calls getSendMessageDTO to fill the message body. For SSE events it picks the V1 or V2 streaming
 * path by product version. For other events it posts through sendMessage unless the extension type
 * is agileSubscribe. Both streaming paths send a delta event, then completed and done events, then
 * complete the emitter. V2 can also stream follow-up sentences and a data summary before
 * completion, depending on tenant config.
 */
package com.drarenor.athena.adt.domain.semc.impl;

import com.drarenor.athena.adt.agileReport.constant.ErrorCodeEnum;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSummarizeReqDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataSummarizeResDTO;
import com.drarenor.athena.adt.agileReport.event.domain.SendMessageDTO;
import com.drarenor.athena.adt.agileReport.event.domain.SendMessageReqDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.app.env.AdtEnvProperties;
import com.drarenor.athena.adt.domain.report.AgileReportDataService;
import com.drarenor.athena.adt.domain.semc.SemcService;
import com.drarenor.athena.adt.sse.domain.EventData;
import com.drarenor.athena.adt.sse.domain.SseAniaEventEnum;
import com.drarenor.athena.adt.sse.utils.SseEmitterUtils;
import com.drarenor.athena.adt.util.CommonUtil;
import com.drarenor.athena.adt.util.MessageUtil;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.ExceptionUtil;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Slf4j
@Service
public class SemcServiceImpl implements SemcService {

    /**
     * Supplies the base URL that sendMessage appends its path to.
     */
    @Autowired
    private AdtEnvProperties adtEnvProperties;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Resolves the localized notice that setSummarizeData streams when no summary is fetched.
     */
    @Autowired
    private MessageUtil messageUtil;

    /**
     * Produces the snapshot summary that setSummarizeData streams when the data set is small
     * enough.
     */
    @Autowired
    private AgileReportDataService agileReportDataService;


    /**
     * 向semc发送消息
     * @param sendMessageDTO
     * @param token
     * @param tenantId
     * @return
     */
    @Override
    public Map sendMessage(SendMessageDTO sendMessageDTO, String token, String tenantId) {
        // The security token is only checked for presence in the log line below; a missing auth
        // context gives null rather than failing.
        String securityToken = Objects.isNull(AppAuthContextHolder.getContext()) ? null : AppAuthContextHolder.getContext().getSecurityToken();
        log.info("发送----娜娜 messageId:{}, app core securityToken present : {}", sendMessageDTO.getMessageId(), Objects.nonNull(securityToken));
        String url = adtEnvProperties.getSemcUrl() + "/gpt/message/sendMessage";
        HttpHeaders headers = new HttpHeaders();
        // The same token goes into two headers, and the tenant id is sent as the routerkey header.
        headers.add("digi-middleware-auth-user", token);
        headers.add("token", token);
        headers.add("routerkey", tenantId);
        HttpEntity httpEntity = new HttpEntity(sendMessageDTO, headers);
        try {
            // The raw response body is returned as an untyped map and is not inspected here.
            ResponseEntity<Map> response = restTemplate.exchange(url, HttpMethod.POST, httpEntity, Map.class);
            return response.getBody();
        } catch (Exception e) {
            // Any failure is logged with the serialized request and rethrown wrapped with the
            // send-failure error code, so callers never get a null result from a failed call.
            log.error("{}, 请求body：{}, 报错信息：{} ", ErrorCodeEnum.SEMC_SEND_MESSAGE_FAIL.getErrCode(), JsonUtils.objectToString(sendMessageDTO), e);
            throw ExceptionUtil.wrap(ErrorCodeEnum.SEMC_SEND_MESSAGE_FAIL.getErrCode(), e);
        }
    }

    /**
     * AI Chat Bot
     * @param event
     * @param messageBody
     * @return
     */
    @Override
    public Map<String, Object> sendMessageToGpt(AthenaMessageEvent event, Map<String, Object> messageBody) {
        // The body keys are only added when the builder produced a non-empty body.
        SendMessageDTO sendMessageDTO = getSendMessageDTO(event, messageBody);

        // Copies the extension's type into the body as a string, so the receiver sees it without
        // reading the extension.
        if(MapUtils.isNotEmpty(sendMessageDTO.getMsgExt()) && sendMessageDTO.getMsgExt().containsKey("type")){
            sendMessageDTO.getMsgBody().put("type",MapUtils.getString(sendMessageDTO.getMsgExt(),"type"));
        }

        // Only "V2" takes the V2 path; "V1", null or any other value such as "V3" falls back to
        // V1.
        if (event.isSseMessage()) {
            String sseProductVersion = event.getSseProductVersion();
            if ("V1".equals(sseProductVersion)) {
                sendMessageToGptByV1(sendMessageDTO, event);
            } else if ("V2".equals(sseProductVersion)) {
                // Set before streaming so the flag is included in the V2 delta event.
                sendMessageDTO.getMsgBody().put("attributionOnline", true);
                sendMessageToGptByV2(sendMessageDTO, event);
            } else {
                sendMessageToGptByV1(sendMessageDTO, event);
            }
        } else if (MapUtils.isEmpty(sendMessageDTO.getMsgExt())
                || !"agileSubscribe".equals(sendMessageDTO.getMsgExt().get("type"))) {
            log.info("Sending Message to B娜 sendMessageDTO: {},sendMessageReqDTO :{}", JsonUtils.objectToString(sendMessageDTO), JsonUtils.objectToString(sendMessageDTO));
            sendMessage(sendMessageDTO, event.getUser().getToken(), event.getUser().getTenantId());
        }
        // The map is returned whichever route was taken, and it includes every field added above.
        return CommonUtil.convertObjectToMap(sendMessageDTO);
    }

    @Override
    public SendMessageDTO getSendMessageDTO(AthenaMessageEvent event, Map<String, Object> messageBody) {
        // The builder derives the DTO together with the question texts and serial number read
        // below.
        SendMessageReqDTO sendMessageReqDTO = SendMessageReqDTO.builderMessageAndType(event,messageBody);
        SendMessageDTO sendMessageDTO = sendMessageReqDTO.getSendMessageDTO();
        String question = sendMessageReqDTO.getQuestion();
        String combinationQuestion = sendMessageReqDTO.getCombinationQuestion();
        String questionUnderstand = sendMessageReqDTO.getQuestionUnderstand();
        Long generateSerialNo = sendMessageReqDTO.getGenerateSerialNo();
        // These defaults override whatever the builder set for skill type and message type.
        sendMessageDTO.setSkillType("1"); // default
        sendMessageDTO.setMsgType("CUSTOM"); // default
        // With an empty or null body none of the keys below are added, so the message passes
        // through with only the defaults.
        if(MapUtils.isNotEmpty(sendMessageDTO.getMsgBody())){
            sendMessageDTO.getMsgBody().put("getMessageInfo", sendMessageDTO.isGetMessageInfo()); // Get Data in the Message
            sendMessageDTO.getMsgBody().put("agileDataMessageType", sendMessageReqDTO.getMessageType());
            // An empty method falls back to "dataflow".
            sendMessageDTO.getMsgBody().put("method", StringUtils.isEmpty(sendMessageDTO.getMethod())?"dataflow":sendMessageDTO.getMethod()); // dataflow
            sendMessageDTO.getMsgBody().put("metricList", sendMessageDTO.getMetricList());
            sendMessageDTO.getMsgBody().put("datasetList", event.getDatasetList());
            sendMessageDTO.getMsgBody().put("debugModel", sendMessageDTO.getDebugModel());
            // The optional keys below are added only when they have a value, so absent values
            // leave no key in the body.
            if(StringUtils.isNotEmpty(question)){
                sendMessageDTO.getMsgBody().put("question", question);
            }
            if(StringUtils.isNotEmpty(combinationQuestion)){
                sendMessageDTO.getMsgBody().put("scrumbiQuestion", combinationQuestion);
            }
            if(StringUtils.isNotEmpty(questionUnderstand)){
                sendMessageDTO.getMsgBody().put("questionUnderstand", questionUnderstand);
            }
            if(generateSerialNo != null){
                sendMessageDTO.getMsgBody().put("generateSerialNo", generateSerialNo);
            }
            if(StringUtils.isNotEmpty(event.getSkillType())){
                sendMessageDTO.getMsgBody().put("agileDataSkillType", event.getSkillType());
            }
            if(StringUtils.isNotEmpty(event.getAction())){
                sendMessageDTO.getMsgBody().put("pptAction", event.getAction());
            }

            sendMessageDTO.getMsgBody().put("answerResult", event.getAnswerResult());
            sendMessageDTO.getMsgBody().put("intentions", event.getSentences());
            // extra fields for SSE messages
            if(event.isSseMessage()){
                sendMessageDTO.getMsgBody().put("historyData", event.getHistoryData());
                sendMessageDTO.getMsgBody().put("tokenSize", event.getTokenSize());
                sendMessageDTO.getMsgBody().put("exceedTokenThreshold", event.getExceedTokenThreshold());
                sendMessageDTO.getMsgBody().put("exceedSummarizeSize", event.getExceedSummarizeSize());
                sendMessageDTO.getMsgBody().put("processStreamData", event.getProcessStreamData());
                sendMessageDTO.getMsgBody().put("orgOutPutSql", event.getOrgOutPutSql());
            }
        }

        return sendMessageDTO;
    }

    /**
     * 敏捷小墨推荐数据洞察值
     *
     * @param sendMessageDTO
     * @param event
     */
    public void setSummarizeData(SendMessageDTO sendMessageDTO, AthenaMessageEvent event) {

        // The emitter may be null, in which case sendEventDataMessage drops each event.
        SseEmitter sseEmitter = event.getSseEmitter();
        Boolean isSummarize = event.getExceedSummarizeSize();
        //如果获取到的数据大于限定条数则不会进行总结概括
        String resultMsg = messageUtil.getMessageByLangName("message.adt.data.summarize.info", event.getLang());

        Object snapId = sendMessageDTO.getMsgBody().get("snapshotId");

        // Without a snapshot id or a known size flag, nothing is streamed.
        if (Objects.isNull(snapId) || Objects.isNull(isSummarize)) {
            return;
        }
        // False means the data is within the size limit, so a summary is fetched; true keeps the
        // localized notice as the text to stream.
        if (!isSummarize) {//当处于小于指定条数时会进行总结概括
            AgileDataSummarizeReqDTO req = new AgileDataSummarizeReqDTO();
            req.setSnapshotId(String.valueOf(snapId));
            //调用小墨接口获取总结概括
            AgileDataSummarizeResDTO summarizeData = agileReportDataService.getAgileDataSummarize(req, event.getUser());
            //总结概括内容为空时不显示数据总结
            if (!StringUtils.isNotEmpty(summarizeData.getSummarizeData()) || !summarizeData.isData()) {
                return;
            }
            resultMsg = summarizeData.getSummarizeData();
        }

        try {
            // The text is streamed one character per delta event with a 15 ms pause each, so a
            // 4-character text takes about 60 ms.
            String[] answerSplit = resultMsg.split("");
            for (int i = 0; i < resultMsg.length(); i++) {
                Thread.sleep(15);
                EventData.EventMessage eventMessage = EventData.EventMessage.builderAnswerTextMessage(answerSplit[i]);
                sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(), sseEmitter, eventMessage);
            }
        } catch (Exception e) {
            // Any error stops the remaining characters, is logged, and leaves the thread's
            // interrupt flag set.
            log.error("send message setSummarizeData error: {}", e.getMessage());
            Thread.currentThread().interrupt();
        }

    }

    /**
     * The whole answer goes out in a single delta, followed by completed and done events; the
     * emitter is completed last, so no event can be sent on it afterward.
     */
    private void sendMessageToGptByV1(SendMessageDTO sendMessageDTO, AthenaMessageEvent event) {
        SseEmitter sseEmitter = event.getSseEmitter();

        //消息响应给前处理，返回对象包装,匹配安妮
        EventData.EventMessage eventMessage = EventData.EventMessage.builderAnswerMessage(sendMessageDTO);
        sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(), sseEmitter, eventMessage);
        log.info("Sending Message to B娜 sse message:{}", JsonUtils.objectToString(sendMessageDTO));

        //消息发送给前端结束指令
        sendEventDataMessage(SseAniaEventEnum.CHAT_COMPLETED.getEvent(), sseEmitter, new EventData.EventMessage());
        sendEventDataMessage(SseAniaEventEnum.CHAT_DONE.getEvent(), sseEmitter, new EventData.EventMessage());
        sseEmitter.complete();
    }

    /**
     * Same sequence as V1 but with the V2 answer format, and optional recommendation and summary
     * events between the delta and the completion events.
     */
    private void sendMessageToGptByV2(SendMessageDTO sendMessageDTO, AthenaMessageEvent event) {
        SseEmitter sseEmitter = event.getSseEmitter();

        //消息响应给前处理，返回对象包装,匹配安妮
        EventData.EventMessage eventMessage = EventData.EventMessage.builderAnswerMessageV2(sendMessageDTO);
        sendEventDataMessage(SseAniaEventEnum.MESSAGE_DELTA.getEvent(), sseEmitter, eventMessage);
        log.info("Sending Message to B娜 sse message:{}", JsonUtils.objectToString(sendMessageDTO));

        //推荐指令和总结数据
        if (event.getTenantConfig() != null && event.getTenantConfig().getEnableDataRecommend()) {
            setSentences(event);
        }
        if (event.getTenantConfig() != null && event.getTenantConfig().getEnableDataInsights()) {
            setSummarizeData(sendMessageDTO, event);
        }
        //消息发送给前端结束指令
        sendEventDataMessage(SseAniaEventEnum.CHAT_COMPLETED.getEvent(), sseEmitter, new EventData.EventMessage());
        sendEventDataMessage(SseAniaEventEnum.CHAT_DONE.getEvent(), sseEmitter, new EventData.EventMessage());
        sseEmitter.complete();
    }

    /**
     * Wraps the event name and payload; with a null emitter the event is silently dropped.
     */
    public void sendEventDataMessage(String sendEvent, SseEmitter sseEmitter, EventData.EventMessage eventMessage) {
        EventData eventData = new EventData(sendEvent, eventMessage);
        if (Objects.nonNull(sseEmitter)) {
            SseEmitterUtils.send(sseEmitter, eventData);
        }
    }

    /**
     * 推荐指令
     *
     * @param event
     */
    public void setSentences(AthenaMessageEvent event) {
        // No follow-up event is sent when the event carries no sentences.
        if (CollectionUtils.isEmpty(event.getSentences())) {
            return;
        }
        // Follow-up suggestions built from the event's sentences go out as a message-completed
        // event.
        EventData.EventMessage followUp = EventData.EventMessage.builderCompletedFollowUpMessageV2(event);
        sendEventDataMessage(SseAniaEventEnum.MESSAGE_COMPLETED.getEvent(), event.getSseEmitter(), followUp);
    }

}
