/*
 * Turns failed reassignment attempts into notifications for the user who asked for them.
 * sendReassignExceptionMessage drives the flow when more than one reassignment fails. It resolves
 * each failure back to its records through the PTM service, using generateMsgDtoForTask or
 * generateMsgDtoForProject according to the request category. packageMessageDO then renders each
 * result into a localized exception message, and the messages are saved as one batch. A single
 * failure is rethrown unchanged and saves no message, and any non-empty list ends in an exception,
 * so callers see the failure either way.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import com.drarenor.athena.atmc.reassign.model.ReassignRequestDTO;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReassignMessageServiceImpl implements ReassignMessageService {
    private static final Logger log = LoggerFactory.getLogger(ReassignMessageServiceImpl.class);

    private static final Logger logger = LoggerFactory.getLogger(ReassignMessageServiceImpl.class);

    /**
     * Used only to look up the requesting user's language, which localizes both the record names
     * and the message templates.
     */
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private SendMessageService sendMessageService;
    @Autowired
    protected EocService eocService;
    /**
     * Supplies the backlog, task, project and project card records that the message builders look
     * up by id. Every lookup result is null-checked before use.
     */
    @Autowired
    public PtmService ptmService;

    /**
     * 发送异常错误信息
     *
     * @param errorList
     * @param authoredUser
     */
    @Override
    public void sendReassignExceptionMessage(List<Map> errorList, AuthoredUser authoredUser) {
        // With no failures nothing is sent and the method returns normally; this is the only path
        // that does not throw.
        if(CollectionUtils.isEmpty(errorList)){
            return;
        }
        if(errorList.size() == 1){
            // 异常信息只有1条, 直接抛出异常, 不保存消息
            BusinessException be = (BusinessException)errorList.get(0).get("exception");
            throw be;
        }
        // 消息通知
        List<MessageBatchUserDTO> messageBatchUserDTOS = new ArrayList<>();
        // Each entry carries the failed ReassignRequestDTO under the key "reassignDto" and its
        // BusinessException under "exception". Both are cast without checks, so other value types
        // there fail with ClassCastException.
        for(Map errorMap : errorList){
            ReassignRequestDTO reassignDto = (ReassignRequestDTO) errorMap.get("reassignDto");
            BusinessException exception = (BusinessException) errorMap.get("exception");

            WorkItemMessageDTO workItemMessageDTO;
            // Categories are compared by their string form. Only TASK takes the backlog-based
            // path; any other category is treated as a project card.
            if(StringUtils.equals(reassignDto.getCategory().toString(), ReassignCategory.TASK.toString())){
                workItemMessageDTO = generateMsgDtoForTask(reassignDto);
            }else{
                workItemMessageDTO = generateMsgDtoForProject(reassignDto);
            }
            // A null result means a record lookup found nothing, so that failure is logged and
            // left out of the batch without stopping the others. For example, three failures where
            // one backlog has no project give a batch of two messages.
            if(null == workItemMessageDTO){
                log.error("workItemMessageDTO is null,reassignDto:{}",reassignDto);
                continue;
            }
            MessageDO reassignExceptionMessage = packageMessageDO(workItemMessageDTO, authoredUser, reassignDto.getCategory(), exception.getMessage() );
            logger.info("sendReassignExceptionMessage message:{},authoredUser:{}", reassignExceptionMessage, authoredUser.getUserId());

            // Every message is addressed to the requesting user alone, within that user's tenant.
            MessageBatchUserDTO messageBatchUserDTO = new MessageBatchUserDTO();
            messageBatchUserDTO.setMessage(reassignExceptionMessage);
            messageBatchUserDTO.setTenantId(authoredUser.getTenantId());
            messageBatchUserDTO.setUserIdList(Arrays.asList(authoredUser.getUserId()));
            messageBatchUserDTOS.add(messageBatchUserDTO);
        }
        // The batch is saved before the generic batch failure is thrown, so the notifications
        // persist even though the call fails. If every entry was skipped, an empty list is passed.
        sendMessageService.saveNewMessageBatch(authoredUser, messageBatchUserDTOS);
        // The per-item reasons reach the user only through the saved messages; the thrown
        // exception carries just the batch error code.
        throw ErrorCodeEnum.REASSIGN_FAIL_BATCH.getBusinessException();
    }

    /**
     * 组装发送通知参数
     * @param reassignDto
     * @return
     */
    private WorkItemMessageDTO generateMsgDtoForTask(ReassignRequestDTO reassignDto){
        //转派异常信息记录
        Long backlogId = reassignDto.getId();
        // 获取工作项记录
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(backlogId);
        // For task reassignments the request id is a backlog id. The backlog must name a project
        // because the project record supplies the message's name, engine type and time span.
        if(null == backlogRecord || null == backlogRecord.getProjectId()){
            // 工作项记录为空或没有项目
            return null;
        }
        // A missing task record yields no message, like the backlog and project records.
        PtmTaskRecordBO taskRecordDTO = ptmService.getTaskRecord(backlogRecord.getTaskId());
        if(null == taskRecordDTO){
            return null;
        }
        // The task name falls back to the definition name when it is blank or whitespace-only. The
        // project name below uses isNotEmpty, so a whitespace-only project name is kept as is.
        String backlogName = StringUtils.isNotBlank(taskRecordDTO.getTaskName()) ? taskRecordDTO.getTaskName() : taskRecordDTO.getTaskDefName();
        WorkItemMessageDTO.Task task =  WorkItemMessageDTO.Task.builder().taskName(backlogName)
                .createTime(taskRecordDTO.getCreateTime()).planEndTime(taskRecordDTO.getPlanEndTime()).tmActivityId(taskRecordDTO.getTaskDefCode())
                .tmActivityName(taskRecordDTO.getTaskDefName()).hasException(taskRecordDTO.getHasException())
                .build();


        PtmProjectRecordBO projectRecordDTO = ptmService.getProjectRecord(backlogRecord.getProjectId());
        if(null == projectRecordDTO ){
            // 获取项目记录为空
            return null;
        }
        String projectName = StringUtils.isNotEmpty(projectRecordDTO.getProjectName()) ? projectRecordDTO.getProjectName() : projectRecordDTO.getProjectDefName();

        WorkItemMessageDTO.Project project = WorkItemMessageDTO.Project.builder().projectId(projectRecordDTO.getId() )
                .projectCardId(projectRecordDTO.getProjectCardId()).projectDefCode(projectRecordDTO.getProjectDefCode())
                .name(projectName).startTime(projectRecordDTO.getStartTime())
                .endTime(projectRecordDTO.getEndTime()).emergency(projectRecordDTO.getEmergency())
                .personInCharge(projectRecordDTO.getPersonInCharge()).personInChargeName(projectRecordDTO.getPersonInChargeName())
                .engineType(projectRecordDTO.getEngine())
                .build();
        // Only the backlog id is carried over, and packageMessageDO uses it as the message id for
        // task reassignments.
        PtmBacklogMessageDTO.Backlog backlog = PtmBacklogMessageDTO.Backlog.builder().backlogId(backlogId).build();

        WorkItemMessageDTO messageDTO = WorkItemMessageDTO.builder().project(project).task(task).backlog(backlog).build();
        return messageDTO;
    }

    /**
     * 组装发送通知参数
     * @param reassignDto
     * @return
     */
    private WorkItemMessageDTO generateMsgDtoForProject(ReassignRequestDTO reassignDto){
        // For project reassignments the request id is a project card id. It is stored as
        // projectCardId, which packageMessageDO later uses as the message id.
        PtmProjectCardRecordDTO projectRecordDTO = ptmService.getProjectCardRecord(reassignDto.getId());
        if(null == projectRecordDTO ){
            // 获取项目卡记录为空
            return null;
        }
        String projectName = StringUtils.isNotEmpty(projectRecordDTO.getProjectName()) ? projectRecordDTO.getProjectName() : projectRecordDTO.getProjectDefName();

        WorkItemMessageDTO.Project project = WorkItemMessageDTO.Project.builder()
                .projectCardId(projectRecordDTO.getId()).projectDefCode(projectRecordDTO.getProjectDefCode())
                .name(projectName).startTime(projectRecordDTO.getStartTime())
                .endTime(projectRecordDTO.getEndTime())
                .personInCharge(projectRecordDTO.getPersonInCharge()).personInChargeName(projectRecordDTO.getPersonInChargeName())
                .engineType(projectRecordDTO.getEngine())
                .build();

        // No task or backlog is set, so this result only works with the PROJECT branch of
        // packageMessageDO, which never reads them.
        WorkItemMessageDTO messageDTO = WorkItemMessageDTO.builder().project(project).build();
        return messageDTO;
    }

    /**
     * 组装消息
     * @param message
     * @param authoredUser
     * @param category
     * @param exceptionMsg
     * @return
     */
    private MessageDO packageMessageDO(WorkItemMessageDTO message, AuthoredUser authoredUser, ReassignCategory category, String exceptionMsg) {
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(authoredUser.getUserId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        String langName = userService.getUserLangMetadataAllTenant(authoredUser.getUserId(), authoredUser.getToken());//按用户的语系取国际化
        // A user with no language setting falls back to zh_TW for both the name lookups and the
        // templates.
        if(org.springframework.util.StringUtils.isEmpty(langName)){
            langName = "zh_TW";
        }
            String projectName = MessageUtils.getMessageByLanguage(message.getProject().getName(), langName);
            String title = "";
            String startTime = "";
            String endTime = "";
            String backlogName = "";
            String id = "";
            // Project failures are typed TASK and dated by the project's start and end. Task
            // failures are typed ACTIVITY, take the activity code as subtype, and are dated from
            // the task's creation to its planned end. Both branches format their dates as MM/dd.
            if(StringUtils.equals(category.toString(), ReassignCategory.PROJECT.toString())){
                // 项目转派异常：id取项目卡id
                id = String.valueOf(message.getProject().getProjectCardId());
                toRecordMsg.setType(TypeEnum.TASK.getValue());
                startTime = TimeUtils.format(message.getProject().getStartTime(),"MM/dd");
                endTime = TimeUtils.format(message.getProject().getEndTime(),"MM/dd");
            }else{
                // 任务转派异常：id取工作项id
                id = String.valueOf(message.getBacklog().getBacklogId());
                backlogName = MessageUtils.getMessageByLanguage(message.getTask().getTaskName(), langName);
                toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());
                toRecordMsg.setSubType(message.getTask().getTmActivityId());
                startTime = TimeUtils.format(message.getTask().getCreateTime(),"MM/dd");
                endTime = TimeUtils.format(message.getTask().getPlanEndTime(),"MM/dd");
            }
        // Category, subcategory and importance are the same for every failure kind.
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.EXCEPTION_OR_OVERDUE.name());
        toRecordMsg.setCategory(CategoryEnum.EXCEPTION.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setTitle(title);
        toRecordMsg.setSendDate(LocalDateTime.now());

        // The record's own time span always comes from the project, even for a task, whose
        // displayed dates come from the task instead.
        toRecordMsg.setStartTime(message.getProject().getStartTime());
        toRecordMsg.setEndTime(message.getProject().getEndTime());

        // The content object is the payload shown to the user. Its name stays empty for project
        // failures, and status starts at 0.
        JSONObject content = new JSONObject();
        content.put("id", id);
        content.put("title", title);
        content.put("engineType", message.getProject().getEngineType());
        content.put("name", backlogName);
        content.put("startTime", startTime);
        content.put("endTime", endTime);
        content.put("status", 0);
        String msg = null;
        // The two templates take four arguments in different orders: the project template gets
        // start, end, project name and reason, while the task template gets project name, task
        // name, planned end and reason. Changing a template's placeholders means changing the
        // matching argument list here.
        if(StringUtils.equals(category.toString(), ReassignCategory.PROJECT.toString())){
            // 项目转派异常消息
            msg = String.format(messageUtils.getMessageByLangName("project.reassign.exception.msg", langName),startTime,endTime,projectName, exceptionMsg);
        }else{
            // 任务转派异常消息
            msg = String.format(messageUtils.getMessageByLangName("task.reassign.exception.msg", langName),projectName, backlogName, endTime, exceptionMsg);
        }

        content.put("msg", msg);

        toRecordMsg.setContent(content);

        return toRecordMsg;
    }

    /**
     * 日期格式化
     * @param dateTime
     * @return
     */
    private String formatDate(LocalDateTime dateTime) {
        // Produces a full date and 24-hour time to the second, unlike the month/day form used in
        // the message content.
        return TimeUtils.format(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

}
