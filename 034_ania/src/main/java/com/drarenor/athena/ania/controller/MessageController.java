/*
 * Exposes HTTP endpoints under /gpt/message that relay inbound chat messages, manage chat history
 * and write test log records. The inbound callbacks (receive, receiveAgora, receiveOpenFire) copy
 * routerKey and token from the message's ext data into HTTP headers and re-post the message to the
 * aniaUri host. The target paths match receiveYXCCMsg and receiveAgoraCCMsg in this controller,
 * and those two wrap the body together with the current auth context and publish it to RabbitMQ
 * under the configured queue name. The ccSwitch flag gates receive and receiveAgora only, while
 * the remaining endpoints delegate to HisConversationMessageService or the IM helpers.
 */
package com.drarenor.athena.ania.controller;

import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.BizException;
import com.drarenor.athena.ania.common.ErrorCodeConstant;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.configuration.YunXinConfig;
import com.drarenor.athena.ania.dto.ImConversationMsgDto;
import com.drarenor.athena.ania.dto.agora.ReceiveMessageDTO;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.entity.im.ImSessionMsgLog;
import com.drarenor.athena.ania.entity.im.ImSingleChatDelete;
import com.drarenor.athena.ania.entity.im.ImSingleChatQuery;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.ImHelper;
import com.drarenor.athena.ania.helper.YunXinImHelper;
import com.drarenor.athena.ania.mapper.mongo.MessageMongoMapper;
import com.drarenor.athena.ania.service.message.HisConversationMessageService;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.ImCheckSumBuilder;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;

import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/gpt/message")
public class MessageController {

    private static final Logger log = LoggerFactory.getLogger(MessageController.class);

    @Resource
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private YunXinConfig yunXinConfig;

    @Autowired
    private YunXinImHelper yunXinImHelper;

    @Autowired
    private ImHelper imHelper;

    @Resource
    private MessageUtils messageUtils;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private RestTemplate restTemplate;

    @Resource
    private HisConversationMessageService hisConversationMessageService;

    /**
     * Read from yunxin.ccSwitch and true when the property is absent; when false, receive and
     * receiveAgora log and return null without forwarding anything.
     */
    @Value("${yunxin.ccSwitch:true}")
    private boolean ccSwitch;

    @Autowired
    private MessageMongoMapper messageMongoMapper;

    /**
     * 查询并删除 agent 与客服账号之间的聊天记录
     *
     * @param accId
     * @param num
     * @return
     */
    @GetMapping("/im/delete/message")
    @ApiImplicitParams( @ApiImplicitParam( name = "t", value = "t", required = true, dataType = "String", paramType = "Header" ) )
    public JSONObject deleteMessage(String accId, int num, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // Declared outside the try so that whatever was deleted before a failure is still
        // returned; any exception ends processing and the partial list becomes the result.
        List<ImSessionMsgLog> deleteList = new ArrayList<>();
        try {
            // Compares the requested accId with the accid the helper resolves for the
            // authenticated user; if BaseUseUtils rejects the mismatch by throwing, the catch
            // below turns it into an empty result.
            BaseUseUtils.businessException(!Objects.equals(accId, imHelper.getAccidFromIm(null, null, user).get("accid")), "只能删除本人的聊天记录");
            String customerAccId = yunXinConfig.getCustomerAccId();
            ImSingleChatQuery query = new ImSingleChatQuery();
            query.setFrom(accId);
            query.setTo(customerAccId);
            query.setReverse(false);
            // Clamps the requested count into 1..100, so num 250 queries 100 messages, num 0 or
            // negative queries 1, and num 30 queries 30.
            if (num > 100) {
                query.setLimit(100);
            } else if (num < 1) {
                query.setLimit(1);
            } else {
                query.setLimit(num);
            }
            // A begin time of 0 and an end time of now cover the whole history up to this request.
            query.setBeginTime(0L);
            query.setEndTime(System.currentTimeMillis());
            List<ImSessionMsgLog> imSessionMsgLogs = yunXinImHelper.singleChatQuery(query);
            // Only logs; the loop below still runs over the empty list, and a null list would
            // throw there, ending in the catch with an empty result.
            if (CollectionUtils.isEmpty(imSessionMsgLogs)) {
                log.info("====聊天记录为空,accId:{}", accId);
            }
            // Inside this loop the name log refers to the chat record, not the class logger, so
            // logging calls cannot be added here without renaming.
            for (ImSessionMsgLog log : imSessionMsgLogs) {
                // Records sent by accId went to the customer account, and every other record came
                // from the customer, so its recipient is accId; the delete request needs both ends
                // plus msgid and send time.
                String to = Objects.equals(log.getFrom(), accId) ? customerAccId : accId;
                ImSingleChatDelete delete = new ImSingleChatDelete();
                delete.setFrom(log.getFrom());
                delete.setTo(to);
                delete.setMsgId(log.getMsgid());
                delete.setMsgSendTime(log.getSendtime());
                yunXinImHelper.singleChatDelete(delete);
                deleteList.add(log);
            }
        } catch (Exception e) {
        }
        return new JSONObject().fluentPut("result", deleteList);
    }

