/*
 * Serves three POST endpoints under ania/gpt/message: recent messages for the user, messages
 * looked up by server ids, and sending a message. Each one hands the request map and the
 * authenticated user to HisConversationMessageService. The two read endpoints cap their size at 50
 * before calling the service and turn service exceptions into a ResultBean built with 414. Sending
 * has no cap and no catch, so its failures propagate to the caller.
 */
package com.drarenor.athena.ania.controller;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.ania.common.BizException;
import com.drarenor.athena.ania.common.ErrorCodeConstant;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.dto.HisConversationMessageDto;
import com.drarenor.athena.ania.entity.im.ImSendMsgResult;
import com.drarenor.athena.ania.service.message.HisConversationMessageService;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ania/gpt/message")
public class HisAssistantMessageController {

    private static final Logger log = LoggerFactory.getLogger(HisAssistantMessageController.class);

    @Resource
    private HisConversationMessageService hisConversationMessageService;

    @Resource
    private MessageUtils messageUtils;

    @PostMapping("/dialogue/latelyMessage")
    public ResultBean<List<HisConversationMessageDto>> latelyMessage(@RequestBody Map<String,Object> mapParam,
                                                                     @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        // Defaults to 10 when num is absent or not a number; there is no lower bound, so 0 or a
        // negative count reaches the service.
        int num = MapUtils.getIntValue(mapParam, "num", 10);
        // For example 50 passes and 51 is rejected; this check sits outside the try, so the
        // BizException reaches the caller instead of becoming a 414 result.
        if (num > 50) {
            log.error("查询历史消息请查询更少条数");
            throw BizException.getBizException(ErrorCodeConstant.ERROR_MAX_MESSAGE, messageUtils.getMessage("error.max.message"), LocaleContextHolder.getLocale().toString());
        }
        try {
            return ResultBean.successful(hisConversationMessageService.latelyMessage(mapParam,user,num));
        } catch (Exception ex) {
            log.error("latelyMessage is error", ex);
            // Any failure from the service returns a result with 414 in both leading arguments and
            // the exception message as its text.
            return new ResultBean<>(414, 414, ex.getMessage());
        }
    }

    @PostMapping("/dialogue/queryMessageById")
    public ResultBean<List<HisConversationMessageDto>> queryMessageById(@RequestBody Map<String,Object> mapParam,
                                                                     @RequestAttribute(value = "digi-middleware-auth-user-data",required = false) AuthoredUser user){
        try {
            // Unchecked cast: the list is taken as it arrives, and its elements are not checked to
            // be strings here.
            List<String> msgidServers = (List<String>)mapParam.get("msgidServers");
            // Null or empty lists and lists of more than 50 ids are rejected; because these throws
            // are inside the try, the catch below turns them into 414 results carrying the
            // localized message.
            if (CollectionUtils.isEmpty(msgidServers)) {
                throw BizException.getDefaultBizException(ErrorCodeConstant.PARAM_MISSING_ERROR, messageUtils.getMessage("error.message.common.param-missing"));
            }
            if (msgidServers.size() > 50) {
                throw BizException.getDefaultBizException(ErrorCodeConstant.ERROR_MAX_MESSAGE, messageUtils.getMessage("error.max.message"));
            }
            return ResultBean.successful(hisConversationMessageService.queryMessagesByIds(msgidServers,user));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return new ResultBean<>(414, 414, ex.getMessage());
        }
    }

    /**
     * 发送消息
     */
    @PostMapping("/sendMessage")
    public ResultBean<ImSendMsgResult> sendMessage(@RequestBody Map<String, Object> mapParam,
                              @RequestAttribute(value = "digi-middleware-auth-user-data", required = false) AuthoredUser authoredUser){
        log.info("HisAssistantMessageController.sendMessage mapParam:{}", JSON.toJSONString(mapParam));
        // The service builds the ResultBean itself, and nothing here catches its exceptions.
        return hisConversationMessageService.sendMessage(mapParam,authoredUser);
    }

}
