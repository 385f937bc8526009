/*
 * Emails the performer of a PTM backlog when a data-consistency work item event reports the
 * backlog being added, or closed with work-item sub-state 10. The subscriber clears the auth
 * context and puts the event's user into it. It resolves the performer's language and looks up an
 * email template by tenant, task definition code and a start or close sub-type; if there is no
 * template it stops. Inside a programmatic transaction it asks the activity-based email strategy
 * whether to send. If so, it builds a MessageDO holding task data, times and project name, can
 * attach an uploaded Excel file id, and hands the message to NoticeMessageUtil.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.bizrecord.BizManageStrategy;
import com.drarenor.athena.atmc.common.bizrecord.BizManageStrategyRegister;
import com.drarenor.athena.atmc.common.bizrecord.domain.BizManageStrategyEnum;
import com.drarenor.athena.atmc.common.bizrecord.domain.EmailSendManageByActivityStrategyDomain;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmail;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.common.util.StringUtil;
import com.drarenor.athena.atmc.core.meta.enums.ActivityState;
import com.drarenor.athena.atmc.email.domain.AttachementDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardDetailDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.notice.NoticeMessageUtil;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmDataConsistencyWorkItemEvent;
import com.drarenor.athena.atmc.util.ExcelUtils;
import com.drarenor.dap.middleware.dmc.model.ShareInfo;
import com.google.common.collect.Maps;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.io.File;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * PTM 待办开始/关闭后给接收人发送邮件
 *
 */
@Component
public class PtmBacklogEmailManageSubscriber {

    private static final Logger log = LoggerFactory.getLogger(PtmBacklogEmailManageSubscriber.class);

    @Autowired
    private NoticeMessageUtil noticeMessageUtil;

    @Autowired
    UserService userService;

    @Autowired
    MessageUtils messageUtils;