    /**
     * 接收云信消息
     *
     * @return 自定义的结构
     */
    @PostMapping("/dialogue/receive")
    public JSONObject receive(HttpServletRequest request) {
        log.debug("ptxid:");
        log.info("调用链信息:{}", MDC.get("PtxId"));
        if (ccSwitch) {
            JSONObject result = new JSONObject();
            try {
                // Passing FALSE skips the CurTime/CheckSum comparison in getRequestBody, so the
                // body is forwarded without checksum verification.
                String requestBody = this.getRequestBody(request, Boolean.FALSE);
                log.info("MessageController.receive requestBody:{}", requestBody);

                // A blank or absent body skips forwarding yet still answers code 200.
                if (StringUtils.isNotBlank(requestBody)) {
                    ImConversationMsgDto message = JSON.parseObject(requestBody, ImConversationMsgDto.class);
                    log.info("MessageController.receive message:{}", message);
                    HttpHeaders headers = new HttpHeaders();
                    // ext is a JSON string inside the message; only its routerKey and token
                    // entries are copied, as headers of the same names, for the downstream
                    // endpoint.
                    if (StringUtils.isNotBlank(message.getExt())) {
                        Map extMap = JSONUtil.toBean(message.getExt(), Map.class);
                        headers = new HttpHeaders();
                        //追加路由信息
                        if (extMap.containsKey("routerKey")) {
                            String routerKey = String.valueOf(extMap.get("routerKey"));
                            headers.add("routerKey", routerKey);
                        }
                        //追加认证信息
                        if (extMap.containsKey("token")) {
                            String authToken = String.valueOf(extMap.get("token"));
                            headers.add("token", authToken);
                        }
                    }
                    // The content type is set on the same headers object right after the entity is
                    // built, and the raw body string is sent rather than the parsed DTO.
                    HttpEntity entity = new HttpEntity(requestBody, headers);
                    headers.setContentType(MediaType.APPLICATION_JSON);
                    log.info("MessageController.receive entity:{}", JSONObject.toJSONString(entity));
                    // Re-posts to the receiveYXCCMsg route on the configured aniaUri host; the
                    // downstream reply is only logged and does not change the code returned here.
                    ResponseEntity<String> reqResult = restTemplate.postForEntity(this.envProperties.getAniaUri() + "/gpt/message/receiveYXCCMsg", entity, String.class);
                    log.info("MessageController.receive reqResult:{}", JSONObject.toJSONString(reqResult));
                }
                // Code 200 means the request was handled without an exception; any exception,
                // including parse or forwarding failures, yields code 414 instead.
                result.put("code", 200);
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                result.put("code", 414);
            }
            return result;
        } else {
            log.info("云信 消息抄送已关闭");
            return null;
        }
    }

