/*
 * Turns agent (proxy) change events from a Guava EventBus into stored unread PROXY-category
 * messages. The handler first puts the event's user into AppAuthContextHolder, then, only for an
 * ADD operation, builds and saves two messages: an important one addressed to the proxy user and
 * an unimportant one addressed to the user who set up the proxy. A DELETE, or any other operator
 * type, saves nothing. Both builders resolve the proxy by turning the agent's employee id into a
 * user id through eocService and then querying that user, so each ADD does that lookup twice.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.domain.AgentChangeDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordAgentChangeMsgEvent;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 代理人更改保存消息
 */
@Component
public class RecordAgentMsgSubscriber extends AbstractRecordMsgSubscriber {

    private static final Logger log = LoggerFactory.getLogger(RecordAgentMsgSubscriber.class);


    //用AllowConcurrentEvents告诉EventBus该方法是线程安全的，可以并发调用。
    @Subscribe
    @AllowConcurrentEvents
    public void handleAgentChangeEvent(RecordAgentChangeMsgEvent event) {
        // Every failure here is logged and not rethrown, so a failed lookup or save drops the
        // event.
        try {
            String operatorType = event.getOperatorType();
            //设置权限用户信息
            AuthoredUser authoredUser = event.getAuthoredUser();
            // Must run before the builders and saves, because they run on the EventBus thread and
            // may read the current user from this context instead of from a parameter.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

            AgentChangeDTO agentChangeDTO = event.getAgentChangeDTO();
            // The operator type is compared with the enum constant's name, so a null or unknown
            // value matches neither branch and the event is silently ignored.
            if(OperatorType.ADD.name().equals(operatorType)){
                // The proxy's message is saved before the original user's one; if building or
                // saving it throws, the second message is never attempted.
                MessageDO toProxyRecordMsg = this.buildToProxyMessageDO(agentChangeDTO,authoredUser);
                sendMessageService.saveNewMessage(toProxyRecordMsg);
                MessageDO toRecordMsg = this.buildMessageDO(agentChangeDTO,authoredUser);
                sendMessageService.saveNewMessage(toRecordMsg);
            }
            else if(OperatorType.DELETE.name().equals(operatorType)){
                //当前取消时无需添加消息
            }
        }
        catch (Exception e){
            // The throwable is passed as the last argument after the single placeholder is used,
            // so SLF4J logs its stack trace.
            log.error("handleAgentChangeEvent failed, operatorType: {}", event.getOperatorType(), e);
        }
    }

    /**
     * 构建原代理人消息
     * @param agentChangeDTO
     * @return
     */
    private MessageDO buildMessageDO(AgentChangeDTO agentChangeDTO,AuthoredUser authoredUser) {
        MessageDO toRecordMsg = new MessageDO();
        // The recipient is the user who set up the proxy, and tenant and token also come from that
        // user.
        toRecordMsg.setUserId(authoredUser.getUserId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");

        String langName = userService.getUserLangNameByUserId(authoredUser.getUserId(),authoredUser.getTenantId(),authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        // The title is left empty both on the message and inside its JSON content.
        toRecordMsg.setTitle("");
        toRecordMsg.setType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.PROXY_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.PROXY.name());
        // Marked unimportant, whereas the message sent to the proxy is marked important.
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());

        JSONObject content = new JSONObject();
        content.put("title","");
        content.put("status",0);

        //根据代理人id 找到对应的代理人的名字
        UserDTO proxyUserDTO = getProxyUserInfoByEmpId(agentChangeDTO.getAgentId(),authoredUser.getToken());
        // The localized template is filled with the proxy's name and the agency period, which is
        // built as the formatted begin date and end date joined by a hyphen.
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.proxy.remind",toRecordMsg.getLangName()),
                proxyUserDTO.getName(),String.format("%s-%s",formatDate(agentChangeDTO.getAgentBeginDate()),
                        formatDate(agentChangeDTO.getAgentEndDate())));
        content.put("msg",msg);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }

    /**
     * 构建当前代理人消息
     * @param agentChangeDTO
     * @return
     */
    private MessageDO buildToProxyMessageDO(AgentChangeDTO agentChangeDTO,AuthoredUser authoredUser) {
        MessageDO toRecordMsg = new MessageDO();

        //根据代理人id 找到对应的代理人的名字
        UserDTO proxyUserDTO = getProxyUserInfoByEmpId(agentChangeDTO.getAgentId(),authoredUser.getToken());

        // The recipient is the proxy resolved from the agent's employee id, but the tenant comes
        // from the authoring user.
        toRecordMsg.setUserId(proxyUserDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");

        // The language is looked up with the authoring user's id, not the proxy's.
        String langName = userService.getUserLangNameByUserId(authoredUser.getUserId(),authoredUser.getTenantId(),authoredUser.getToken());
        toRecordMsg.setLangName(langName);

        String title = "";
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubType(TypeEnum.SETTING.getValue());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.PROXY_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.PROXY.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());

        JSONObject content = new JSONObject();
        content.put("title",title);
        content.put("status",0);
        toRecordMsg.setContent(content);

        // This template takes the begin date, the end date and then the authoring user's name, in
        // that order.
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.proxy.remind.toProxy",toRecordMsg.getLangName()),
                formatDate(agentChangeDTO.getAgentBeginDate()),
                formatDate(agentChangeDTO.getAgentEndDate()),authoredUser.getUserName());
        content.put("msg",msg);
        toRecordMsg.setContent(content);

        return toRecordMsg;
    }


    /**
     * Two remote steps: the employee id is first mapped to a user id through eocService, then that
     * user's full record is queried with the same token.
     */
    private UserDTO getProxyUserInfoByEmpId(String empId,String token){
        String proxyUserId = eocService.getUserIdByEmpId(empId,token);
        return userService.query(proxyUserId,token);
    }


}
