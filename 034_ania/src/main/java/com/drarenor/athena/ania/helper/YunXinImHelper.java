/*
 * Sends single-chat messages to a remote IM HTTP API, and also queries and deletes single-chat
 * history there. The public push methods build a SendMessage. sendMessage turns it into form
 * parameters, buildPostRequest signs and encodes them, and the shared HttpClient posts the
 * request. Each JSON reply must carry code 200 or the call fails. pushMessage(SendMessage) turns
 * those failures into 500 ResultBeans, while sendMessage, singleChatQuery and singleChatDelete let
 * IOException and the business failure propagate. Through handler it acts as an ImTypeHandler
 * whose type key comes from getImType.
 */
package com.drarenor.athena.ania.helper;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.ServiceException;
import com.drarenor.athena.ania.configuration.YunXinConfig;
import com.drarenor.athena.ania.entity.im.ImSendMsgResult;
import com.drarenor.athena.ania.entity.im.ImSessionMsgLog;
import com.drarenor.athena.ania.entity.im.ImSingleChatDelete;
import com.drarenor.athena.ania.entity.im.ImSingleChatQuery;
import com.drarenor.athena.ania.entity.im.SendMessage;
import com.drarenor.athena.ania.helper.im.ImTypeHandler;
import com.drarenor.athena.ania.util.BaseUseUtils;
import com.drarenor.athena.ania.util.ImCheckSumBuilder;
import com.drarenor.athena.ania.util.JsonUtil;
import com.drarenor.athena.appcore.exception.BusinessException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 云信IM
 */
@Component
public class YunXinImHelper implements ImTypeHandler {

    private static final Logger log = LoggerFactory.getLogger(YunXinImHelper.class);

    @Autowired
    private YunXinConfig yunXinConfig;

    @Autowired
    private HttpClient httpClient;

    /**
     * Target for singleChatDelete, read from the yunxin.delMsgUrl property with the built-in
     * default used when the property is unset; the other endpoints come from YunXinConfig.
     */
    @Value("${yunxin.delMsgUrl:https://api.yunxinapi.com/nimserver/msg/delMsg.action}")
    private String delMsgUrl;

    @Override
    public String getImType() {
        return "Yunxin";
    }

    /**
     * 云信单聊纯文本消息发送
     *
     * @param accId     接收人accid
     * @param message   消息概要
     * @param skillType
     * @param msgExt    消息ext
     * @return 发送返回结果
     */
    public ResultBean pushMessage(String accId, String message, String skillType, JSONObject msgExt) {
        // The sender is the serverAccid value in the current thread's MDC, so it depends on that
        // value having been put into this thread's logging context; type 0 makes sendMessage wrap
        // the text as {"msg": ...}.
        return pushMessage(buildSingleSendMessage(MDC.get("serverAccid"), accId, message, skillType, 0, msgExt));
    }

    /**
     * 指定发送者的纯文本消息发送
     *
     * @param accidFrom 消息发送者AccId
     * @param accIdTo   消息接收者Accid
     * @param message
     * @param skillType
     * @param msgExt    消息ext
     * @return
     */
    public ResultBean pushMessageNew(String accidFrom, String accIdTo, String message, String skillType, JSONObject msgExt) {
        return pushMessage(buildSingleSendMessage(accidFrom, accIdTo, message, skillType, 0, msgExt));
    }

    /**
     * 云信单聊自定义json的消息发送
     *
     * @param accId   接收人accid
     * @param message 消息json
     * @param msgExt  消息ext
     * @return 发送返回结果
     */
    public ResultBean pushCustomMessage(String accId, JSONObject message, String skillType, JSONObject msgExt) {
        // Type 100 sends the serialized JSON as the body unchanged, unlike the type 0 text path.
        return pushMessage(buildSingleSendMessage(MDC.get("serverAccid"), accId, message.toJSONString(), skillType, 100, msgExt));
    }

    /**
     * 指定发送者的自定义json消息发送
     *
     * @param accidFrom 消息发送者AccId
     * @param accIdTo   消息接收者Accid
     * @param message
     * @param skillType
     * @param msgExt    消息ext
     * @return
     */
    public ResultBean pushCustomMessageNew(String accidFrom, String accIdTo, JSONObject message, String skillType, JSONObject msgExt) {
        return pushMessage(buildSingleSendMessage(accidFrom, accIdTo, message.toJSONString(), skillType, 100, msgExt));
    }

