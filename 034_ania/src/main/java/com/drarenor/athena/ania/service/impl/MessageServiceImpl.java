/*
 * Sends chat messages from a user to an assistant account through the configured IM supplier, and
 * reads message history back from MongoDB. A send first resolves the user's IM account with
 * ImHelper.getAccidFromIm and resolves the assistant account from AssistantService. It then stores
 * that account in the logging MDC under serverAccid and dispatches on msgType. Text messages pass
 * a string body, and custom messages pass the whole body as a JSONObject. sendMessage hands both
 * kinds to ImTypeHandlerStrategy with the supplier type, while sendMessageForAtz picks
 * YunXinImHelper or AgoraImHelper itself and reads the assistant account back from the MDC, so the
 * MDC put must come before dispatch.
 */
package com.drarenor.athena.ania.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.enums.SupplierTypeEnum;
import com.drarenor.athena.ania.dto.AtzMessageDto;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.entity.MessageSearch;
import com.drarenor.athena.ania.entity.im.ImSessionMsgLog;
import com.drarenor.athena.ania.entity.im.ImSingleChatQuery;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.AgoraImHelper;
import com.drarenor.athena.ania.helper.ImHelper;
import com.drarenor.athena.ania.helper.YunXinImHelper;
import com.drarenor.athena.ania.helper.im.ImTypeHandlerStrategy;
import com.drarenor.athena.ania.mapper.mongo.MessageMongoMapper;
import com.drarenor.athena.ania.mapper.mongo.MessageSearchMongoMapper;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.repository.AsaKnowledgeMessageDao;
import com.drarenor.athena.ania.service.MessageService;
import com.drarenor.athena.ania.service.assistant.AssistantService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MessageServiceImpl implements MessageService {

    private static final Logger log = LoggerFactory.getLogger(MessageServiceImpl.class);

    @Autowired
    private ImHelper imHelper;

    @Autowired
    private MessageMongoMapper messageMongoMapper;

    @Autowired
    private ImTypeHandlerStrategy imTypeHandlerStrategy;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private YunXinImHelper yunXinImHelper;

    @Autowired
    private AgoraImHelper agoraImHelper;

    @Autowired
    private AssistantService assistantService;

    @Resource
    private MessageSearchMongoMapper messageSearchMongoMapper;

    /**
     * Passed unchanged as the last argument of both handler calls in sendMessage.
     */
    @Value("${openfire.msgDomain}")
    private String msgDomain;

    @Resource
    private AsaKnowledgeMessageDao asaKnowledgeMessageDao;

    /**
     * Reads msgExt, proxyToken, targetTenantId, userId, msgType, skillType and msgBody from the
     * raw request map. The userId sent on is the one returned by getAccidFromIm, not the request
     * value. Any exception, including a missing msgType or msgBody, is logged and becomes a 500
     * result. A msgType that is neither text nor custom skips both branches and returns an empty
     * success.
     */
    @Override
    public ResultBean sendMessage(Map mapParam, AuthoredUser authoredUser) {
        try {
            // A missing msgExt becomes an empty map, so the asaCode lookup and the JSON copy below
            // still work.
            Map msgExt = null;
            if (null != mapParam.get("msgExt")) {
                msgExt = (Map) mapParam.get("msgExt");
            } else {
                msgExt = new HashMap();
            }
            String proxyToken = (String) mapParam.get("proxyToken");
            String targetTenantId = (String) mapParam.get("targetTenantId");
            String userId = (String) mapParam.get("userId");
            String msgType = (String) mapParam.get("msgType");
            String skillType = (String) mapParam.get("skillType");
            // A missing asaCode yields a blank string, so the skillType lookup further down is
            // used instead.
            String asaCode = msgExt.getOrDefault("asaCode", "").toString();
            Map user = imHelper.getAccidFromIm(targetTenantId, userId, authoredUser);
            String accid = (String) user.get("accid");
            userId = (String) user.get("userId");
            //提取参数
            JSONObject jsonObjectMsgExt = JSONObject.parseObject(JSON.toJSONString(msgExt));
            // userId, proxyToken and targetTenantId always overwrite what the caller sent, while
            // routerKey and token below are only filled in when the caller left them out.
            jsonObjectMsgExt.fluentPut("userId", userId).fluentPut("proxyToken", proxyToken).put("targetTenantId", targetTenantId);
            if (!jsonObjectMsgExt.containsKey("routerKey")) {
                jsonObjectMsgExt.put("routerKey", authoredUser.getTenantId());
            }

            if (!jsonObjectMsgExt.containsKey("token")) {
                jsonObjectMsgExt.put("token", authoredUser.getToken());
            }

            String assistantAccount;
            // asaCode takes priority over skillType when choosing the assistant account.
            if (StrUtil.isNotBlank(asaCode)) {
                assistantAccount = assistantService.getAssistantAccount(asaCode);
            } else {
                assistantAccount = assistantService.getAssistantAccount(skillType);
            }

            // MDC is per thread, so later log lines on this request thread carry the assistant
            // account.
            MDC.put("serverAccid", assistantAccount);

            // Accepts the text enum's type char or the literal "txt"; the custom branch accepts
            // the custom type char or its lower-case form.
            if (msgType.equals(ImConstants.ImMsgTypeEnum.TEXT.getTypeChar())  || msgType.equals("txt") ) {

                Map msgBody = (Map) mapParam.get("msgBody");
                String text = (String) msgBody.get("text");
                // The supplier type from EnvProperties decides which IM implementation the
                // strategy uses.
                return imTypeHandlerStrategy.handler(envProperties.getSupplierType(), accid, text, skillType, jsonObjectMsgExt, msgDomain );

            } else if (msgType.equals(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar()) || msgType.equals(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar().toLowerCase())) {

                Map msgBody = (Map) mapParam.get("msgBody");
                JSONObject message = JSONObject.parseObject(JSONObject.toJSONString(msgBody));
                return imTypeHandlerStrategy.handler(envProperties.getSupplierType(), accid, message, skillType, jsonObjectMsgExt, msgDomain);

            }
        } catch (Exception e) {
            log.error("sendMessage exception,errMsg:{}", e.getMessage(), e);

            return new ResultBean(500, 500, "发送消息失败");
        }
        return ResultBean.success(null);
    }

    /**
     * 通过用户id查询最近的消息
     * @param mapParam
     * @return list
     */
    @Override
    public List<ImMessageLog> latelyMessage(Map mapParam, AuthoredUser user) {

        // Reads plain casts from the map; num below must be an Integer, because it is cast
        // directly.
        String targetTenantId = (String) mapParam.get("targetTenantId");
        String userId = (String) mapParam.get("userId");

        String skillType = (String)mapParam.get("skillType");
        String asaCode = (String)mapParam.get("asaCode");

        // MapUtils.getString returns null when sessionId is absent and converts a non-string value
        // to its string form.
        String sessionId = MapUtils.getString(mapParam,"sessionId");

        Map map = Maps.newHashMap();
        // If the account lookup throws, only the message is logged and an empty list is returned
        // instead of an exception.
        try {
            map = imHelper.getAccidFromIm(targetTenantId,userId,user);
        } catch (Exception e) {
            log.error("获取云信账户出错:{}",e.getMessage());
            return new ArrayList<>();
        }


        // The assistant account starts as the user's own accid and is replaced by the asaCode
        // lookup, or else by a non-blank skillType lookup. With neither given, the query passes
        // the same accid as both accounts.
        String assistantAccount = (String) map.get("accid");
        if (StrUtil.isNotBlank(asaCode)) {
            assistantAccount = assistantService.getAssistantAccount(asaCode);
        } else if(StringUtils.isNotBlank(skillType)) {
            assistantAccount = assistantService.getAssistantAccount(skillType);
        }

        List<ImMessageLog> imMessageLogList = messageMongoMapper.getLatestMessages((String) map.get("accid"), (Integer) mapParam.get("num"), assistantAccount, sessionId);

        // 填充数据
        imMessageFillAnswer(imMessageLogList);

        return imMessageLogList;
    }

    /**
     * Mutates the list in place. Only CUSTOM messages whose msgExt has a non-blank contentId are
     * touched: the AsaKnowledgeMessage with that id is set as the answer wrapper, or null when no
     * record exists. A null or empty list does nothing.
     */
    private void imMessageFillAnswer(List<ImMessageLog> imMessageLogList) {
        if (CollUtil.isNotEmpty(imMessageLogList)) {
            imMessageLogList.forEach(im -> {
                if (ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar().equals(im.getMsgType())) {
                    JSONObject msgExt = im.getMsgExt();
                    String contentId = msgExt.getString("contentId");
                    if(StringUtils.isNotBlank(contentId)) {
                        AsaKnowledgeMessage asaKnowledgeMessage = asaKnowledgeMessageDao.findById(contentId).orElse(null);
                        im.setAnswerWrapper(asaKnowledgeMessage);
                    }
                }
            });
        }
    }

    /**
     * 根据消息的ID,获取消息
     * @param msgidServers
     * @return
     */
    @Override
    public List<ImMessageLog> queryMessageById(List<String> msgidServers) {
        // The server ids go to the mapper as given, and its result is returned unchanged.
        List<ImMessageLog> imMessageLogList=messageMongoMapper.queryMessageByIds(msgidServers);
        return imMessageLogList;
    }



    /**
     * 根据IM供应商类型（云信或agora）推送消息
     * @param atzMessageDto
     * @param token
     * @param routerKey
     * @return
     */
    @Override
    public ResultBean sendMessageForAtz(AtzMessageDto atzMessageDto, String token, String routerKey) {

        // This AuthoredUser carries only the given token and is used just for the account lookup.
        AuthoredUser authoredUser = new AuthoredUser();
        authoredUser.setToken(token);
        try {
            String targetTenantId = atzMessageDto.getFrom().getTargetTenantId();
            String userId = atzMessageDto.getFrom().getUserId();
            String msgType = atzMessageDto.getMsgType();

            String skillType = atzMessageDto.getSkillType();
            Map user = imHelper.getAccidFromIm(targetTenantId, userId, authoredUser);
            String accid = (String) user.get("accid");

            // Unlike sendMessage, only skillType selects the assistant account here; no asaCode is
            // consulted.
            String assistantAccount = assistantService.getAssistantAccount(skillType);

            MDC.put("serverAccid", assistantAccount);

            // Any supplier type other than the Agora value goes down the YunXin branch.
            if(!envProperties.getSupplierType().equals(SupplierTypeEnum.AGORA.getValue())){

                if (msgType.equals(ImConstants.ImMsgTypeEnum.TEXT.getTypeChar()) || msgType.equals("txt")) {

                    Map msgBody = atzMessageDto.getMsgBody();
                    String text = (String) msgBody.get("text");
                    // The DTO's own msgExt object is filled in, overwriting any userId, token,
                    // routerKey or skillType it already held.
                    JSONObject msgExt = atzMessageDto.getMsgExt();
                    msgExt.fluentPut("userId", userId);
                    msgExt.fluentPut("token", token);
                    msgExt.fluentPut("routerKey", routerKey);
                    msgExt.fluentPut("skillType", skillType);
                    // MDC.get returns the assistant account put above on this same thread.
                    return yunXinImHelper.pushMessageNew(accid, MDC.get("serverAccid"), text, skillType, msgExt);

                } else if (msgType.equals(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar()) || msgType.equals(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar().toLowerCase())) {

                    Map msgBody = atzMessageDto.getMsgBody();
                    JSONObject message = JSONObject.parseObject(JSONObject.toJSONString(msgBody));
                    JSONObject msgExt = atzMessageDto.getMsgExt();
                    msgExt.fluentPut("userId", userId);
                    msgExt.fluentPut("token", token);
                    msgExt.fluentPut("routerKey", routerKey);
                    msgExt.fluentPut("skillType", skillType);
                    // As in the text branch, the custom-message result is returned to the caller.
                    return yunXinImHelper.pushCustomMessageNew(accid, MDC.get("serverAccid"), message, skillType, msgExt);

                }

            }else{
                if (msgType.equals(ImConstants.ImMsgTypeEnum.TEXT.getTypeChar()) || msgType.equals("txt")) {

                    Map msgBody = atzMessageDto.getMsgBody();
                    String text = (String) msgBody.get("text");
                    JSONObject msgExt = atzMessageDto.getMsgExt();
                    msgExt.fluentPut("userId", userId);
                    msgExt.fluentPut("token", token);
                    msgExt.fluentPut("routerKey", routerKey);
                    msgExt.fluentPut("skillType", skillType);
                    return agoraImHelper.handlerNew(accid, MDC.get("serverAccid"), text, skillType, msgExt);

                } else if (msgType.equals(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar()) || msgType.equals(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar().toLowerCase())) {

                    Map msgBody = atzMessageDto.getMsgBody();
                    JSONObject message = JSONObject.parseObject(JSONObject.toJSONString(msgBody));
                    JSONObject msgExt = atzMessageDto.getMsgExt();
                    msgExt.fluentPut("userId", userId);
                    msgExt.fluentPut("token", token);
                    msgExt.fluentPut("routerKey", routerKey);
                    msgExt.fluentPut("skillType", skillType);
                    return agoraImHelper.handlerNew(accid, MDC.get("serverAccid"), message, skillType, msgExt);

                }
            }

        } catch (Exception e) {

            // Any exception becomes a 500 result, and a msgType matching neither branch falls
            // through to an empty success.
            return new ResultBean(500, 500, "发送消息失败");
        }
        return ResultBean.success(null);
    }

    @Override
    public ResultBean searchMessage(Map mapParam, AuthoredUser authoredUser) {
        JSONObject object = new JSONObject();
        // Only authoredUser is passed to the lookup. A blank accid returns success with an empty
        // list and no total.
        Map user = imHelper.getAccidFromIm(null, null, authoredUser);
        String accid = (String) user.get("accid");
        if (StringUtils.isBlank(accid)){
            return ResultBean.success(0,Collections.emptyList());
        }
        // The total is counted only when page is exactly 1; every other page, or a missing page,
        // reports total 0.
        Integer page = MapUtils.getInteger(mapParam, "page");
        Long messageCount = 0L;
        if (Objects.nonNull(page) && page == 1) {
            messageCount = messageSearchMongoMapper.countMessage(mapParam,accid);
        }
        List<MessageSearch> messageSearchList = messageSearchMongoMapper.searchMessage(mapParam,accid);
        object.fluentPut("total",messageCount);
        // MapUtils.getIntValue yields 0 when page or rows is missing, so the echoed values are
        // never null.
        object.fluentPut("page",MapUtils.getIntValue(mapParam,"page"));
        object.fluentPut("rows",MapUtils.getIntValue(mapParam,"rows"));
        object.fluentPut("data",messageSearchList);
        return ResultBean.success(0,object);
    }

    /**
     * Asks YunXin for the single chat between from and to over the whole range from time 0 to now,
     * capped at limit. An IOException is logged and the method returns null; other exceptions
     * reach the caller.
     */
    @Override
    public List<ImSessionMsgLog> queryLatestMsg(String from, String to, Integer limit) {
        try {
            ImSingleChatQuery query = new ImSingleChatQuery();
            query.setFrom(from);
            query.setTo(to);
            query.setBeginTime(0L);
            query.setEndTime(System.currentTimeMillis());
            query.setLimit(limit);
            query.setReverse(false);
            return yunXinImHelper.singleChatQuery(query);
        } catch (IOException e) {
            log.error("SseEmitterCallbackComponent.queryLatestMsg error", e);
            return null;
        }
    }

}
