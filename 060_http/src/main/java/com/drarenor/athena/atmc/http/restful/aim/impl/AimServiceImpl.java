/*
 * Forwards message, event and client-notification requests to the aim service over HTTP through
 * the injected RestTemplate, with the base address taken from EnvProperties. Each method builds a
 * JSON request, puts the caller's token in the digi-middleware-auth-user header where one is sent,
 * and calls a fixed path under that base. Two error styles coexist: the storing, deleting,
 * urge-event and reset calls catch every exception and only log it, while the client lookup and
 * push methods let RestTemplate exceptions reach the caller and pass the response body through
 * getResponseWithException. Both reminder methods first stamp each message content with a creation
 * time through initMsgCreateTime.
 */
package com.drarenor.athena.atmc.http.restful.aim.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.domain.message.AimEventDO;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.aim.model.OnlineClient;
import com.drarenor.athena.atmc.http.restful.aim.model.OnlineClientQueryResult;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.util.AtmcStrUtil;
import com.github.pagehelper.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AimServiceImpl implements AimService {
    private static final Logger log = LoggerFactory.getLogger(AimServiceImpl.class);

    /**
     * Supplies getAimUri, the base that every request path in this class is appended to.
     */
    @Autowired
    private EnvProperties envProperties;

    /**
     * Every outbound call goes through this client, so its configured error handler decides which
     * HTTP statuses turn into exceptions.
     */
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private MessageUtils messageUtils;

    @Override
    public void message(AuthoredUser authoredUser, MessageDO message) {
        LogDto logDto = new LogDto("请求aim存储新消息开始，参数： " + JsonUtils.objectToString(message), message.getTenantId());
        log.info(logDto.toString());

        String url = envProperties.getAimUri() + "/api/aim/v1/message";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", authoredUser.getToken());
        HttpEntity httpEntity = new HttpEntity(message, headers);

        // Failures are swallowed: a bad status, a body that is not OK, or any exception from the
        // exchange is only logged, so the caller cannot tell success from failure.
        try {
            ResponseEntity<BaseResultDTO> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {
            });
            // The || short-circuits, so isOK() is consulted only when the status is 200.
            if (respEntity.getStatusCode().value() != 200 || !respEntity.getBody().isOK()) {
                log.error("请求aim存储新消息失败，statusCode: {}, responseBody: {}.", respEntity.getStatusCode().value(), respEntity.getBody());
            }
        } catch (Exception ex) {
            LogDto logDtoError = new LogDto("请求aim存储新消息失败: ", message.getTenantId());
            log.error(logDtoError.toString());
            log.error("请求aim存储新消息失败，error: {}.", ex);
        }
    }

    @Override
    public void saveNewMessage(AuthoredUser authoredUser, List<MessageBatchUserDTO> messageList) {
        // A null or empty list returns before any request is built.
        if (CollectionUtils.isEmpty(messageList)) return;

        // default state and mobile notice when not set
        messageList.forEach(message -> {
            // Only nulls are replaced, in the caller's own objects: an entry with state null and
            // noticeMobileApp false leaves with state 0 and noticeMobileApp still false.
            if (null == message.getMessage().getState()) {
                message.getMessage().setState(0);
            }
            if (null == message.getMessage().getNoticeMobileApp()) {
                message.getMessage().setNoticeMobileApp(true);
            }
        });

        String url = envProperties.getAimUri() + "/api/aim/v2/batch/user/message";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", authoredUser.getToken());
        // The whole list is the request body, so all entries go out in one call.
        HttpEntity httpEntity = new HttpEntity(messageList, headers);
        try {
            ResponseEntity<BaseResultDTO> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {
            });
            if (respEntity.getStatusCode().value() != 200 || !respEntity.getBody().isOK()) {
                log.error("请求aim批量保存新消息失败，statusCode: {}, responseBody: {}.", respEntity.getStatusCode().value(), respEntity.getBody());
            }
        } catch (Exception ex) {
            log.error("请求aim批量保存新消息失败，error: {}.", ex);
        }
    }

    @Override
    public Map<String, Integer> deleteByTenant(AuthoredUser authoredUser, String tenantId) {
        Map<String, Integer> resultMap = new HashMap<>();

        // A null or empty tenantId yields an empty map with no code key, rather than 200 or 500.
        if (StringUtil.isEmpty(tenantId)) {
            return resultMap;
        }
        String uri = envProperties.getAimUri() + AtmcStrUtil.format("/api/aim/v1/misc/message/deleteByTenant/{tenantId}", tenantId);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", authoredUser.getToken());
        // Only headers are sent; this request has no body.
        HttpEntity httpEntity = new HttpEntity(headers);
        try {
            ResponseEntity<BaseResultDTO> respEntity = restTemplate.exchange(uri, HttpMethod.GET, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {
            });
            // The code is set to 200 once the exchange returns and overwritten with 500 on a
            // non-200 status; only the HTTP status is checked here, not the body's isOK().
            resultMap.put("code", 200);
            if (respEntity.getStatusCode().value() != 200) {
                resultMap.put("code", 500);
                log.error("根据租户删除消息提醒失败：{}", respEntity);
            }
        } catch (Exception e) {
            // Any exception also maps to 500, so a caller with a non-empty tenantId always gets
            // either 200 or 500.
            resultMap.put("code", 500);
            log.error("根据租户删除消息提醒失败：{}", e.getMessage());
        }

        return resultMap;
    }

    @Override
    public void sendUrageDealNotice(AuthoredUser user, AimEventDO event) {
        log.info("sendUrageDealNotice-user:{},event:{}", JsonUtils.objectToString(user), JsonUtils.objectToString(event));
        String url = envProperties.getAimUri() + "/api/aim/v1/event/mq/send/urge/deal/event";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", user.getToken());
        HttpEntity httpEntity = new HttpEntity(event, headers);

        // Failures are handled as in message: logged, never thrown.
        try {
            ResponseEntity<BaseResultDTO> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {
            });
            if (respEntity.getStatusCode().value() != 200 || !respEntity.getBody().isOK()) {
                log.error("Failed to request aim to send reminder event ，statusCode: {}, responseBody: {}.", respEntity.getStatusCode().value(), respEntity.getBody());
            }
        } catch (Exception ex) {
            log.error("Failed to request aim to send reminder event，error: {}.", ex);
        }
    }


    @Override
    public List<OnlineClient> queryByUserId(String tenantId, String userId) {
        // The tenant and user ids are placed into the path, and the lookup is a plain GET sent
        // without the auth header or any token.
        String url = envProperties.getAimUri() + AtmcStrUtil.format("/clients/{tenantId}/{userId}", tenantId, userId);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        // There is no try/catch, so RestTemplate exceptions reach the caller, and the list
        // returned is whatever getResponseWithException yields from the body.
        ResponseEntity<OnlineClientQueryResult> respEntity = restTemplate.getForEntity(url, OnlineClientQueryResult.class);
        return respEntity.getBody().getResponseWithException("");
    }

    @Override
    public void sendMessageToClient(String token, String tenantId, List<String> userIdLIst, MessageDO message) {

        // userIdLIst must be non-null because its toString is taken here; the log key joins
        // tenantId with that text, so t1 and [u1, u2] give t1[u1, u2].
        LogDto logDto = new LogDto("请求aim发送新消息开始，userIds：" + userIdLIst, tenantId + userIdLIst.toString());
        log.info(logDto.toString());
        // Wraps the one message, the tenant and the recipient list into a single
        // MessageBatchUserDTO, the same type saveNewMessage sends as a list.
        MessageBatchUserDTO messageBatchUserDTO = new MessageBatchUserDTO();
        messageBatchUserDTO.setMessage(message);
        messageBatchUserDTO.setUserIdList(userIdLIst);
        messageBatchUserDTO.setTenantId(tenantId);

        String url = envProperties.getAimUri() + "/api/aim/v2/send/message/to/client";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        HttpEntity httpEntity = new HttpEntity(messageBatchUserDTO, headers);
        // Unlike the storing methods, exceptions from this exchange propagate to the caller.
        ResponseEntity<BaseResultDTO> respEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {
        });
        BaseResultDTO body = respEntity.getBody();
        body.getResponseWithException("");
    }

    @Override
    public void sendMsgRemindToClient(String token, String tenantId, String userId, AppMessageDTO appMessageDTO) {

        // appMessageDTO must be non-null, since getDetailUrl is called on it before anything else.
        LogDto logDto = new LogDto("请求aim发送新消息开始，url：" + appMessageDTO.getDetailUrl(), tenantId + appMessageDTO.getDetailUrl());
        log.info(logDto.toString());
        // The stamp is applied before the request entity is built, so msgCreateTime is part of the
        // body sent.
        initMsgCreateTime(appMessageDTO);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        HttpEntity<?> httpEntity = new HttpEntity<>(appMessageDTO, headers);

        // userId appears only in the log below; the request body is appMessageDTO alone.
        String url = envProperties.getAimUri() + "/api/aim/v2/send/message/remind/to/client";
        log.info("【请求aim发送新消息入参开始】：url：{}，tenantId：{}，userId：{}，appMessageDTO：{}", url, tenantId, userId, appMessageDTO);
        ResponseEntity<BaseResultDTO> responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {
        });
        log.info("【请求aim发送新消息入参结果：{}】", responseEntity);
        BaseResultDTO body = responseEntity.getBody();
        // With no try/catch, RestTemplate exceptions reach the caller, and the body is then passed
        // through getResponseWithException.
        body.getResponseWithException("");
    }

    @Override
    public void batchSendMessageRemindToClient(String token, String tenantId, List<AppMessageDTO> appMessageList) {
        // Each message gets its own currentTimeMillis reading, so stamps across the list can
        // differ slightly; initMsgCreateTime skips null entries.
        appMessageList.forEach(this::initMsgCreateTime);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("digi-middleware-auth-user", token);
        // All messages go out in one request; tenantId is used only in the log.
        HttpEntity<?> httpEntity = new HttpEntity<>(appMessageList, headers);

        String url = envProperties.getAimUri() + "/api/aim/v2/batch/send/message/remind/to/client";
        log.info("【请求aim发送新消息入参开始】：url：{}，tenantId：{}，appMessageDTO：{}", url, tenantId, appMessageList);
        ResponseEntity<BaseResultDTO> responseEntity = restTemplate.exchange(url, HttpMethod.POST, httpEntity, new ParameterizedTypeReference<BaseResultDTO>() {
        });
        log.info("【请求aim发送新消息入参结果：{}】", responseEntity);
        BaseResultDTO body = responseEntity.getBody();
        body.getResponseWithException("");
    }

    // stamps the message content with the current time, creating the content map if missing
    private void initMsgCreateTime(AppMessageDTO appMessageDTO) {
        if (null == appMessageDTO) {
            return;
        }
        Object msgContent = appMessageDTO.getContent();
        if (null == msgContent) {
            appMessageDTO.setContent(new HashMap<>());
            // Reading the content back through the getter makes the stamp land in whatever map the
            // DTO now holds.
            msgContent = appMessageDTO.getContent();
        }
        // Content that is not a Map, such as a string, is left without a timestamp; Map content
        // such as {title=x} becomes {title=x, msgCreateTime=<epoch millis>}.
        if (msgContent instanceof Map) {
            Map<String, Object> msgContentMap = (Map) msgContent;
            msgContentMap.put("msgCreateTime", System.currentTimeMillis());
        }
    }

    @Override
    public ResponseEntity<Map> resetAIMData() {
        // This stays null if the request throws, so callers then receive null rather than an error
        // response.
        ResponseEntity<Map> result = null;
        try {
            String uri = envProperties.getAimUri() + "/api/aim/v1/misc/demo/reset";
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            // A plain GET with no auth header; the body is read as an untyped Map and logged at
            // warn level.
            result = restTemplate.getForEntity(uri, Map.class);
            Map map = result.getBody();
            log.warn("[demo reset] aim- {}", map);
        } catch (Exception ex) {
            log.error("[demo reset] aim- {}", ex);
        }
        return result;
    }
}