    /**
     * 接收云信消息并投递至消息队列
     *
     * @param requestBody
     * @return
     */
    @PostMapping("/receiveYXCCMsg")
    public JSONObject receiveYXCCMsg(@RequestBody JSONObject requestBody) {
        JSONObject result = new JSONObject();
        try {
            // Builds a two-level envelope: paramMap.message is a JSON string whose messageStr
            // holds the request body as JSON text and whose context holds the serialised
            // AppAuthContextHolder context.
            Map<String, Object> paramMap = new HashMap<>();
            Map<String, String> messageMap = new HashMap<>();
            messageMap.put("messageStr", JSONObject.toJSONString(requestBody));
            messageMap.put("context", JSONObject.toJSONString(AppAuthContextHolder.getContext()));
            paramMap.put("message", JSONObject.toJSONString(messageMap));
            // The delivery tag is fixed at 1 as an ordinary map entry of the payload.
            paramMap.put("amqp_deliveryTag", new Long(1));
            // The converter is set on the shared template before each send so that paramMap is
            // serialised as JSON.
            rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
            // Publishes to the template's default exchange with the configured queue name as
            // routing key; a random UUID correlates the publish.
            rabbitTemplate.convertAndSend(rabbitTemplate.getExchange(), this.yunXinConfig.getMsgQueueName(), paramMap, new CorrelationData(UUID.randomUUID().toString()));
        }catch (Exception ex){
            log.error(ex.getMessage(),ex);
            result.put("code", 414);
        }
        // On success the JSON object is empty with no code field; only a failure adds code 414.
        return result;
    }

    /**
     * 接收agora消息 抄送至另一平台
     *
     * @return 自定义的结构
     */
    @PostMapping("/receiveAgora")
    public JSONObject receiveAgora(@RequestBody ReceiveMessageDTO message){
        if (ccSwitch) {
            JSONObject result = new JSONObject();
            try {
                // Only messages whose ext appName equals "ania" are forwarded; others skip
                // forwarding but still get code 200. A missing payload or ext throws here and
                // lands in the catch with code 414.
                if (message.getPayload().getExt().get("appName") != null && "ania".equals(message.getPayload().getExt().get("appName"))) {
                    String messageStr = JSONObject.toJSONString(message);
                    log.info("MessageController.receiveAgora msg:{}", messageStr);

                    HttpHeaders headers = new HttpHeaders();
                    HttpEntity entity = null;
                    // Copies routerKey and token from the payload ext into headers, the same
                    // pattern as in receive.
                    if (Objects.nonNull(message.getPayload()) && Objects.nonNull(message.getPayload().getExt())) {
                        headers = new HttpHeaders();
                        //追加路由信息
                        if (message.getPayload().getExt().containsKey("routerKey")) {
                            String routerKey = String.valueOf(message.getPayload().getExt().get("routerKey"));
                            headers.add("routerKey", routerKey);
                        }
                        //追加认证信息
                        if (message.getPayload().getExt().containsKey("token")) {
                            String authToken = String.valueOf(message.getPayload().getExt().get("token"));
                            headers.add("token", authToken);
                        }
                    }
                    // Unlike receive, the DTO object itself is sent as the body, so the converter
                    // picked by RestTemplate serialises it.
                    entity = new HttpEntity(message, headers);
                    headers.setContentType(MediaType.APPLICATION_JSON);
                    log.info("MessageController.receiveAgora entity:{}", JSONObject.toJSONString(entity));
                    // Targets the receiveAgoraCCMsg route, which applies the same appName filter
                    // again before publishing.
                    ResponseEntity<String> reqResult = restTemplate.postForEntity(this.envProperties.getAniaUri() + "/gpt/message/receiveAgoraCCMsg", entity, String.class);
                    log.info("MessageController.receiveAgora reqResult:{}", JSONObject.toJSONString(reqResult));
                }
                result.put("code", 200);
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                result.put("code", 414);
            }
            return result;
        } else {
            log.info("agora 消息抄送已关闭");
            return null;
        }
    }

