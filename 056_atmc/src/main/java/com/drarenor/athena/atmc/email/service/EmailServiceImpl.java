/*
 * Builds, sends and re-sends task notification emails, and manages tenant email templates with
 * their task/activity bindings, recipients and per-tenant on/off state. Outgoing task mail starts
 * from an "emailMessage" JSON stored on a BPM activity or PTM activity record.
 * buildTaskEmailContent fills in a shared task link, replaceEmailEventId swaps in a
 * language-specific event id, and sendEmail hands the result to SendEmailService. Templates are
 * stored as System-wide rows and tenant rows that share a previewId. A tenant row hides the System
 * row with the same previewId, and each tenant's state and recipients live in separate state and
 * staff tables keyed by email_id and tenant_id. Template listing inserts any missing state rows,
 * and editEmailRules and changeTemplateState only update existing ones.
 */
package com.drarenor.athena.atmc.email.service;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.application.service.restful.ptm.ErrorCodeQEnum;
import com.drarenor.athena.atmc.common.dao.ActivityEmailMapper;
import com.drarenor.athena.atmc.common.dao.ActivityEmailStaffMapper;
import com.drarenor.athena.atmc.common.dao.ActivityEmailStateMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.EmailMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmail;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailRelation;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailStaff;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmailState;
import com.drarenor.athena.atmc.constant.AtmcConstants;
import com.drarenor.athena.atmc.email.domain.AttachementDTO;
import com.drarenor.athena.atmc.email.domain.EmailResendBacklogDTO;
import com.drarenor.athena.atmc.email.domain.EmailResendDTO;
import com.drarenor.athena.atmc.email.domain.EmailRulesDTO;
import com.drarenor.athena.atmc.email.domain.EmailSendWithTemplateParamDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateBindDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateListDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateStateDTO;
import com.drarenor.athena.atmc.email.domain.EmailTypeEnum;
import com.drarenor.athena.atmc.email.domain.EmailTypeRemindEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.message.EmailWithTemplateMsgDO;
import com.drarenor.athena.atmc.http.restful.emc.EmcService;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmApplicationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.util.ExcelUtils;
import com.drarenor.athena.atmc.util.ExceptionMessageUtils;
import com.drarenor.athena.atmc.util.PropertyPlaceholderUtil;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class EmailServiceImpl implements EmailService {

    private static final Logger log = LoggerFactory.getLogger(EmailServiceImpl.class);

    /**
     * Placeholder name inside the stored email JSON that buildTaskEmailContent replaces with the
     * generated task link.
     */
    private static final String TASK_URL_PLACEHOLDER = "task_url";
    /**
     * Path segment placed between the web URI and the backlog id when genTaskLinkUrl builds the
     * task link.
     */
    private static final String TASK_SHARED_URL = "task/detail/";
    /**
     * Account type that makes genTaskLinkUrl append the extra "ver" query parameter; chosen when
     * the work item's target tenant is the configured external common tenant.
     */
    public static final String ACCOUNT_TYPE_ENTERPRISE = "ENTERPRISE";
    public static final String ACCOUNT_TYPE_COMMON = "COMMON";
    /**
     * Key in the email JSON whose presence and non-blank value decide whether replaceEmailEventId
     * looks up a language-specific event id at all.
     */
    private static final String EMAIL_CODE_KEY = "emailCode";
    /**
     * Tenant id for shared default templates; blank tenant ids in bindTemplate fall back to it,
     * and tenant rows with the same previewId hide it when templates are listed or selected.
     */
    private static final String TENANT_SYSTEM = "System";
    @Autowired
    private EnvProperties envProperties;

    /**
     * Set by the constructor rather than by field injection; every outgoing email, plain or
     * template-based, passes through it.
     */
    private SendEmailService sendEmailService;

    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private UserService userService;

    @Autowired
    private EmailMapper emailMapper;

    @Autowired
    private ActivityEmailMapper activityEmailMapper;

    @Autowired
    private ActivityEmailStateMapper activityEmailStateMapper;

    @Autowired
    private ExceptionMessageUtils exceptionMessageUtils;

    @Autowired
    private ActivityEmailStaffMapper activityEmailStaffMapper;

    @Autowired
    MessageUtils messageUtils;

    @Autowired
    private EmcService emcService;

    /**
     * This service's own bean interface, injected into itself, so resendBacklogEmail calls
     * sendEmail through the Spring bean rather than through this.
     */
    @Autowired
    private EmailService emailService;

    @Autowired
    PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    PtmService ptmService;

    @Autowired
    private ShareService shareService;

    @Autowired
    public EmailServiceImpl(SendEmailService sendEmailService) {
        this.sendEmailService = sendEmailService;
    }

    @Override
    public void resendEmail(EmailResendDTO emailResendDTO) {
        // 校验emailType
        this.checkEmailType(emailResendDTO.getEmailType());
        // 根据emailResendDTO的信息，query出bpm_activity的信息，然后提取出信息记录在bpm_activity.data
        JSONObject emailContent = this.buildResendEmailContent(emailResendDTO);
        // 判断是否需要替换EventId
        JSONObject newEmailContent = this.replaceEmailEventId(emailResendDTO.getProcessSerialNumber(), emailContent);
        // 发送邮件
        this.sendEmail(newEmailContent);
    }

    @Override
    public JSONObject replaceEmailEventId(String processSerialNumber, JSONObject origEmailContent) {
        log.info("[SendEmail] {}, replace email eventId, emailContent: {}", processSerialNumber, origEmailContent);
        // No emailCode means there is no language-specific event to switch to, so the content goes
        // out exactly as built.
        if (!origEmailContent.containsKey(EMAIL_CODE_KEY) || StringUtils.isBlank(origEmailContent.getString(EMAIL_CODE_KEY))) {
            return origEmailContent;
        }
        String emailCode = origEmailContent.getString(EMAIL_CODE_KEY);
        try {
            // The cooperate contacts list is joined into one ';' separated string, for example
            // ["a@x","b@x"] becomes "a@x;b@x", and stored as ccContacts on the incoming object
            // before any copy is made, so it stays on the original even if a later step returns
            // early.
            if (origEmailContent.containsKey("cooperateContacts")
                    && origEmailContent.get("cooperateContacts") != null) {
                List<String> cooperateContacts = origEmailContent.getJSONArray("cooperateContacts");
                origEmailContent.put("ccContacts", Joiner.on(";").join(cooperateContacts));
            }
            String contacts = origEmailContent.getString("contacts");
            // The "contacts" string is passed whole to the user lookup, so the language is taken
            // from the one user that lookup returns.
            UserDTO userInfo = userService.queryByEmail(contacts);
            // A user without an id cannot be queried for a language profile, so the original
            // content is kept.
            if (null == userInfo || !StringUtils.isNotBlank(userInfo.getId())) {
                return origEmailContent;
            }

            // Language comes from the user's profile, or from the environment default when the
            // profile is blank.
            String lang = this.getUserLangWithDefaultVal(processSerialNumber, userInfo);
            Map emailEventConfig = themeMapService.getEmailEventIdByLocale(emailCode, lang);
            // An absent, null or blank eventId in the config means there is nothing to substitute.
            if (null == emailEventConfig || null == emailEventConfig.get("eventId") || !StringUtils.isNotBlank(String.valueOf(emailEventConfig.get("eventId")))) {
                return origEmailContent;
            }

            // 替换EventId
            JSONObject newEmailContent = JSONObject.fromObject(origEmailContent);
            String newEmailEventId = String.valueOf(emailEventConfig.get("eventId"));
            // put returns the previous eventId, which is kept only for the log line.
            Object oldEmailEventId = newEmailContent.put("eventId", newEmailEventId);
            log.info("[SendEmail] {}, replace oldEventId: {} to newEventId: {} for contacts: {} ", processSerialNumber, oldEmailEventId, newEmailEventId, contacts);

            // 替换message.data中的meta数据
            if (null == emailEventConfig.get("meta")
                    || !newEmailContent.containsKey("message")
                    || null == newEmailContent.getJSONObject("message")) {
                return newEmailContent;
            }

            JSONObject emailMsg = newEmailContent.getJSONObject("message");
            if (emailMsg.containsKey("data") && null != emailMsg.get("data")) {
                // Meta is serialized and parsed back to a plain object so it is stored as JSON
                // data; it is written only when message.data already exists.
                emailMsg.getJSONObject("data").put("meta", JsonUtils.jsonToObject(JsonUtils.objectToString(emailEventConfig.get("meta")), Object.class));
            }
            newEmailContent.put("message", emailMsg);
            return newEmailContent;

        } catch (Exception ex) {
            log.warn("[SendEmail] {}, replace email eventId occur error, emailContent: {}, exception: {}", processSerialNumber, origEmailContent, ex.getMessage());
            return origEmailContent;
        }
    }

    /**
     * Needs an authenticated user in AppAuthContextHolder, whose token is used to read the
     * recipient's language across all tenants.
     */
    private String getUserLangWithDefaultVal(String processSerialNumber, UserDTO userInfo) {
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // 查询该用户的语言配置
        String lang = userService.getUserLangMetadataAllTenant(userInfo.getId(), authoredUser.getToken());
        if (StringUtils.isBlank(lang)) {
            // NOTE: 如果没有对应的语言配置，按默认配置配置好的语言去发送
            lang = StringUtils.equals("SIMPLIFIED_CHINESE", envProperties.getDefaultLanguage()) ? Locale.SIMPLIFIED_CHINESE.toString() : Locale.TRADITIONAL_CHINESE.toString();
            log.info("[SendEmail] {}, user: {} not set language profile, use default language: {}", processSerialNumber, userInfo.getId(), lang);
        } else {
            log.info("[SendEmail] {}, user: {}'s language profile setting is {}", processSerialNumber, userInfo.getId(), lang);
        }
        return lang;
    }

    /**
     * 发送邮件
     *
     * @param emailContent 邮件的内容
     */
    @Override
    public void sendEmail(JSONObject emailContent) {
        this.sendEmailService.sendEmail(emailContent);
    }

    /**
     * Case-insensitive match against the EmailTypeEnum constant names; a null or unmatched type
     * throws an UNSUPPORTED business exception.
     */
    private void checkEmailType(String emailType) {
        // 检查emailType是否合法
        for (EmailTypeEnum emailTypeEnum : EmailTypeEnum.values()) {
            if (StringUtils.equalsIgnoreCase(emailType, emailTypeEnum.name())) {
                return;
            }
        }
        // 如果都不是合法的emailType，throw
        throw ErrorCodeEnum.UNSUPPORTED.getBusinessException("Unsupported email type: " + emailType);
    }

    /**
     * Only taskEmail gets content here; other valid enum types pass checkEmailType but are
     * rejected at this point.
     */
    private JSONObject buildResendEmailContent(EmailResendDTO emailResendDTO) {
        String emailType = emailResendDTO.getEmailType();
        if (StringUtils.equalsIgnoreCase(emailType, EmailTypeEnum.taskEmail.name())) {
            // NOTE: 目前只支持任务邮件的补发送
            return this.buildResendTaskEmailContent(emailResendDTO);
        }
        // 如果都不是合法的emailType，throw
        throw ErrorCodeEnum.UNSUPPORTED.getBusinessException("Unsupported email type: " + emailType);
    }

    /**
     * 构建发送任务邮件的信息
     *
     * @param emailResendDTO
     * @return
     */
    private JSONObject buildResendTaskEmailContent(EmailResendDTO emailResendDTO) {
        // 查询bpm数据
        BpmActivity bpmActivity = this.bpmActivityMapper.selectFirstUnClosedByProcessSerialNumberAndActivityId(
                emailResendDTO.getProcessSerialNumber(), emailResendDTO.getActivityCode());
        if (null == bpmActivity) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        // The original send must have stored an "emailMessage" in the activity data, otherwise
        // there is nothing to resend.
        if (null == bpmActivity.getData() || !bpmActivity.getData().containsKey("emailMessage")) {
            throw ErrorCodeEnum.NOT_FOUND.getBusinessException("no available email message found in bpm data");
        }
        List<BpmActivityWorkitem> workItemList = this.bpmActivityWorkitemMapper.selectByBpmActivitySqlId(bpmActivity.getId());
        if (null == workItemList || workItemList.isEmpty()) {
            throw ErrorCodeEnum.BACKLOG_NOT_EXIST_OR_CLOSED.getBusinessException();
        }
        // Only the first work item is used; its id becomes the backlog id in the task link and its
        // target tenant goes into the link's query string.
        BpmActivityWorkitem workitem = workItemList.get(0);
        String accountType = ACCOUNT_TYPE_COMMON;
        // Example: when the work item's target tenant equals the configured external common tenant
        // id, the account type is ENTERPRISE and the link gains "&ver=20"; any other tenant gives
        // COMMON and no ver parameter.
        if (Objects.equals(workitem.getTargetTenantId(), envProperties.getExternalCommonTenantId())) {
            accountType = ACCOUNT_TYPE_ENTERPRISE;
        }
        return this.buildTaskEmailContent(bpmActivity.getData().getJSONObject("emailMessage"), workitem.getId(), accountType, workitem.getTargetTenantId());
    }

    /**
     * 构建邮件内容。
     * 替换邮件中的变量，也即url
     *
     * @param emailContent
     * @param workItemId
     * @param accountType
     * @return
     */
    @Override
    public JSONObject buildTaskEmailContent(JSONObject emailContent, Long workItemId, String accountType, String targetTenantId) {
        // The link contains a freshly created share code, so each call creates a new sharing code
        // through ShareService.
        String taskSharedUrl = genTaskLinkUrl(workItemId, accountType, targetTenantId);
        log.info("[SendEmail] Prepare send email for workItem {}", workItemId);
        // The JSON is resolved as one string and parsed back, so the task_url placeholder is
        // replaced wherever it appears in the content, including nested values.
        String emailContentStr = PropertyPlaceholderUtil.resolve(emailContent.toString(), TASK_URL_PLACEHOLDER, taskSharedUrl);
        return JSONObject.fromObject(emailContentStr);
    }

    @Override
    public void sendEmail(Long backlogId, String processSerialNumber, JSONObject jsonObject, String accountType, String targetTenantId) {
        // Expects the activity data to carry an "emailMessage" object.
        JSONObject emailMessage = jsonObject.getJSONObject("emailMessage");
        // A missing or blank contacts value means no recipient, so the method returns silently
        // without building a link or sending.
        if (!emailMessage.containsKey("contacts") || StringUtils.isBlank(emailMessage.getString("contacts"))) {
            return;
        }
        // 构建邮件内容
        JSONObject taskEmailContent = this.buildTaskEmailContent(jsonObject.getJSONObject("emailMessage"), backlogId, accountType,targetTenantId);
        JSONObject newTaskEmailContent = this.replaceEmailEventId(processSerialNumber, taskEmailContent);
        sendEmail(newTaskEmailContent);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void bindTemplate(EmailTemplateBindDTO emailTemplateBindDTO) {

        log.info("[EmailTemplateBindDTO]: {}", emailTemplateBindDTO);

        // A blank tenant id binds the template as a System default, which also means no recipient
        // staff rows are written below.
        if (StringUtils.isBlank(emailTemplateBindDTO.getTenantId())) {
            emailTemplateBindDTO.setTenantId(TENANT_SYSTEM);
        }
        // An existing template is identified by tenant, type and previewId together, so the same
        // previewId can exist once for System and once per tenant.
        QueryWrapper<ActivityEmail> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("tenant_id", emailTemplateBindDTO.getTenantId());
        queryWrapper.eq("type", emailTemplateBindDTO.getType());
        queryWrapper.eq("preview_id", emailTemplateBindDTO.getPreviewId());
        // selectOne expects at most one match; several rows with the same tenant, type and
        // previewId make this lookup fail.
        ActivityEmail activityEmailExist = emailMapper.selectOne(queryWrapper);
        //判断是否存在
        if (activityEmailExist == null) {
            //插入新建的模版信息
            ActivityEmail activityEmail = ActivityEmail.builder()
                    .emailId(SnowflakeIdWorker.getInstance().newId())
                    .tenantId(emailTemplateBindDTO.getTenantId())
                    .appCode(emailTemplateBindDTO.getAppCode())
                    .emailName(emailTemplateBindDTO.getEmailName().toString())
                    .description(emailTemplateBindDTO.getDescription().toString())
                    .type(emailTemplateBindDTO.getType())
                    .state(emailTemplateBindDTO.getState())
                    .previewId(emailTemplateBindDTO.getPreviewId())
                    .uptateBy(emailTemplateBindDTO.getUptateBy())
                    .langName(emailTemplateBindDTO.getLangName())
                    .build();
            activityEmail.setCreateDate(LocalDateTime.now());
            activityEmail.setModifyDate(LocalDateTime.now());
            emailMapper.insert(activityEmail);

            //主键
            Long savedEmailId = activityEmail.getEmailId();

            List<Map<String, String>> activityList = emailTemplateBindDTO.getActivityList();
            List<ActivityEmailRelation> activityEmailRelations = new ArrayList<>();

            // Each map in activityList supplies "taskId" and "activityId"; the list must be
            // non-null because it is iterated without a check.
            activityList.forEach(activity -> {
                ActivityEmailRelation activityEmailRelation = ActivityEmailRelation.builder().
                        id(SnowflakeIdWorker.getInstance().newId()).
                        tenantId(emailTemplateBindDTO.getTenantId()).
                        emailId(savedEmailId).
                        taskId(activity.get("taskId")).
                        activityId(activity.get("activityId")).build();
                activityEmailRelation.setCreateDate(LocalDateTime.now());
                activityEmailRelation.setModifyDate(LocalDateTime.now());
                activityEmailRelations.add(activityEmailRelation);
            });

            //存入关系数据
            activityEmailMapper.insertBatch(activityEmailRelations);

            //插入人员信息
            List<String> receiveStaff = emailTemplateBindDTO.getReceiveStaff();
            // Recipients are stored only for real tenants; System templates never get staff rows
            // even when receiveStaff is given.
            if (CollectionUtil.isNotEmpty(receiveStaff) && !TENANT_SYSTEM.equals(emailTemplateBindDTO.getTenantId())) {
                List<ActivityEmailStaff> staffs = new ArrayList<>();
                receiveStaff.forEach(email -> {
                    ActivityEmailStaff activityEmailStaff = ActivityEmailStaff.builder().
                            id(SnowflakeIdWorker.getInstance().newId()).
                            tenantId(emailTemplateBindDTO.getTenantId()).
                            staffEmail(email).
                            staffId(null).
                            emailId(savedEmailId).
                            tenantId(emailTemplateBindDTO.getTenantId()).
                            build();
                    activityEmailStaff.setCreateDate(LocalDateTime.now());
                    activityEmailStaff.setModifyDate(LocalDateTime.now());
                    staffs.add(activityEmailStaff);
                });
                activityEmailStaffMapper.insertBatch(staffs);
            }
        } else {
            //修改email_tempalte表
            UpdateWrapper<ActivityEmail> updateWrapper = new UpdateWrapper<>();
            // state, app_code, names, type and lang_name are overwritten, but tenant_id,
            // preview_id and uptate_by on the template row keep their values.
            updateWrapper.eq("email_id", activityEmailExist.getEmailId())
                    .set("state", emailTemplateBindDTO.getState())
                    .set("modify_date", LocalDateTime.now())
                    .set("app_code", emailTemplateBindDTO.getAppCode())
                    .set("email_name", emailTemplateBindDTO.getEmailName().toString())
                    .set("description", emailTemplateBindDTO.getDescription().toString())
                    .set("type", emailTemplateBindDTO.getType())
                    .set("lang_name", emailTemplateBindDTO.getLangName());
            emailMapper.update(null, updateWrapper);

            QueryWrapper<ActivityEmailRelation> deleteRelation = new QueryWrapper<>();
            deleteRelation.eq("email_id", activityEmailExist.getEmailId());
            // Deleting first means a relation removed from activityList disappears, and a relation
            // repeated in two saves is not duplicated.
            activityEmailMapper.delete(deleteRelation);

            List<Map<String, String>> activityList = emailTemplateBindDTO.getActivityList();
            List<ActivityEmailRelation> activityEmailRelations = new ArrayList<>();

            activityList.forEach(activity -> {
                ActivityEmailRelation activityEmailRelation = ActivityEmailRelation.builder().
                        id(SnowflakeIdWorker.getInstance().newId()).
                        tenantId(emailTemplateBindDTO.getTenantId()).
                        emailId(activityEmailExist.getEmailId()).
                        taskId(activity.get("taskId")).
                        activityId(activity.get("activityId")).build();
                activityEmailRelation.setCreateDate(LocalDateTime.now());
                activityEmailRelation.setModifyDate(LocalDateTime.now());
                activityEmailRelations.add(activityEmailRelation);
            });

            //存入关系数据
            activityEmailMapper.insertBatch(activityEmailRelations);

            QueryWrapper<ActivityEmailStaff> deleteStaffs = new QueryWrapper<>();
            deleteStaffs.eq("email_id", activityEmailExist.getEmailId());
            // Staff rows are deleted even when receiveStaff is empty, so an update with no
            // recipients clears the template's recipients.
            activityEmailStaffMapper.delete(deleteStaffs);

            //插入人员信息
            List<String> receiveStaff = emailTemplateBindDTO.getReceiveStaff();
            if (CollectionUtil.isNotEmpty(receiveStaff) && !TENANT_SYSTEM.equals(emailTemplateBindDTO.getTenantId())) {
                List<ActivityEmailStaff> staffs = new ArrayList<>();
                receiveStaff.forEach(email -> {
                    ActivityEmailStaff activityEmailStaff = ActivityEmailStaff.builder().
                            id(SnowflakeIdWorker.getInstance().newId()).
                            tenantId(emailTemplateBindDTO.getTenantId()).
                            staffEmail(email).
                            staffId(null).
                            emailId(activityEmailExist.getEmailId()).
                            tenantId(emailTemplateBindDTO.getTenantId()).
                            build();
                    activityEmailStaff.setCreateDate(LocalDateTime.now());
                    activityEmailStaff.setModifyDate(LocalDateTime.now());
                    staffs.add(activityEmailStaff);
                });
                activityEmailStaffMapper.insertBatch(staffs);
            }
        }
    }

    @Override
    public EmailTemplateListDTO templateList(AuthoredUser user, Long pageNo, Long pageSize) {

        EmailTemplateListDTO emailTemplateListDTO = EmailTemplateListDTO.builder().build();
        // Template names are stored per language, so the user's profile language selects which
        // rows the mapper returns.
        String langName = userService.getUserLangMetadataAllTenant(user.getUserId(), user.getToken());
        List<String> appCodeList = themeMapService.getAppCode();
        if (CollectionUtil.isEmpty(appCodeList)) {
            return emailTemplateListDTO;
        }

        Locale locale = LocaleContextHolder.getLocale();
        List<EmailTemplateDTO> emailTemplateDTOList = new ArrayList<>();
        // The three nulls leave those filters open.
        List<ActivityEmail> templateList = emailMapper.selectTemplates(user.getTenantId(), null, null, null, langName);
        if (CollectionUtil.isEmpty(templateList)) {
            return emailTemplateListDTO;
        }
        templateList = templateList
                .stream()
                .filter(t -> appCodeList.contains(t.getAppCode()))
                .collect(Collectors.toList());
        log.info("[EmailTemplateListDTO] filter by appCode result = {}", JsonUtils.objectToString(templateList));
        if (CollectionUtil.isEmpty(templateList)) {
            return emailTemplateListDTO;
        }
        // Grouping by previewId pairs a System default with the tenant's own copy of the same
        // template.
        Map<String, List<ActivityEmail>> group = templateList.stream().collect(Collectors.groupingBy(ActivityEmail::getPreviewId));
        log.info("[EmailTemplateListDTO] filter by System result = {}", JsonUtils.objectToString(templateList));
        List<ActivityEmail> templates = new ArrayList<>();
        group.forEach((s, l) -> {
            Optional<ActivityEmail> optional = l.stream().filter(activityEmail -> !TENANT_SYSTEM.equals(activityEmail.getTenantId())).findFirst();
            // Example: previewId P with rows {System, tenant T} keeps only T's row; a group
            // holding only a System row, or only one row, is kept as is.
            if (l.size() > 1 && optional.isPresent()) {
                Iterator<ActivityEmail> iterator = l.iterator();
                while (iterator.hasNext()) {
                    ActivityEmail activityEmail = iterator.next();
                    if (TENANT_SYSTEM.equals(activityEmail.getTenantId())) {
                        iterator.remove();
                    }
                }
            }
            templates.addAll(l);
        });
        log.info("[EmailTemplateListDTO] filter by System result = {}", JsonUtils.objectToString(templates));
        if (CollectionUtil.isEmpty(templates)) {
            return emailTemplateListDTO;
        }

        // 处理 email_state
        this.handleEmailState(user.getTenantId(), templates);

        List<String> appCodes = templates.stream().map(ActivityEmail::getAppCode).collect(Collectors.toList());

        // One theme map lookup per app code; a repeated code is fetched again and overwrites the
        // same map entry.
        Map<String, TmApplicationDTO> applicationMap = Maps.newHashMap();
        appCodes.stream().forEach(
                appCode -> applicationMap.put(appCode, themeMapService.getApplicationByCode(appCode))
        );

        templates.forEach(
                activityEmail -> {
                    TmApplicationDTO tmApplicationDTO = applicationMap.get(activityEmail.getAppCode());
                    String appName = "";
                    if (tmApplicationDTO == null) {
                        log.warn("app info get from km is null,appCode:{}", activityEmail.getAppCode());
                    } else {
                        Map<String, Object> lang = tmApplicationDTO.getLang();
                        // The app's localized names map is assumed present; zh_CN is forced to the
                        // app's base name before the current locale's key is read, so an en_US
                        // locale with no en_US entry gives an empty app name.
                        Map name = (Map) lang.get("name");
                        name.put("zh_CN", tmApplicationDTO.getName());
                        appName = Objects.toString(name.get(locale.toString()), "");
                    }

                    EmailTemplateDTO emailTemplateDTO = EmailTemplateDTO.builder().
                            appName(appName).
                            emailId(activityEmail.getEmailId()).
                            emailName(activityEmail.getEmailName()).
                            description(activityEmail.getDescription()).
                            type(parseEmailTypeName(activityEmail.getType())).
                            state(activityEmail.getState()).
                            uptateBy(activityEmail.getUptateBy()).
                            updateTime(activityEmail.getModifyDate()).
                            activityList(activityEmail.getActivityList()).
                            build();
                    emailTemplateDTOList.add(emailTemplateDTO);
                }
        );

        // Newest modification first; after handleEmailState this is the tenant's state change time
        // when a state row exists.
        emailTemplateDTOList.sort(Comparator.comparing(EmailTemplateDTO::getUpdateTime).reversed());
        //分页逻辑,都传则通过入参进行分页，不都传则返回所有列表
        List<EmailTemplateDTO> resultList = new ArrayList<>();
        if (pageNo != null && pageSize != null) {
            // Example: pageNo 2, pageSize 10, 25 items gives indexes 10 to 20. With pageNo 4 the
            // start is 30 and the end is 25, so the start resets to 0 and all 25 items are
            // returned.
            int startIndex = (int) ((pageNo - 1) * pageSize);
            int endIndex = (int) Math.min(startIndex + pageSize, emailTemplateDTOList.size());
            if (endIndex <= startIndex) {
                startIndex = 0;
            }
            resultList.addAll(emailTemplateDTOList.subList(startIndex, endIndex));
        } else {
            resultList.addAll(emailTemplateDTOList);
        }

        Long total = (long) emailTemplateDTOList.size();
        emailTemplateListDTO.setTemplateList(resultList);
        emailTemplateListDTO.setTotal(total);
        return emailTemplateListDTO;
    }

    /**
     * Overlays each template with the tenant's row from the state table and inserts a state row,
     * with the template's own state, for every template that lacks one. These inserted rows are
     * what editEmailRules and changeTemplateState later update.
     */
    private void handleEmailState(String tenantId, List<ActivityEmail> templates) {
        Set<Long> eamilIds = templates.stream().map(ActivityEmail::getEmailId).collect(Collectors.toSet());
        QueryWrapper<ActivityEmailState> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("tenant_id", tenantId).in("email_id", eamilIds);
        log.info("[EmailTemplateListDTO] select by eamilIds, eamilIds = {}", JsonUtils.objectToString(eamilIds));
        List<ActivityEmailState> activityEmailStateList = activityEmailStateMapper.selectList(queryWrapper);
        // Collectors.toMap throws on duplicate keys, so there must be at most one state row per
        // tenant and email id.
        Map<Long, ActivityEmailState> emailStateMap = activityEmailStateList.stream().collect(Collectors.toMap(ActivityEmailState::getEmailId, Function.identity()));
        List<ActivityEmailState> activityEmailStates = new ArrayList<>();
        templates.stream().forEach(activityEmail -> {
            if (emailStateMap.containsKey(activityEmail.getEmailId())) {
                activityEmail.setState(emailStateMap.get(activityEmail.getEmailId()).getState());
                activityEmail.setUptateBy(emailStateMap.get(activityEmail.getEmailId()).getUptateBy());
                activityEmail.setModifyDate(emailStateMap.get(activityEmail.getEmailId()).getModifyDate());
            } else {
                ActivityEmailState emailState = ActivityEmailState.builder().
                        id(SnowflakeIdWorker.getInstance().newId()).
                        emailId(activityEmail.getEmailId()).
                        tenantId(tenantId).
                        state(activityEmail.getState()).
                        build();
                activityEmailStates.add(emailState);
            }
        });
        if (CollectionUtil.isNotEmpty(activityEmailStates)) {
            activityEmailStateMapper.insertBatch(activityEmailStates);
        }

    }

    /**
     * Maps the numeric type to a message key through EmailTypeRemindEnum and localizes it with the
     * default locale; an unknown type gives an empty string.
     */
    private String parseEmailTypeName(Integer type) {

        String typeName = EmailTypeRemindEnum.parseNameByType(type);
        return StringUtils.isNotBlank(typeName) ? exceptionMessageUtils.getMessageWithDefaultLocale(typeName) : "";
    }

    @Override
    public EmailRulesDTO emailRules(AuthoredUser user, Long emailId) throws Exception {

        EmailRulesDTO emailRulesDTO = null;
        ActivityEmail activityEmail = emailMapper.selectTemplateByEmailId(emailId);
        Locale locale = LocaleContextHolder.getLocale();
        if (activityEmail != null) {
            String type = parseEmailTypeName(activityEmail.getType());
            QueryWrapper<ActivityEmailStaff> activityEmailStaffQueryWrapper = new QueryWrapper<>();
            activityEmailStaffQueryWrapper.eq("email_id", emailId).eq("tenant_id", user.getTenantId());
            List<ActivityEmailStaff> staffs = activityEmailStaffMapper.selectList(activityEmailStaffQueryWrapper);
            // Staff rows with an empty email are skipped, since only email addresses are shown.
            List<String> reveiveStaffList = staffs.stream().filter(staff -> StringUtils.isNotEmpty(staff.getStaffEmail())).map(ActivityEmailStaff::getStaffEmail).collect(Collectors.toList());
            String reveiveStaff = null;
            if (CollectionUtils.isNotEmpty(reveiveStaffList)) {
                reveiveStaff = reveiveStaffList.toString();
            }
            emailRulesDTO = EmailRulesDTO.builder().
                    emailId(activityEmail.getEmailId()).
                    emailName(activityEmail.getEmailName()).
                    description(activityEmail.getDescription()).
                    type(type).
                    pushTiming("【" + type + "】" + exceptionMessageUtils.getMessageWithDefaultLocale("email.template.push.timing")).
                    receiveStaff(reveiveStaff == null ? "" : reveiveStaff.substring(1, reveiveStaff.length() - 1).replace(" ", "")).
                    build();

            List<ActivityEmailRelation> activityEmailRelations = activityEmail.getActivityList();
            List<Map<String, Object>> activityList = new ArrayList<>();
            for (ActivityEmailRelation activityEmailRelation : activityEmailRelations) {

                List<String> activityStrs = new ArrayList<>();

                // The task name is required for every relation, whatever the template type.
                TmTaskDefineResponseDTO taskDef = themeMapService.getTask(activityEmailRelation.getTaskId());
                if (taskDef == null || StringUtils.isBlank(taskDef.getTaskName().toString())) {
                    throw ErrorCodeEnum.KM_GET_TASK_ACTIVITY_NAME_FAIL.getBusinessExceptionWithArgs(activityEmailRelation.getTaskId(), activityEmailRelation.getActivityId());
                }

                // taskName is a localized map; the current locale string, such as "zh_CN", picks
                // the entry.
                JSONObject taskNameLocale = JSONObject.fromObject(taskDef.getTaskName());
                String taskName = (String) taskNameLocale.get(locale.toString());
                // Only backlog-type templates contribute entries to activityList; other types
                // validate task names but add nothing.
                if (EmailTypeRemindEnum.isBacklog(activityEmail.getType())) {
                    //根据taskid和activityid 获取活动名称
                    TmActivityResponseDTO activityDef = themeMapService.getActivityAction(
                            activityEmailRelation.getTaskId(), activityEmailRelation.getActivityId(), TmPageName.TASK_CARD_NAME.getValue());
                    String activityName = "";
                    if (activityDef == null || MapUtils.isEmpty(activityDef.getLang())) {
                        throw ErrorCodeEnum.KM_GET_TASK_ACTIVITY_NAME_FAIL.getBusinessExceptionWithArgs(
                                activityEmailRelation.getTaskId(), activityEmailRelation.getActivityId());
                    }

                    if (activityDef.getLang() != null && activityDef.getLang().containsKey("name")) {
                        Map<String, Object> activityNameMap = (Map<String, Object>) activityDef.getLang().get("name");
                        if (activityNameMap != null) {
                            JSONObject activityNameLocale = JSONObject.fromObject(activityNameMap);
                            // A missing name for the current locale becomes an empty string, which
                            // the check below then rejects.
                            activityName = activityNameLocale.get(locale.toString()) == null ? "" : (String) activityNameLocale.get(locale.toString());
                            activityStrs.add(activityName);
                        }
                    }
                    if (StringUtils.isBlank(taskName) || StringUtils.isBlank(activityName)) {
                        throw ErrorCodeEnum.KM_GET_TASK_ACTIVITY_NAME_FAIL.getBusinessExceptionWithArgs(
                                activityEmailRelation.getTaskId(), activityEmailRelation.getActivityId());
                    }
                    Map<String, Object> activitys = new HashMap<>();
                    // Each entry maps one task name to a one-element list of activity names, for
                    // example {"Order review": ["Approve order"]}.
                    activitys.put(taskName, activityStrs);
                    activityList.add(activitys);

                }
            }

            //获取通知模板链接地址
            List<Map<String, Object>> noticeSettingList = emcService.getNoticesSettings(user, activityEmail.getPreviewId());
            Map<String, Object> noticesSettings = new HashMap<>();
            Map<String, Object> templates = new HashMap<>();

            // Empty notice settings are only logged here, but templates then stays empty and the
            // URL check below throws.
            if (CollectionUtils.isEmpty(noticeSettingList)) {
                log.info("notice settings get from emc is empty,previewId is {}", activityEmail.getPreviewId());
            } else {
                // Only the first setting of type "email" is used; settings without one are an
                // error.
                Optional<Map<String, Object>> emailNoticeSettingOptional = noticeSettingList.stream().filter(noticesSetting -> "email".equals(noticesSetting.get("type"))).findFirst();
                if (!emailNoticeSettingOptional.isPresent()) {
                    throw ErrorCodeEnum.EMC_GET_NOTICE_SETTINGS_FAIL.getBusinessExceptionWithArgs(activityEmail.getPreviewId());
                }
                noticesSettings = emailNoticeSettingOptional.get();
                if (null == noticesSettings.get("templates") || CollectionUtils.isEmpty((List<Map<String, Object>>) noticesSettings.get("templates"))) {
                    throw ErrorCodeEnum.EMC_GET_NOTICE_SETTINGS_FAIL.getBusinessExceptionWithArgs(activityEmail.getPreviewId());
                }

                List<Map<String, Object>> templateList = (List<Map<String, Object>>) noticesSettings.get("templates");
                // EMC languages use hyphens, so the locale "zh_CN" is matched as "zh-CN"; no match
                // leaves templates empty and the URL check below throws.
                Optional<Map<String, Object>> templatesOptional = templateList.stream().filter(template -> StringUtils.replaceChars(locale.toString(), '_', '-').equals(template.get("language"))).findFirst();
                if (templatesOptional.isPresent()) {
                    templates = templatesOptional.get();
                }
            }

            if (MapUtils.isEmpty(templates) || !templates.containsKey("templateUrl") || StringUtils.isBlank(templates.get("templateUrl").toString())) {
                throw ErrorCodeEnum.EMC_GET_NOTICE_SETTINGS_FAIL.getBusinessExceptionWithArgs(activityEmail.getPreviewId());
            }

            String templateUrl = templates.get("templateUrl").toString();
            emailRulesDTO.setTemplateUrl(templateUrl);
            emailRulesDTO.setActivityList(activityList);
        }

        return emailRulesDTO;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void editEmailRules(AuthoredUser user, EmailRulesDTO emailRulesDTO) throws Exception {

        QueryWrapper<ActivityEmailStaff> deleteCondition = new QueryWrapper();
        deleteCondition.eq("email_id", emailRulesDTO.getEmailId()).eq("tenant_id", user.getTenantId());
        // Old recipients are removed first, so a blank receiveStaff clears all recipients.
        activityEmailStaffMapper.delete(deleteCondition);

        if (StringUtils.isBlank(emailRulesDTO.getReceiveStaff())) {
            log.warn("receive staff is blank ,emailId:{}", emailRulesDTO.getEmailId());
            // Returning here skips the state-row update, so clearing recipients does not change
            // uptate_by or modify_date.
            return;
        }

        // Entries are split on commas and de-duplicated but not trimmed. Example: "a@x,b@x,a@x"
        // yields two rows, a@x and b@x.
        String[] staffStrs = emailRulesDTO.getReceiveStaff().split(",");
        Stream<String> stream = Arrays.stream(staffStrs);
        List<String> staffList = stream.distinct().collect(Collectors.toList());
        List<ActivityEmailStaff> staffs = new ArrayList<>();
        for (String staffEmail : staffList) {
            ActivityEmailStaff activityEmailStaff = ActivityEmailStaff.builder().
                    id(SnowflakeIdWorker.getInstance().newId()).
                    staffEmail(staffEmail).
                    staffId(null).
                    emailId(emailRulesDTO.getEmailId()).
                    tenantId(user.getTenantId()).
                    build();
            activityEmailStaff.setCreateDate(LocalDateTime.now());
            activityEmailStaff.setModifyDate(LocalDateTime.now());
            staffs.add(activityEmailStaff);
        }
        activityEmailStaffMapper.insertBatch(staffs);

        //修改状态表
        UpdateWrapper<ActivityEmailState> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("email_id", emailRulesDTO.getEmailId());
        updateWrapper.eq("tenant_id", user.getTenantId());
        updateWrapper.set("uptate_by", user.getUserName());
        updateWrapper.set("modify_date", LocalDateTime.now());
        // Only an existing state row for this tenant is updated; handleEmailState is where those
        // rows are first inserted.
        activityEmailStateMapper.update(null, updateWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeTemplateState(AuthoredUser user, EmailTemplateStateDTO emailTemplateStateDTO) {

        UpdateWrapper<ActivityEmailState> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("email_id", emailTemplateStateDTO.getEmailId());
        updateWrapper.eq("tenant_id", user.getTenantId());
        updateWrapper.set("state", emailTemplateStateDTO.getState());
        updateWrapper.set("modify_date", LocalDateTime.now());
        updateWrapper.set("uptate_by", user.getUserName());
        activityEmailStateMapper.update(null, updateWrapper);

    }

    @Override
    public void resendBacklogEmail(EmailResendBacklogDTO emailResendBacklogDTO) {
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(emailResendBacklogDTO.getBacklogId());
        List<PtmBacklog> ptmBacklogs = ptmBacklogMapper.selectByWorkItemId(backlogRecord.getWorkItemId());
        Optional<PtmBacklog> first = ptmBacklogs.stream()
                .filter(e -> e.getType() == 2)
                .findFirst();
        if (first.isPresent()) {
            PtmBacklog ptmBacklogType2 = first.get();
            PtmProjectRecordBO projectRecord = ptmService.getProjectRecord(ptmBacklogType2.getProjectId());
            PtmActivityRecordDTO activityRecord = ptmService.getActivityRecord(ptmBacklogType2.getActivityId());
            Long backlogId = ptmBacklogType2.getBacklogId();
            String processSerialNumber = projectRecord.getProcessSerialNumber();
            JSONObject jsonObject = net.sf.json.JSONObject.fromObject(activityRecord.getData());
            // The account type is null, so the link never gets the ENTERPRISE "ver" parameter; the
            // target tenant comes from the type-2 backlog.
            emailService.sendEmail(backlogId, processSerialNumber, jsonObject, null,first.get().getTargetTenantId());
        }
    }

    @Override
    public String genTaskLinkUrl(Long backlogId, String accountType, String targetTenantId) {
        // Needs an authenticated user in AppAuthContextHolder, because the share code is created
        // on that user's behalf.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        StringBuilder taskSharedUrl = new StringBuilder(envProperties.getWebUri() + TASK_SHARED_URL + backlogId)
                .append("?")
                .append("shareCode=").append(shareService.createSharingCode(authoredUser, "task", backlogId))
                .append("&")
                .append("targetTenantId=").append(targetTenantId);
        if (ACCOUNT_TYPE_ENTERPRISE.equals(accountType)) {
            taskSharedUrl.append("&ver=").append(20);
        }
        return taskSharedUrl.toString();

    }

    @Override
    public List<ActivityEmail> selectTemplates(String tenantId, Integer state, Integer type, String taskId, String activityId, String langName) {

        log.info("[selectTemplates] send email,select template start,tenantId = {}, type = {},taskId = {}，activityId = {}，langName = {}", tenantId, type, taskId, activityId, langName);
        // state is passed as null so the mapper does not filter on the template's default state;
        // filtering happens only after the tenant's state has been applied.
        List<ActivityEmail> activityEmails = emailMapper.selectTemplateList(tenantId, null, type, taskId, activityId, langName);
        log.info("[selectTemplates] send email,select template ,activityEmails = {}", JsonUtils.objectToString(activityEmails));
        if (CollectionUtil.isEmpty(activityEmails)) {
            return new ArrayList<>();
        }
        Map<String, List<ActivityEmail>> group = activityEmails.stream().collect(Collectors.groupingBy(ActivityEmail::getPreviewId));
        List<ActivityEmail> templates = new ArrayList<>();
        group.forEach((s, l) -> {
            Optional<ActivityEmail> optional = l.stream().filter(activityEmail -> !TENANT_SYSTEM.equals(activityEmail.getTenantId())).findFirst();
            // Same override rule as templateList: in a previewId group of more than one row,
            // System rows are dropped when a tenant row exists.
            if (l.size() > 1 && optional.isPresent()) {
                Iterator<ActivityEmail> iterator = l.iterator();
                while (iterator.hasNext()) {
                    ActivityEmail activityEmail = iterator.next();
                    if (TENANT_SYSTEM.equals(activityEmail.getTenantId())) {
                        iterator.remove();
                    }
                }
            }
            templates.addAll(l);
        });
        log.info("[selectTemplates] send email,filter group ,templates = {}", JsonUtils.objectToString(templates));
        if (CollectionUtil.isEmpty(templates)) {
            return new ArrayList<>();
        }

        List<Long> emailIds = templates.stream().map(ActivityEmail::getEmailId).collect(Collectors.toList());

        // 邮件状态变化 刷新数据
        QueryWrapper<ActivityEmailState> stateQueryWrapper = new QueryWrapper<>();
        stateQueryWrapper.eq("tenant_id", tenantId)
                .in("email_id", emailIds);
        List<ActivityEmailState> activityEmailStates = activityEmailStateMapper.selectList(stateQueryWrapper);
        // Unlike handleEmailState, this only reads state rows and never inserts missing ones;
        // templates without a row keep their default state.
        if(CollectionUtil.isNotEmpty(activityEmailStates)){
            Map<Long, Integer> emailStateRel = activityEmailStates.stream()
                    .collect(Collectors.toMap(ActivityEmailState::getEmailId, ActivityEmailState::getState));

            templates.forEach(
                    template -> {
                        if(emailStateRel.containsKey(template.getEmailId())){
                            template.setState(emailStateRel.get(template.getEmailId()));
                        }
                    }
            );
        }

        // Example: a template enabled by default but switched off in the tenant's state row is
        // excluded when state is the enabled value. state must be non-null since equals is called
        // on it.
        return templates.stream()
                .filter(template -> state.equals(template.getState()))
                .collect(Collectors.toList());
    }

    @Override
    public List<String> sendWithTemplate(EmailSendWithTemplateParamDTO sendWithTemplateParamDTO) {
        EmailWithTemplateMsgDO msgDO = new EmailWithTemplateMsgDO();
        msgDO.setTemplateId(sendWithTemplateParamDTO.getTemplateId());
        // Contacts are joined with ';', for example ["a@x","b@x"] becomes "a@x;b@x".
        msgDO.setContacts(String.join(";",sendWithTemplateParamDTO.getContacts()));
        msgDO.setDmcBucket("intelligententry");
        List<String> fileIds = new ArrayList<>();
        msgDO.setFileIds(fileIds);
        JSONObject emailMsg = new JSONObject();
        // The caller's data goes under message.data.
        emailMsg.put("data",sendWithTemplateParamDTO.getData());
        msgDO.setMessage(emailMsg);

        //处理附件上传
        if(CollectionUtils.isNotEmpty(sendWithTemplateParamDTO.getAttachments())){
            List<AttachementDTO> attachments = sendWithTemplateParamDTO.getAttachments();
            // 附件数量限制
            if(attachments.size() > AtmcConstants.FILE_NUM_LIMIT){
                throw ErrorCodeQEnum.OVER_LIMIT_FILE_NUM.getBusinessExceptionWithArgs(AtmcConstants.FILE_NUM_LIMIT);
            }
            for (AttachementDTO attachementDTO : attachments) {
                // 列数限制
                if(attachementDTO.getMetadata().size() > AtmcConstants.FILE_COLUMN_NUM_LIMIT){
                    throw ErrorCodeQEnum.OVER_LIMIT_COLUMN_NUM.getBusinessExceptionWithArgs(AtmcConstants.FILE_COLUMN_NUM_LIMIT);
                }
                // 行数限制
                if(attachementDTO.getData().size() > AtmcConstants.FILE_DATA_NUM_LIMIT){
                    throw ErrorCodeQEnum.OVER_LIMIT_DATA_NUM.getBusinessExceptionWithArgs(AtmcConstants.FILE_DATA_NUM_LIMIT);
                }
                if(StringUtils.isEmpty(attachementDTO.getFileName())){
                    attachementDTO.setFileName("attachment");
                }

                File file;
                try {
                    // The sheet is built in the current request locale.
                    file = ExcelUtils.createExcel(attachementDTO, LocaleContextHolder.getLocale().toString());
                } catch (Exception e) {
                    log.error("create excel fail",e);
                    throw ErrorCodeQEnum.CREATE_EXCEL_FAIL.getBusinessException();
                }
                ShareInfo shareInfo;
                try {
                    shareInfo = ExcelUtils.uploadExcel(file);
                } catch (Exception e) {
                    log.error("upload excel fail",e);
                    throw ErrorCodeQEnum.UPLOAD_EXCEL_FAIL.getBusinessException();
                }
                // A null share info or blank file id is skipped silently, so the email can be sent
                // with fewer files than attachments.
                if(shareInfo != null && StringUtils.isNotBlank(shareInfo.getFileId())){
                    fileIds.add(shareInfo.getFileId());
                }
                // The local file is removed once uploaded; a failed delete is only logged and does
                // not stop the send.
                if (!file.delete()) {
                    log.error("文件删除失败");
                }
            }
        }
        try {
            sendEmailService.sendEmailWithTemplate(msgDO);
        } catch (Exception e) {
            log.error("send email fail",e);
            throw ErrorCodeQEnum.SEND_EMAIL_FAIL.getBusinessException();
        }
        return fileIds;
    }
}
