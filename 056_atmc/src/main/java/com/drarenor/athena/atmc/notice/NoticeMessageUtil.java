/*
 * Supports notice messages in three independent steps: finding a tenant's enabled email template
 * for a message subcategory and language, mailing a template's configured recipients with the
 * message content, and building a page link that carries a sharing code. A template returned by
 * getEmailTemplate has the type sendEmailWithManageTemplate takes.
 */
package com.drarenor.athena.atmc.notice;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.ActivityEmailStaffMapper;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmail;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailStaff;
import com.drarenor.athena.atmc.email.domain.EmailSendWithTemplateParamDTO;
import com.drarenor.athena.atmc.email.domain.EmailTypeRemindEnum;
import com.drarenor.athena.atmc.email.domain.EmailUtils;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.share.constant.SharingTaskTypeEnum;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * NoticeMessageUtil
 */
@Component
public class NoticeMessageUtil {

    private static final String ACTIVITY_LINK_PATH = "task/detail/";

    /**
     * This is the state value passed to selectTemplates for every template lookup.
     */
    private static final Integer STATE_ENABLED = 1;

    @Autowired
    private EmailService emailService;

    @Autowired
    private ActivityEmailStaffMapper activityEmailStaffMapper;

    @Autowired
    private EnvProperties envProperties;

    @Autowired
    private ShareService shareService;

    /**
     * 取租户下任务/项目在该消息子类别与语言的邮件模板，没有返回null
     */
    public ActivityEmail getEmailTemplate(String tenantId, String code, String msgSubTypeCategory, String langName) {
        // An unrecognised subcategory returns null before any template query is made.
        EmailTypeRemindEnum remindEnum = EmailUtils.parseEmailTypeRemindByMsgSubCategory(msgSubTypeCategory);
        if (null == remindEnum) {
            return null;
        }
        // code is passed in the fourth argument slot for backlog remind types and in the fifth
        // otherwise, with null in the other slot.
        List<ActivityEmail> templates = remindEnum.isBacklog()
                ? emailService.selectTemplates(tenantId, STATE_ENABLED, remindEnum.getType(), null, code, langName)
                : emailService.selectTemplates(tenantId, STATE_ENABLED, remindEnum.getType(), code, null, langName);
        // When several templates match, the first one in the order selectTemplates returns is
        // used.
        return CollectionUtils.isEmpty(templates) ? null : templates.get(0);
    }

    /**
     * 按模板给模板设定的接收人发送邮件，内容取消息内容
     */
    public void sendEmailWithManageTemplate(ActivityEmail activityEmail, AuthoredUser authoredUser, MessageDO messageDO) {
        // Recipients are the staff rows for this template within the calling user's tenant.
        List<ActivityEmailStaff> staffs = activityEmailStaffMapper.selectList(new QueryWrapper<ActivityEmailStaff>()
                .eq("email_id", activityEmail.getEmailId()).eq("tenant_id", authoredUser.getTenantId()));
        // Null and empty addresses are dropped and duplicates are kept once in first-seen order,
        // so the addresses [A, "", A, B] become [A, B].
        List<String> contacts = staffs.stream().map(ActivityEmailStaff::getStaffEmail)
                .filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
        // With no usable recipient, no mail request is made.
        if (contacts.isEmpty()) {
            return;
        }
        EmailSendWithTemplateParamDTO paramDTO = new EmailSendWithTemplateParamDTO();
        // The template's preview id, not its email id, is what the mail service receives as the
        // template id.
        paramDTO.setTemplateId(activityEmail.getPreviewId());
        paramDTO.setContacts(contacts);
        paramDTO.setData(messageDO.getContent());
        emailService.sendWithTemplate(paramDTO);
    }

    /**
     * 生成带分享码的页面链接，params中的id为任务id，其余作为查询参数
     */
    public String generateLinkUrl(AuthoredUser user, String type, Map<String, Object> params) {
        // The web URI is joined to the path with no separator added. Type "activity" with id 42
        // gives webUri + "task/detail/42?shareCode=…", and type "project" gives webUri +
        // "project/42?shareCode=…". The share code always uses the TASK type, and the cast
        // requires id to be a Long or absent.
        StringBuilder url = new StringBuilder(envProperties.getWebUri())
                .append("activity".equals(type) ? ACTIVITY_LINK_PATH : type + "/")
                .append(Objects.toString(params.get("id"), ""))
                .append("?shareCode=").append(shareService.createSharingCode(user, SharingTaskTypeEnum.TASK.getTaskType(), (Long) params.get("id")));
        // Every other non-null entry is appended unencoded as "&key=value" in map iteration order,
        // so {id=42, tab=log} adds "&tab=log".
        params.forEach((key, value) -> {
            if (!"id".equals(key) && null != value) {
                url.append("&").append(key).append("=").append(value);
            }
        });
        return url.toString();
    }
}