    /**
     * 接收agora抄送消息 投递至消息队列
     *
     * @return 自定义的结构
     */
    @PostMapping("/receiveAgoraCCMsg")
    public ResultBean receiveAgoraCCMsg(@RequestBody ReceiveMessageDTO message){
        try {
            // Repeats the appName filter for direct calls; filtered-out messages publish nothing
            // and still return success.
            if (message.getPayload().getExt().get("appName") != null && "ania".equals(message.getPayload().getExt().get("appName"))) {
                Map<String, Object> paramMap = new HashMap<>();
                Map<String, String> messageMap = new HashMap<>();
                // Same envelope as receiveYXCCMsg: the DTO is serialised to messageStr and the
                // auth context to context, both inside the message string.
                messageMap.put("messageStr", JSONObject.toJSONString(message));
                messageMap.put("context", JSONObject.toJSONString(AppAuthContextHolder.getContext()));
                paramMap.put("message", JSONObject.toJSONString(messageMap));
                paramMap.put("amqp_deliveryTag", new Long(1));
                rabbitTemplate.setMessageConverter(new Jackson2JsonMessageConverter());
                rabbitTemplate.convertAndSend(rabbitTemplate.getExchange(), this.yunXinConfig.getMsgQueueName(), paramMap, new CorrelationData(UUID.randomUUID().toString()));
            }
        } catch (Exception ex){
            log.error(ex.getMessage(),ex);
            // Failures return a ResultBean with 500 in both numeric fields and an empty message.
            return new ResultBean<>(500, 500, "");
        }
        return ResultBean.success(null);
    }

    /**
     * 接收回调数据
     * @param postData
     * @return
     */
    @PostMapping("/dialogue/receiveOpenFire/message/plugin/chat")
    public JSONObject receiveOpenFire(@RequestBody String postData) {
        // Times the whole handler; the elapsed seconds are logged just before returning, whether
        // or not forwarding failed.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        log.info("Received POST data: " + postData);
        JSONObject result = new JSONObject();
        try {
            log.info("MessageController.receiveOpenFire postData:{}", postData);

            if (StringUtils.isNotBlank(postData)) {
                JSONObject message = JSON.parseObject(postData, JSONObject.class);
                log.info("MessageController.receiveOpenFire message:{}", message);
                HttpHeaders headers = new HttpHeaders();
                // getString returns null when msgExt is absent, in which case only the content
                // type header is sent.
                if (Objects.nonNull(message.getString("msgExt"))) {
                    JSONObject extMap = new JSONObject();
                    // msgExt may arrive as a quoted, escaped JSON string; the outer quotes are cut
                    // off and every backslash removed. For example "{\"token\":\"a\"}" in quotes
                    // becomes {"token":"a"}, though backslashes inside values are removed as well.
                    if (message.getString("msgExt").startsWith("\"")) {
                        extMap = JSONObject.parseObject(message.getString("msgExt").substring(1, message.getString("msgExt").length() - 1).replace("\\",""));
                    } else {
                        extMap = JSONObject.parseObject(message.getString("msgExt"));
                    }
                    headers = new HttpHeaders();
                    //追加路由信息
                    if (extMap.containsKey("routerKey")) {
                        String routerKey = String.valueOf(extMap.get("routerKey"));
                        headers.add("routerKey", routerKey);
                    }
                    //追加认证信息
                    if (extMap.containsKey("token")) {
                        String authToken = String.valueOf(extMap.get("token"));
                        headers.add("token", authToken);
                    }
                }
                // The original postData is forwarded unchanged, so the ext unwrapping above only
                // affects the headers.
                HttpEntity entity = new HttpEntity(postData, headers);
                headers.setContentType(MediaType.APPLICATION_JSON);
                log.info("MessageController.receiveOpenFire entity:{}", JSONObject.toJSONString(entity));
                headers.setContentType(MediaType.APPLICATION_JSON);
                log.info("MessageController.receive entity:{}", JSONObject.toJSONString(entity));
                // Uses the same receiveYXCCMsg route as receive, so these messages enter the same
                // queue.
                ResponseEntity<String> reqResult = restTemplate.postForEntity(this.envProperties.getAniaUri() + "/gpt/message/receiveYXCCMsg", entity, String.class);
                log.info("MessageController.receive reqResult:{}", JSONObject.toJSONString(reqResult));
            }
            result.put("code", 200);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            result.put("code", 414);
        }
        stopWatch.stop();
        log.info("耗时：{}", stopWatch.getTotalTimeSeconds());
        return result;
    }

