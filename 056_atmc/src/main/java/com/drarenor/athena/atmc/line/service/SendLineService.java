/*
 * Builds LINE notifications that link a user to a backlog task and hands them to the
 * message-sending service. isSendLine decides from a backlog's source type and channels whether a
 * notice is due. sendLineMessage and reSendLineMessage both go through dealLineMessage, which
 * fills localized title, body and button templates and embeds a task link from genTaskLinkUrl.
 * reSendLineMessage first fetches pending backlogs from the PTM service, then looks up each task
 * name before sending.
 */
package com.drarenor.athena.atmc.line.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineBacklogDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmLineParamDTO;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.http.restful.xiaohui.model.MessageUrlDTO;
import com.drarenor.athena.atmc.line.model.LineDataDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 待辦任務-分享待辦至line
 */
@Service
public class SendLineService {

    private static final Logger log = LoggerFactory.getLogger(SendLineService.class);

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private SendMessageXhService sendMessageXhService;

    @Autowired
    private EnvProperties envProperties;

    /**
     * Only this account type makes genTaskLinkUrl append the ver parameter.
     */
    public static final String ACCOUNT_TYPE_ENTERPRISE = "ENTERPRISE";

    /**
     * 任務分享url
     */
    private static final String TASK_SHARED_URL = "/mobile/v1/sso/line";

    /**
     * 是否發送line消息通知
     * @param backlog {@link PtmBacklogMessageDTO.Backlog}
     * @return
     */
    public Boolean isSendLine(PtmBacklogMessageDTO.Backlog backlog){
        // Returns true only when the source type is exactly "ask" and the channel list contains
        // "line"; a null backlog, a blank source type or a null or empty channel list gives false.
        if (backlog == null) return false;
        String sourceType = backlog.getSourceType();
        List<String> channel = backlog.getChannel();

        log.info("isSendLine:sourceType:{},channel:{}", sourceType, channel);
        log.info("isSendLine:{}", StringUtils.isNotBlank(sourceType) && CollectionUtils.isNotEmpty(channel)
                && "ask".equals(sourceType) && channel.contains("line"));
        return StringUtils.isNotBlank(sourceType) && CollectionUtils.isNotEmpty(channel)
                && "ask".equals(sourceType) && channel.contains("line");
    }

    /**
     * The tenantId argument fills the first placeholder of the content template, the performer id
     * the second and the task name the third; the performer id is also the recipient, while the
     * link uses the target tenant from lineDataDTO.
     */
    private MessageUrlDTO dealLineMessage(String proxyToken, LineDataDTO lineDataDTO, Boolean isClosed, String tenantId){
        // Any default language other than SIMPLIFIED_CHINESE, including an unset one, falls back
        // to zh_TW.
        String locale = "SIMPLIFIED_CHINESE".equals(envProperties.getDefaultLanguage()) ? "zh_CN" : "zh_TW";
        // The stored task name may hold text for several languages, so it is resolved to the
        // chosen locale before being put into the templates.
        String taskName = MessageUtils.getMessageByLanguage(lineDataDTO.getTaskName(),locale);
        String title = String.format(
                messageUtils.getMessageByLangName("line.message.title",locale), taskName);
        String contentKey = isClosed ? "line.closed.message.content" :"line.new.message.content";
        String content = String.format(
                messageUtils.getMessageByLangName(contentKey,locale), tenantId, lineDataDTO.getPerformerId(),
                taskName);
        // An empty account type is passed, so links built here never carry the ver parameter.
        String backlogUrl = genTaskLinkUrl(proxyToken, lineDataDTO.getBacklogId(), "",
                lineDataDTO.getTargetTenantId());
        String labelKey = isClosed ? "line.closed.message.label" :"line.new.message.label";
        String label = messageUtils.getMessageByLangName(labelKey,locale);
        MessageUrlDTO.MessageContext messageContext = MessageUrlDTO.MessageContext.builder()
                .title(title)
                .text(content)
                .uri(backlogUrl)
                .label(label)
                .build();

        MessageUrlDTO messageDTO = MessageUrlDTO.builder().context(messageContext).targetUserId(lineDataDTO.getPerformerId()).build();

        return messageDTO;
    }

    /**
     * 發送line消息
     * @param user
     * @param lineDataDTO
     * @param isClosed
     */
    public void sendLineMessage(AuthoredUser user,LineDataDTO lineDataDTO, Boolean isClosed){
        // The caller's own token becomes the proxy token in the link, and the caller's tenant
        // appears in the message body.
        MessageUrlDTO messageDTO = dealLineMessage(user.getToken(),lineDataDTO,isClosed,user.getTenantId());
        sendMessageXhService.sendUrl(messageDTO);
    }

    /**
     * 重新發送line消息
     * @param lineParamDTO
     * @return
     */
    public Map<String,Object> reSendLineMessage(PtmLineParamDTO lineParamDTO){
        Map<String,Object> result = new HashMap<>();

        List<PtmLineBacklogDTO.BacklogData> lineBacklogDTOList = ptmService.getLineBacklogs(lineParamDTO);

        // With no backlogs nothing is sent and the reply is code "000" with a localized empty-list
        // message.
        if(CollectionUtils.isEmpty(lineBacklogDTOList)){
            result.put("code","000");
            result.put("msg", messageUtils.getMessage("line.re.send.backlog.empty"));
            return result;
        }


        lineBacklogDTOList.forEach( backlog ->{
            // One extra PTM call per backlog, only to obtain the task name.
            PtmBacklogRecordDTO ptmBacklogRecordDTO = ptmService.getBacklogRecord(backlog.getId());

            LineDataDTO lineDataDTO = LineDataDTO.builder()
                    .backlogId(backlog.getId())
                    .performerId(backlog.getPerformerId())
                    .targetTenantId(backlog.getTenantId())
                    .taskName(ptmBacklogRecordDTO.getName())
                    .build();

            // Each backlog uses its own proxy token and tenant, and isClosed is false, so the
            // "new" title, content and label templates are used.
            MessageUrlDTO messageDTO = dealLineMessage(backlog.getProxyToken(),lineDataDTO,false,backlog.getTenantId());
            sendMessageXhService.sendUrl(messageDTO);

        });

        // Code "001" is returned once every backlog has been passed to sendUrl; no per-message
        // outcome is recorded.
        result.put("code","001");
        return result;
    }

    /**
     * 生成任務分享url
     * @param proxyToken 虛擬帳號凭证
     * @param backlogId 任務Id
     * @param accountType 賬號類型
     * @return
     */
    private String genTaskLinkUrl(String proxyToken,Long backlogId,String accountType,String targetTenantId){

        // For backlog 42, proxy token abc and tenant t1 this yields
        // <mobileUri>/mobile/v1/sso/line?taskId=42&proxyToken=abc&targetTenantId=t1; values are
        // appended as they are, without URL encoding.
        StringBuilder taskSharedUrl = new StringBuilder(
                envProperties.getMobileUri() + TASK_SHARED_URL)
                .append("?")
                .append("taskId=")
                .append(backlogId)
                .append("&")
                .append("proxyToken=")
                .append(proxyToken).append("&")
                .append("targetTenantId=").append(targetTenantId);;

        // 企業經營版分享的任務帶ver参数
        if(ACCOUNT_TYPE_ENTERPRISE.equals(accountType)){
            taskSharedUrl.append("&ver=20");
        }

        return taskSharedUrl.toString();
    }


}