    @Autowired
    private AglieService aglieService;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private BizManageStrategyRegister bizManageStrategyRegister;

    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    /**
     * 正常关闭标识
     */
    private static final Integer NORMAL_CLOSE = 10;

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmDataConsistencyWorkItemEvent event) {
        try {
            // Clearing before and after processEvent means each event starts with an empty context
            // and leaves none behind.
            AppAuthContextHolder.clearContext();
            processEvent(event);
        }
        catch(Exception ex) {
            // This also receives the exception that processEvent rethrows after a rollback, so
            // failures are logged as a warning and go no further.
            log.warn("[PtmBacklogEmailManageSubscriber] PTM 待办开始/关闭后发送邮件给接收人 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        }
        finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmDataConsistencyWorkItemEvent event){
        log.info("event: {}", event);
        // When there is no backlog this becomes "0". It is used only in log text, because the
        // check that drops backlog-less events comes later.
        String backlogId = String.valueOf(event.getBacklog() == null ? 0 : event.getBacklog().getBacklogId());

        AuthoredUser authoredUser = event.getAuthoredUser();
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        LogDto logDto = new LogDto("PTM 任务开始/关闭后，给配置的接收人发送邮件，待办Id：" + backlogId, authoredUser.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());

        // This is true for a CLOSE whose work-item sub-state is not NORMAL_CLOSE (10), and such
        // events return below. For example, CLOSE with sub-state 10 gives false and continues,
        // CLOSE with sub-state 20 gives true and returns. ADD events are never filtered by
        // sub-state.
        boolean closeNormalFlag = PtmMqOperation.CLOSE.equals(event.getOperation()) && !NORMAL_CLOSE.equals(event.getWorkItem().getSubState());
        // 验证订阅的消息是否符合业务处理要求
        if (event.getAuthoredUser() == null
                || event.getBacklog() == null
                || (!PtmMqOperation.ADD.equals(event.getOperation()) && !PtmMqOperation.CLOSE.equals(event.getOperation()))
                || closeNormalFlag) {
            return;
        }

        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
        String tenantId = backlog.getTenantId();
        String activityCode = backlog.getTaskDefCode();
        // Uses the performer's id, or the event user's id when the backlog has none. The same
        // langName later selects the template, the title text, the localized names and the Excel
        // output.
        String langName = userService.getUserLangNameByUserId(backlog.getPerformerId() == null ? authoredUser.getUserId() : event.getBacklog().getPerformerId(), authoredUser.getTenantId(), authoredUser.getToken());
        // 任务开始/关闭后发送邮件subType
        String msgSubTypeCategory = getMsgSubTypeCategory(event.getOperation());

        ActivityEmail activityEmail = noticeMessageUtil.getEmailTemplate(tenantId, activityCode, msgSubTypeCategory, langName);
        // 邮件模板不存在
        if (null == activityEmail) {
            return ;
        }
        log.info("存在有效的邮件模板：{}", JsonUtils.objectToString(activityEmail));

        // PROPAGATION_REQUIRED joins a transaction already in progress or starts a new one. Both
        // strategy outcomes commit, and any exception rolls back and is rethrown to subscriber().
        DefaultTransactionDefinition transactionDef = new DefaultTransactionDefinition();
        transactionDef.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        TransactionStatus transactionStatus = platformTransactionManager.getTransaction(transactionDef);
        try {
            EmailSendManageByActivityStrategyDomain bizManageStrategyDomain = new EmailSendManageByActivityStrategyDomain();
            bizManageStrategyDomain.setTenantId(tenantId);
            bizManageStrategyDomain.setActivityId(backlog.getActivityId());

            // 根据邮件发送策略判断是否需要发送邮件
            BizManageStrategy bizManageStrategy = this.bizManageStrategyRegister.getBizManageStrategy(BizManageStrategyEnum.EMAIL_SEND_MANAGE_BY_ACTIVITY.name());
            // The strategy is looked up by the enum name and decides from the tenant and activity
            // id alone.
            if (bizManageStrategy.needManage(bizManageStrategyDomain)) {
                // 发送邮件给接收人
                MessageDO messageDO = buildMessageDO(event, authoredUser, langName);

                log.info("接收ptm消息_处理消息_数据一致性消息_event发送_PtmDataConsistencyWorkItemEvent_发送邮件通知_入参:activityEmail={},authoredUser={},messageDO={}",
                        JSON.toJSONString(activityEmail), JSON.toJSONString(authoredUser), JSON.toJSONString(messageDO));
                noticeMessageUtil.sendEmailWithManageTemplate(activityEmail, authoredUser, messageDO);
                log.info("接收ptm消息_处理消息_数据一致性消息_event发送_PtmDataConsistencyWorkItemEvent_发送邮件通知_结束");
                this.platformTransactionManager.commit(transactionStatus);
            } else {
                log.info("根据邮件发送策略（{}）无需发送邮件", bizManageStrategy.getSupportStrategy());
                this.platformTransactionManager.commit(transactionStatus);
            }
        } catch (Exception ex) {
            this.platformTransactionManager.rollback(transactionStatus);
            throw ex;
        }
    }

    /**
     * 获取待办任务开始/待办任务关闭后发送邮件对应信息
     * @param operation
     * @return 邮件对应的subTypeCategory
     */
    private String getMsgSubTypeCategory(PtmMqOperation operation) {
        String subTypeCategory = null;

        // After the guard in processEvent, only ADD and CLOSE reach this switch; the default
        // branch returns null.
        switch (operation) {
            case ADD:
                // 待办任务开始后发送邮件
                subTypeCategory = SubTypeCategoryEnum.TASK_START_EMAIL_REMIND.name();
                break;
            case CLOSE:
                // 待办任务关闭后发送邮件
                subTypeCategory = SubTypeCategoryEnum.TASK_CLOSED_EMAIL_REMIND.name();
                break;
            default:
                subTypeCategory = null;
                break;
        }

        return subTypeCategory;
    }

    /**
     * 构建待办任务开始/关闭后发送给接收人的消息
     * @param event
     * @param authoredUser
     * @param langName
     * @return 待发送的消息
     */
    private MessageDO buildMessageDO(PtmDataConsistencyWorkItemEvent event, AuthoredUser authoredUser, String langName) {
        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();

        MessageDO toRecordMsg = new MessageDO();
        // The recipient is the backlog's performer, with no fallback. This differs from the
        // language lookup, which falls back to the event user.
        toRecordMsg.setUserId(backlog.getPerformerId());
        toRecordMsg.setTenantId(backlog.getTenantId());
        toRecordMsg.setSource("athena");
        String taskTargetName = MessageUtils.getMessageByLanguage(backlog.getTaskName(), langName);
        String title = "";
        toRecordMsg.setLangName(langName);
        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());
        toRecordMsg.setSubType(backlog.getTaskDefCode());
        // 根据操作类型设置消息体
        if (PtmMqOperation.ADD.equals(event.getOperation())) {
            toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.TASK_START_EMAIL_REMIND.name());

            // 待办任务开始
            title = String.format(messageUtils.getMessageByLangName("task.start.msg", langName), taskTargetName);
        } else if (PtmMqOperation.CLOSE.equals(event.getOperation())) {
            toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.TASK_CLOSED_EMAIL_REMIND.name());

            // 待办任务关闭
            title = String.format(messageUtils.getMessageByLangName("task.close.msg", langName), taskTargetName);
        }

        toRecordMsg.setTitle(title);
        toRecordMsg.setCategory(CategoryEnum.NOTICE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(backlog.getCreateTime());
        toRecordMsg.setEndTime(backlog.getClosedTime());

        JSONObject content = new JSONObject();
        content.put("id", String.valueOf(backlog.getBacklogId()));
        content.put("activityId", backlog.getTaskDefCode());
        content.put("title", title);
        content.put("name", taskTargetName);
        content.put("msg", "");

        Map<String, Object> resultDTO = Maps.newHashMap();
        // 待办任务关闭时
        if (PtmMqOperation.CLOSE.equals(event.getOperation())) {
            // For a close, task data is fetched from aglieService using the project id, task
            // definition code and work item id, with the lower-cased COMPLETED state. The returned
            // map also drives the Excel file name and rows later.
            resultDTO = aglieService.getTmtask(String.valueOf(backlog.getProjectId()), backlog.getTaskDefCode(), String.valueOf(event.getWorkItem().getId()), ActivityState.COMPLETED.name().toLowerCase(), authoredUser.getToken());
            log.info("PtmBacklogEmailManageSubscriber invoke aglieService.getTmtask end. tmTaskId:{}, tmActivityId:{}, backlogId:{}, dataStateCode:{}, result:{}", backlog.getProjectId(), backlog.getTaskDefCode(), event.getWorkItem().getId(), ActivityState.COMPLETED.name().toLowerCase(), resultDTO);
            content.put("data", resultDTO);
        } else {
            // For an add, the work item's own data is used only when it is non-empty; otherwise
            // "data" stays unset and is filled in below.
            if (MapUtils.isNotEmpty(event.getWorkItem().getData())) {
                content.put("data", event.getWorkItem().getData());
            }
        }

        // "data" is read back from content rather than taken from the source map, so the puts
        // below change the object content holds. Example: an ADD with empty work-item data stores
        // an empty map, which then receives taskName, startTime, closedTime and planEndTime.
        Map<String, Object> data = (Map<String, Object>)content.get("data");
        if (null == data) {
            content.put("data", MapUtil.newHashMap());
            data = (Map<String, Object>) content.get("data");
        }

        data.put("taskName", taskTargetName);
        // startTime falls back to the creation time. Any null time becomes an empty string through
        // formatTime.
        data.put("startTime", formatTime(null != backlog.getStartTime() ? backlog.getStartTime() : backlog.getCreateTime()));
        data.put("closedTime", formatTime(backlog.getClosedTime()));
        data.put("planEndTime", formatTime(backlog.getPlanEndTime()));
        // When no project card detail comes back, projectName is left out of the data.
        PtmProjectCardDetailDTO ptmProjectCardDetailDTO = selectProjectCardById(backlog.getProjectCardId());

        // 待办卡流程定义名，为空则取项目定义名
        if (null != ptmProjectCardDetailDTO) {
            String projectCardName = StringUtil.isNotBlank(ptmProjectCardDetailDTO.getProjectCardName()) ? ptmProjectCardDetailDTO.getProjectCardName() : ptmProjectCardDetailDTO.getProjectDefName();
            data.put("projectName", MessageUtils.getMessageByLanguage(projectCardName, langName));
        }

        // Content is set before the attachment step, so an early return or an attachment failure
        // still yields a message with full content and only lacks a fileId.
        toRecordMsg.setContent(content);

        // 创建excel文件并上传dmc，最终响应结果为消息中增加上传成功后的fileId
        try {

            // 判断是否需要上传内容
            if (!BooleanUtils.isTrue(backlog.getUploadAttachmentFlag())) {
                return toRecordMsg;
            }

            log.info("PtmBacklogEmailManageSubscriber invoke dmc server for upload file start, operation:{}, excelStrucSetting:{}, excelSourceData:{}", event.getOperation(), backlog.getExcelStrucSetting(), backlog.getExcelSourceData());
            // 检验要素
            if (CollectionUtils.isEmpty(backlog.getExcelStrucSetting())
                    || CollectionUtils.isEmpty(backlog.getExcelSourceData())) {
                return toRecordMsg;
            }

            // 生成excel并上传
            createExcelAndUpload(event, langName, backlog, toRecordMsg, resultDTO);
        } catch (Exception e) {
            log.error("PtmBacklogEmailManageSubscriber | easyexcel create excel occur error:{}, errorMsg:{}", e, e.getStackTrace());
        }

        return toRecordMsg;
    }

    /**
     * Builds the file name and rows, creates the Excel file with the backlog's column metadata in
     * langName, and uploads it. A failed upload is logged and leaves the message without an
     * attachment. A failure in createExcel propagates to buildMessageDO's catch. fileId and bucket
     * are set only for a non-blank file id.
     */
    private void createExcelAndUpload(PtmDataConsistencyWorkItemEvent event, String langName, PtmBacklogMessageDTO.Backlog backlog, MessageDO toRecordMsg, Map<String, Object> resultDTO) {
        // 获取电子表格文件名
        String fileName = parseExcelFileName(event.getOperation(), resultDTO);
        // 获取电子表格数据
        List<JSONObject> data = parseExcelData(event.getOperation(), backlog, resultDTO);

        AttachementDTO attachementDTO = AttachementDTO.builder()
                .fileName(fileName)
                .metadata(backlog.getExcelStrucSetting())
                .data(data)
                .build();

        File file = ExcelUtils.createExcel(attachementDTO, langName);

        // 上传文件
        ShareInfo shareInfo = null;
        try {
            shareInfo = ExcelUtils.uploadExcel(file);
        } catch (Exception e) {
            log.error("PtmBacklogEmailManageSubscriber | upload excel occur error:{}", e);
        }

        if (shareInfo != null
                && StringUtils.isNotBlank(shareInfo.getFileId())) {
            toRecordMsg.setFileId(shareInfo.getFileId());
            toRecordMsg.setDmcBucket("intelligententry");
        }
    }

    @SuppressWarnings("unchecked")
    private List<JSONObject> parseExcelData(PtmMqOperation operation, PtmBacklogMessageDTO.Backlog backlog, Map<String, Object> resultDTO) {
        List<JSONObject> data = new ArrayList<>();

        // 如果是任務卡開始，取待辦任務的源数据
        if (PtmMqOperation.ADD.equals(operation)) {
            data = backlog.getExcelSourceData();
        } else if (PtmMqOperation.CLOSE.equals(operation) && MapUtils.isNotEmpty(resultDTO)) {
            // 任務卡結束，取查询结果中第一个列表数据
            Optional<Map.Entry<String, Object>> firstEntryOpt = resultDTO.entrySet().stream().filter(tmpEntry -> tmpEntry.getValue() instanceof  List).findFirst();
            if (firstEntryOpt.isPresent()) {
                data = (List<JSONObject>) firstEntryOpt.get().getValue();
            }
        }

        return data;
    }

    /**
     * Returns an empty name for a close with an empty result, which is the same case in which
     * parseExcelData returns no rows.
     */
    private String parseExcelFileName(PtmMqOperation operation, Map<String, Object> resultDTO) {
        String fileName = "";

        // 任務卡開始/結束
        if (PtmMqOperation.ADD.equals(operation)) {
            fileName = "taskStart.xlsx";
        } else if (PtmMqOperation.CLOSE.equals(operation) && MapUtils.isNotEmpty(resultDTO)){
            fileName = "taskEnd.xlsx";
        }
        return fileName;
    }

    /**
     * Null gives an empty string, so the email data never holds null times.
     */
    private String formatTime(LocalDateTime time) {
        return null != time ? TimeUtils.format(time, "yyyy-MM-dd HH:mm:ss") : "";
    }

    /**
     * The id is passed on as given, including null when the backlog has no project card.
     */
    private PtmProjectCardDetailDTO selectProjectCardById(Long id) {
        return ptmService.getProjectCardDetail(id);
    }
}