    /**
     * 查询用户最近消息列表
     *
     * @param mapParam {
     *                 "type":"",会话类型CTX-上下文聊天
     *                 "num":""条数
     *                 }
     * @return
     */
    @PostMapping("/dialogue/latelyMessage")
    public ResultBean latelyMessage(@RequestBody Map<String, Object> mapParam, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        // num must be an Integer in the body; a missing num fails on unboxing in the comparison,
        // and values above 50 raise a BizException with the current locale. Both happen before the
        // try, so they propagate to the caller.
        Integer num = (Integer) mapParam.get("num");
        if (num > 50) {
            log.error("查询历史消息请查询更少条数");
            throw BizException.getBizException(ErrorCodeConstant.ERROR_MAX_MESSAGE, messageUtils.getMessage("error.max.message"), LocaleContextHolder.getLocale().toString());
        }
        try {
            // Exceptions from the service become a ResultBean with 414 in both codes and the
            // exception message as text.
            return ResultBean.success(0, hisConversationMessageService.latelyMessage(mapParam, user, num));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return new ResultBean<>(414, 414, ex.getMessage());
        }
    }

    /**
     * 告警中心查询消息文本
     *
     * @return
     */
    @PostMapping("/dialogue/queryMessageById")
    public ResultBean queryMessageById(@RequestBody Map mapParam, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser user) {
        try {
            // The list is cast without checking element types; an empty or missing list, or more
            // than 50 ids, throws a BizException inside the try, so the caller receives code 414
            // with that exception's message.
            List<String> msgidServers = (List<String>) mapParam.get("msgidServers");
            if (CollectionUtils.isEmpty(msgidServers)) {
                throw BizException.getDefaultBizException(ErrorCodeConstant.PARAM_MISSING_ERROR, messageUtils.getMessage("error.message.common.param-missing"));
            }
            if (msgidServers.size() > 50) {
                throw BizException.getDefaultBizException(ErrorCodeConstant.ERROR_MAX_MESSAGE, messageUtils.getMessage("error.max.message"));
            }

            return ResultBean.successful(hisConversationMessageService.queryMessagesByIds(msgidServers, user));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return new ResultBean<>(414, 414, ex.getMessage());
        }
    }

    /**
     * 发送消息给原生app
     * @param mapParam
     * @return
     */
    @PostMapping("/sendMessage")
    public ResultBean sendMessage(@RequestBody Map mapParam, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser, HttpServletRequest request) {
        log.info("HisAssistantMessageController.sendMessage mapParam:{}", JSON.toJSONString(mapParam));
        // Passes the raw map and user to the service and returns its ResultBean unchanged; this
        // controller adds no validation.
        return hisConversationMessageService.sendMessage(mapParam, authoredUser);
    }