    /**
     * Every message built here uses ope 0; its ext is the caller's msgExt with skillType and
     * imSource added, serialized to a string.
     */
    public SendMessage buildSingleSendMessage(String from, String to, String message, String skillType, int type ,JSONObject msgExt) {
        SendMessage sendMessage = new SendMessage();
        sendMessage.setFrom(from);
        sendMessage.setTo(to);
        sendMessage.setOpe(0);
        sendMessage.setType(type);
        sendMessage.setBody(message);
        // fluentPut writes into the passed msgExt itself, so the caller's object keeps the two
        // extra keys afterwards, and an existing skillType or imSource value is overwritten.
        sendMessage.setExt(msgExt.fluentPut("skillType", skillType).fluentPut("imSource", "AI_ASSISTANT").toJSONString());
        return sendMessage;
    }

    /**
     * Wraps sendMessage: on success the ImSendMsgResult becomes the ResultBean payload. A
     * BusinessException, including a non-200 reply, yields a 500 carrying its own message, and an
     * IOException yields a 500 with a fixed text. Other exceptions pass through.
     */
    public ResultBean pushMessage(SendMessage message) {
        try {
            return ResultBean.success(sendMessage(message));
        } catch (BusinessException e) {
            log.error("pushMessage is BusinessException message:{}", BaseUseUtils.toJsonString(message), e);
            return new ResultBean(new ServiceException(500, e.getMessage()));
        } catch (IOException e) {
            log.error("pushMessage is error message:{}", BaseUseUtils.toJsonString(message), e);
            return new ResultBean(new ServiceException(500, "IM消息发送失败"));
        }
    }

    /**
     * 云信消息发送
     *
     * @param message 云信消息
     * @return 消息结果
     * @throws IOException
     */
    public ImSendMsgResult sendMessage(SendMessage message) throws IOException {
        // 设置请求的参数
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("from", message.getFrom());
        paramMap.put("to", message.getTo());
        paramMap.put("ope", message.getOpe());
        // A null type counts as 0, so a SendMessage built without setType is sent as text.
        int type = message.getType() == null ? 0 : message.getType();
        paramMap.put("type", type);
        // With type 0, body "hi" becomes {"msg":"hi"}; any other type, such as 100 from the
        // custom-message methods, sends the body string as given.
        String msg = type == 0 ? new JSONObject().fluentPut("msg", message.getBody()).toJSONString() : message.getBody();
        paramMap.put("body", msg);
        paramMap.put("env", yunXinConfig.getEnv());
        // ext is left out entirely when it is null, empty or whitespace.
        if (StringUtils.isNotBlank(message.getExt())) {
            paramMap.put("ext", message.getExt());
        }

        // 构建请求
        HttpPost httpPost = buildPostRequest(yunXinConfig.getMsgUrl(), paramMap);
        // 请求结果
        HttpResponse response = httpClient.execute(httpPost);
        // The reply is decoded with the JVM default charset, not the UTF-8 used for the request.
        JSONObject result = JSONObject.parseObject(EntityUtils.toString(response.getEntity(), Charset.defaultCharset()));
        Integer code = result.getInteger("code");
        String desc = result.getString("desc");
        // Fails when code is absent or not 200, using desc as the message when it is non-blank;
        // because this runs before data is read, a failed send never reaches the msgid parsing.
        BaseUseUtils.businessException(!Objects.equals(code, 200), StringUtils.isNotBlank(desc) ? desc : "发送云信消息失败");

        JSONObject data = result.getJSONObject("data");
        ImSendMsgResult sendMsgResult = new ImSendMsgResult();
        // MapUtils.getLong yields null when data lacks msgid or data itself is null, so the result
        // can carry null values.
        sendMsgResult.setMsgId(MapUtils.getLong(data, "msgid"));
        log.info("msgid:{}", sendMsgResult.getMsgId());
        sendMsgResult.setMsgSendTime(MapUtils.getLong(data, "timetag"));
        return sendMsgResult;
    }