    /**
     * 测试 压测 im字段
     * @param mapParam
     * @return
     */
    @PostMapping("/testAddImMessageLogs")
    public ResultBean testAddImMessageLogs(@RequestBody Map mapParam, @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser) {
        // Access is allowed only when secretKey in the body equals the configured app token, as
        // decided by BaseUseUtils.businessException.
        BaseUseUtils.businessException(!Objects.equals(envProperties.getAppToken(), mapParam.get("secretKey")), "无权访问");
        // num is parsed from its string form, so a missing value throws NullPointerException and a
        // non-numeric one NumberFormatException; zero or negative writes nothing.
        int num = Integer.valueOf(mapParam.get("num").toString());
        ImMessageLog imMessageLog = new ImMessageLog();
        imMessageLog.setFromAccount("pressure_102");
        imMessageLog.setFromUserId("qcuser007");
        JSONObject msgBody = new JSONObject();
        msgBody.put("dmcId", "0800ad7d-dd73-4529-b593-431247ea4b25");
        msgBody.put("msgType", "FILE");
        msgBody.put("type", "reply");
        msgBody.put("content", "金雨专案成果展示.docx");
        msgBody.put("dmcId", "0800ad7d-dd73-4529-b593-431247ea4b25");
        msgBody.put("jjj", "346457654745634");
        msgBody.put("jjjjs", "中华民族伟大复兴");
        // The same JSONObject serves as both the body and the ext of the record.
        imMessageLog.setMsgBody(msgBody);
        imMessageLog.setMsgExt(msgBody);
        imMessageLog.setMsgidClient("d41c108c-fb88-4cc2-9286-ec0d7e80a4f6");
        imMessageLog.setMsgidServer("d41c108c-fb88-4cc2-9286-ec0d7e80a4f6");
        imMessageLog.setToAccount("paas_11813");
        imMessageLog.setMsgType("CUSTOM");
        // The one ImMessageLog instance is written num times, and only its timestamp is set again
        // before each write.
        for (int i = 0; i < num; i++) {
            imMessageLog.setMsgTimestamp(new Date().getTime());
            messageMongoMapper.message(imMessageLog);
        }
        return ResultBean.success(null);
    }

    /**
     * Sizes the buffer from Content-Length; a length of zero or -1 (unknown) gives an empty array,
     * and readFully throws if the stream ends before that many bytes.
     */
    private byte[] readBody(HttpServletRequest request) throws IOException {
        if (request.getContentLength() > 0) {
            byte[] body = new byte[request.getContentLength()];
            IOUtils.readFully(request.getInputStream(), body);
            return body;
        }
        return ArrayUtils.EMPTY_BYTE_ARRAY;
    }

    /**
     *  获取请求包中的请求体数据
     * @param request 请求对象
     * @param checked 是否需校验原始消息
     * @return 请求消息
     * @throws IOException
     */
    private String getRequestBody(HttpServletRequest request, Boolean checked) throws IOException {
        byte[] body = this.readBody(request);
        // An empty body yields null rather than an empty string, which the caller treats as blank
        // and skips.
        if (ArrayUtils.isEmpty(body)) {
            return null;
        }
        String requestBody = new String(body, StandardCharsets.UTF_8);
        // Comparing against Boolean.TRUE makes a null flag behave like false, so checking happens
        // only when TRUE is passed explicitly.
        if (Objects.equals(Boolean.TRUE, checked)) { // 判斷是否需要校驗，原始消息

            String curTime = request.getHeader("CurTime"); // 获取当前时间戳
            String verifyMD5 = ImCheckSumBuilder.getMD5(requestBody);
            // The expected checksum combines the MD5 of the decoded body with the CurTime header;
            // a missing CurTime or CheckSum header makes the comparison below fail.
            String verifyChecksum = ImCheckSumBuilder.getCheckSum("", verifyMD5, curTime);
            String oldCheckSum = request.getHeader("CheckSum");
            BaseUseUtils.businessException(!Objects.equals(oldCheckSum, verifyChecksum), "不是原始消息");
        }
        return requestBody;
    }
}