    /**
     * Each call signs the request afresh: a new nonce and the current time go into the checksum
     * together with the app secret. Those values travel as headers next to the app key, so they
     * reflect the moment the request is built.
     */
    public HttpPost buildPostRequest(String url, Map<String, Object> paramMap) {
        HttpPost httpPost = new HttpPost(url);
        String appKey = yunXinConfig.getAppKey();
        String appSecret = yunXinConfig.getAppSecret();
        SecureRandom secureRandom = new SecureRandom();
        // The nonce is in 0..99999: a nextDouble of 0.123456 times 100000 is 12345.6, which the
        // int cast truncates to 12345.
        String nonce = String.valueOf((int) (secureRandom.nextDouble() * 100000));
        // Whole seconds since the epoch; for example, 5999 ms gives 5.
        String curTime = String.valueOf(new Date().getTime() / 1000L);
        String checkSum = ImCheckSumBuilder.getCheckSum(appSecret, nonce, curTime);
        httpPost.addHeader("AppKey", appKey);
        httpPost.addHeader("Nonce", nonce);
        httpPost.addHeader("CurTime", curTime);
        httpPost.addHeader("CheckSum", checkSum);
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        //字典组装
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // Each value is sent as its toString, so integer params like ope go out as text such as
        // "0"; callers must supply non-null values, since null has no toString.
        paramMap.forEach((k, v) -> nameValuePairs.add(new BasicNameValuePair(k, v.toString())));
        // The form body is encoded in utf-8, matching the charset the header declares.
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, StandardCharsets.UTF_8));
        return httpPost;
    }

    /**
     * 单聊云端历史消息查询
     *
     * @param query 查询条件
     * @return 云端历史消息数据
     */
    public List<ImSessionMsgLog> singleChatQuery(ImSingleChatQuery query) throws IOException {
        // Posts the query to YunXinConfig's record-query URL. from, to, begintime, endtime and
        // limit are always sent; type and reverse are sent only when set.
        Map<String, Object> params = new HashMap<>(7);
        params.put("from", query.getFrom());
        params.put("to", query.getTo());
        params.put("begintime", query.getBeginTime());
        params.put("endtime", query.getEndTime());
        params.put("limit", query.getLimit());
        if (StringUtils.isNotBlank(query.getType())) {
            params.put("type", query.getType());
        }
        if (Objects.nonNull(query.getReverse())) {
            // reverse true maps to 1 and false to 2; null leaves the parameter out.
            params.put("reverse", Objects.equals(Boolean.TRUE, query.getReverse()) ? 1 : 2);
        }
        HttpPost httpPost = buildPostRequest(yunXinConfig.getRecordQuery(), params);
        HttpResponse response = httpClient.execute(httpPost);

        JSONObject result = JSONObject.parseObject(EntityUtils.toString(response.getEntity(), Charset.defaultCharset()));

        // Unlike sendMessage, the failure message is fixed and ignores the reply's desc.
        BaseUseUtils.businessException(!Objects.equals(result.getInteger("code"), 200), "单聊云端历史消息查询失败");
        // The list is parsed by JsonUtil from the reply's msgs field.
        return JsonUtil.parseArray(result.getString("msgs"), ImSessionMsgLog.class);
    }

    /**
     * 单条消息删除
     *
     * @param delete 删除条件
     */
    public void singleChatDelete(ImSingleChatDelete delete) throws IOException {
        // Identifies the message by its id and send time, the same two kinds of values that
        // sendMessage reads from msgid and timetag.
        Map<String, Object> params = new HashMap<>(7);
        params.put("from", delete.getFrom());
        params.put("to", delete.getTo());
        params.put("deleteMsgid", delete.getMsgId());
        params.put("timetag", delete.getMsgSendTime());
        // type is fixed at 7 for every delete.
        params.put("type", 7);

        HttpPost httpPost = buildPostRequest(delMsgUrl, params);
        HttpResponse response = httpClient.execute(httpPost);

        JSONObject result = JSONObject.parseObject(EntityUtils.toString(response.getEntity(), Charset.defaultCharset()));
        // Nothing is returned; a non-200 code raises the fixed failure message.
        BaseUseUtils.businessException(!Objects.equals(result.getInteger("code"), 200), "删除单条消息失败");
    }

    @Override
    public ResultBean handler(String accId, Object message, String skillType, JSONObject msgExt, String url) {
        // A JSONObject message is copied by serializing and re-parsing it, then sent as a type 100
        // custom message. Anything else is cast to String and sent as text, so a message that is
        // neither a String nor a JSONObject raises ClassCastException.
        if (message instanceof JSONObject) {
            JSONObject jsonObjectMessage = JSONObject.parseObject(JSONObject.toJSONString(message));
            return pushCustomMessage(accId, jsonObjectMessage, skillType, msgExt);
        }
        return pushMessage(accId, (String) message, skillType, msgExt);
    }
}
