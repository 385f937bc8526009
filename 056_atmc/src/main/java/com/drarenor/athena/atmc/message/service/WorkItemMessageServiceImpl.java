/*
 * Builds localized notification messages about backlog tasks and saves them through the message
 * sender. For a work-item notice, each work item's performer gets a message, and a proxy user
 * found for that performer gets a copy in their own language; if the task is flagged with an
 * exception, the project's person in charge also gets an exception notice. A separate entry point
 * builds one termination notice for the person in charge of a closed backlog. Every builder
 * resolves the recipient's language first, falling back to zh_TW, then uses it both to localize
 * names and to pick message templates.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.route.Route;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.domain.TerminateBackLogMsgDto;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.route.service.RouteService;

import java.time.LocalDateTime;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 发送任务待办消息
 **/
@Service
public class WorkItemMessageServiceImpl implements WorkItemMessageService {

    private static final Logger log = LoggerFactory.getLogger(WorkItemMessageServiceImpl.class);

    private static final Logger logger = LoggerFactory.getLogger(WorkItemMessageServiceImpl.class);

    /**
     * Looks up users by id and resolves each recipient's language setting.
     */
    @Autowired
    private UserService userService;

    /**
     * Instance used to fetch message templates by key and language; names are localized through
     * the static MessageUtils methods instead.
     */
    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private AimService aimService;

    /**
     * Route lookups feed the routeId in exception messages, with the PTM transform service below
     * as the fallback source.
     */
    @Autowired
    private RouteService routeService;
    @Autowired
    private PtmTransformService ptmTransformService;

    /**
     * Every message built here is persisted through this service's saveNewMessage.
     */
    @Autowired
    private SendMessageService sendMessageService;

    /**
     * Supplies the proxy user for a performer, so the proxy can be sent a copy of the work-item
     * message.
     */
    @Autowired
    protected EocService eocService;


    /**
     * 推送待办消息
     * - 给每个workitem的执行者（及其代理人）推送消息
     * - 若任务异常，另给项目当责者推送异常消息
     *
     * @param message
     * @param authoredUser
     */
    @Override
    public void sendWorkItemMessage(WorkItemMessageDTO message, AuthoredUser authoredUser) {
        // A missing backlog is logged as id 0; with backlog id 123 the log text ends in 123 and
        // the key is the tenant id plus ";123".
        String backlogId = String.valueOf(message.getBacklog() ==null ? 0 :message.getBacklog().getBacklogId());
        LogDto logDto = new LogDto("发送任务待办消息，待办Id："+backlogId, authoredUser.getTenantId()+";"+ backlogId);
        log.info(logDto.toString());
        List<WorkItemMessageDTO.WorkItem> workitemList = message.getWorkItemList();
        // The list must not be null; an empty list sends no per-item messages, though the
        // exception branch below can still run.
        for (WorkItemMessageDTO.WorkItem workItem : workitemList) {
            recordMsgWorkitem(message, workItem, authoredUser);
        }

        // isTrue treats a null flag as false, so only an explicit true sends the extra exception
        // notice. getTask() must return a task here.
        if (BooleanUtils.isTrue(message.getTask().getHasException())) {
            recordProjectExceptionMsg(message, authoredUser);
        }

    }

    @Override
    public void sendBackLogCloseMessage(TerminateBackLogMsgDto terminateBackLogMsgDto, AuthoredUser authoredUser) {
        // Builds a single message addressed to the project's person in charge; no proxy copy is
        // sent for terminations.
        MessageDO performerMessage = packageCloseMessage(terminateBackLogMsgDto, authoredUser);
        logger.info("给当责者发送终止消息:{}", performerMessage);
        sendMessageService.saveNewMessage(authoredUser, performerMessage);
    }

    /**
     * Builds the termination notice: recipient is the project's person in charge, type ACTIVITY
     * with the activity id as subtype, category TERMINATE, marked unimportant, with an empty
     * title.
     */
    private MessageDO packageCloseMessage(TerminateBackLogMsgDto terminateBackLogMsgDto, AuthoredUser authoredUser) {
        MessageDO toRecordMsg = new MessageDO();
        PtmBacklogMessageDTO.Backlog backlog = terminateBackLogMsgDto.getBacklog();
        TerminateBackLogMsgDto.Task task = terminateBackLogMsgDto.getTask();
        TerminateBackLogMsgDto.PtmProjectRecord projectRecord = terminateBackLogMsgDto.getProjectRecord();
        toRecordMsg.setUserId(projectRecord.getPersonInCharge());
        // A backlog with a non-blank tenant wins; otherwise the caller's tenant is used, so the
        // message lands in the backlog's tenant when one is known.
        if (null != backlog && StringUtils.isNotBlank(backlog.getTenantId())) {
            toRecordMsg.setTenantId(backlog.getTenantId());
        } else {
            toRecordMsg.setTenantId(authoredUser.getTenantId());
        }
        toRecordMsg.setSource("athena");
        // The language belongs to the recipient, not the caller, so the text is rendered in the
        // language the person in charge reads.
        String langName = userService.getUserLangMetadataAllTenant(projectRecord.getPersonInCharge(), authoredUser.getToken());
        if (StringUtils.isEmpty(langName)) {
            langName = "zh_TW";
        }
        // An empty project name falls back to the project definition name before it is localized.
        String projectNameOld = StringUtils.isNotEmpty(projectRecord.getProjectName()) ? projectRecord.getProjectName() : projectRecord.getProjectDefName();
        String projectName = MessageUtils.getMessageByLanguage(projectNameOld, langName);
        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());
        toRecordMsg.setSubType(task.getTmActivityId());
        String backlogName = MessageUtils.getMessageByLanguage(task.getTaskName(), langName);
        String tmActivityName = MessageUtils.getMessageByLanguage(task.getTmActivityName(), langName);
        // Only month and day of the project end time appear in the text, as "MM/dd".
        String endTime = TimeUtils.format(projectRecord.getEndTime(), "MM/dd");

        String title = "";
        //普通消息
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.TERMINATE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setTitle(title);
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(projectRecord.getStartTime());
        toRecordMsg.setEndTime(projectRecord.getEndTime());
        // record msg
        JSONObject content = new JSONObject();
        // With no backlog the content id is stored as null rather than the string "null".
        content.put("id", backlog == null ? null : String.valueOf(backlog.getBacklogId()));
        content.put("name", backlogName);
        content.put("startTime", formatDate(toRecordMsg.getStartTime()));
        content.put("endTime", formatDate(toRecordMsg.getEndTime()));
        content.put("status", 0);
        // msg
        String msg = null;
        String emailMsg = null;
        // When the localized activity name equals the task name, the shorter template naming it
        // once is used; otherwise the type-and-name template gets both names. Note that the in-app
        // template receives the project name twice, as first and last argument, while the mail
        // variant receives it once.
        if (tmActivityName.equals(backlogName)) {
            msg = String.format(messageUtils.getMessageByLangName("backlog.terminate.message.project.info", langName), projectName, tmActivityName, endTime);
            emailMsg = String.format(messageUtils.getMessageByLangName("backlog.terminate.message.project.info.mail", langName), projectName, tmActivityName, endTime);
        } else {
            msg = String.format(messageUtils.getMessageByLangName("backlog.terminate.message.project.info.type.and.name", langName), projectName, tmActivityName, backlogName, endTime, projectName);
            emailMsg = String.format(messageUtils.getMessageByLangName("backlog.terminate.message.project.info.type.and.name.mail", langName), projectName, tmActivityName, backlogName, endTime);
        }
        content.put("title", title);
        content.put("msg", msg);
        content.put("emailMsg", emailMsg);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }


    /**
     * Sends the exception notice about the whole project to its person in charge; nothing is sent
     * when that user cannot be resolved.
     */
    private void recordProjectExceptionMsg(WorkItemMessageDTO message, AuthoredUser authoredUser) {

        UserDTO userDTO = userService.getTargetUser(message.getProject().getPersonInCharge(), authoredUser.getToken());
        if (null == userDTO) {
            return;
        }
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        // Typed TASK with the project definition code as subtype, unlike the per-item messages,
        // which are ACTIVITY keyed by activity id.
        toRecordMsg.setType(TypeEnum.TASK.getValue());
        toRecordMsg.setSubType(message.getProject().getProjectDefCode());
        //当前用户语言
        String langName = userService.getUserLangMetadataAllTenant(userDTO.getId(), authoredUser.getToken());
        if (StringUtils.isEmpty(langName)) {
            langName = "zh_TW";
        }
        String taskName = MessageUtils.getMessageByLanguage(message.getProject().getName(), langName);

        String backlogName = MessageUtils.getMessageByLanguage(message.getTask().getTaskName(), langName);
        // The title takes start and end dates as "MM.dd", then the localized project name, then
        // the localized task name, in that order.
        String title = String.format(messageUtils.getMessageByLangName("msg.record.task.exception.title", langName),
                TimeUtils.format(message.getProject().getStartTime(), "MM.dd"), TimeUtils.format(message.getProject().getEndTime(), "MM.dd"), taskName, backlogName);
        //异常消息
		toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.EXCEPTION_OR_OVERDUE.name());
		toRecordMsg.setCategory(CategoryEnum.EXCEPTION.name());
		toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setTitle(title);

        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(message.getProject().getStartTime());
        toRecordMsg.setEndTime(message.getProject().getEndTime());
        // record msg
        JSONObject content = new JSONObject();
        // Content ids point at the project and its project card, not at a work item.
        content.put("id", String.valueOf(message.getProject().getProjectId()));
        content.put("mainTaskId", String.valueOf(message.getProject().getProjectCardId()));
        // The project id is used as the task id for the route lookup; the value is null if neither
        // route source finds one.
        content.put("routeId", getRouteIdBySubTaskId(message.getProject().getProjectId()));
        content.put("engineType", message.getProject().getEngineType());
        content.put("title", title);
        content.put("name", taskName);
        content.put("startTime", formatDate(toRecordMsg.getStartTime()));
        content.put("endTime", formatDate(toRecordMsg.getEndTime()));
        content.put("status", 0);
        // msg
        String msg = "";
        content.put("msg", msg);
        toRecordMsg.setContent(content);

        // send msg
        sendMsgToPerformerAndAgent(authoredUser, userDTO, message.getProject().getPersonInCharge(), toRecordMsg);
    }

    /**
     * Builds one work-item message for the given recipient, in that recipient's language; the same
     * inputs with a different user give the proxy copy.
     */
    private MessageDO packageMessageDO(WorkItemMessageDTO message, UserDTO userDTO, AuthoredUser authoredUser, WorkItemMessageDTO.WorkItem workItem) {
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        // Same tenant rule as the termination notice: a non-blank backlog tenant wins over the
        // caller's tenant.
        if (null != message.getBacklog() && StringUtils.isNotBlank(message.getBacklog().getTenantId())) {
            toRecordMsg.setTenantId(message.getBacklog().getTenantId());
        } else {
            toRecordMsg.setTenantId(authoredUser.getTenantId());
        }
        toRecordMsg.setSource("athena");
        //当前用户语言
        String langName = userService.getUserLangMetadataAllTenant(userDTO.getId(), authoredUser.getToken());
        if (StringUtils.isEmpty(langName)) {
            langName = "zh_TW";
        }
        String projectName = MessageUtils.getMessageByLanguage(message.getProject().getName(), langName);

        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());
        toRecordMsg.setSubType(message.getTask().getTmActivityId());
        //任务
        String backlogName = MessageUtils.getMessageByLanguage(message.getTask().getTaskName(), langName);
        String tmActivityName = MessageUtils.getMessageByLanguage(message.getTask().getTmActivityName(), langName);
        String title = "";
        TimeUtils.format(message.getProject().getStartTime(), "MM/dd");
        String endTime = TimeUtils.format(message.getProject().getEndTime(), "MM/dd");
        // The explicit null check avoids unboxing a null Boolean. Exception takes priority over
        // emergency, and emergency (value 1) over the normal new-task case.
        if (null != message.getTask().getHasException() && message.getTask().getHasException()) {
            //异常消息
            toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.EXCEPTION_OR_OVERDUE.name());
            toRecordMsg.setCategory(CategoryEnum.EXCEPTION.name());
            toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        } else if (1 == message.getProject().getEmergency()) {
            //紧急任务消息
            toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
            toRecordMsg.setCategory(CategoryEnum.EMERGENCY.name());
            toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        } else {
            //普通消息
            toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
            toRecordMsg.setCategory(CategoryEnum.NEW.name());
            toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        }
        toRecordMsg.setTitle(title);
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(message.getProject().getStartTime());
        toRecordMsg.setEndTime(message.getProject().getEndTime());
        // record msg
        JSONObject content = new JSONObject();
        // The content id is the work item's own id, so each item's message refers to its own
        // record.
        content.put("id", String.valueOf(workItem.getId()));
        content.put("title", title);
        content.put("name", backlogName);
        content.put("startTime", formatDate(toRecordMsg.getStartTime()));
        content.put("endTime", formatDate(toRecordMsg.getEndTime()));
        content.put("status", 0);
        // msg
        String msg = null;
        String emailMsg = null;
        // Same three-way priority as the category choice above, so the text always matches the
        // category. Each case again chooses a single-name or a type-and-name template, depending
        // on whether the activity name equals the task name.
        if (null != message.getTask().getHasException() && message.getTask().getHasException()) {
            if (tmActivityName.equals(backlogName)) {
                // Exception argument order: activity name, end date, task name (type-and-name
                // only), then project name.
                msg = String.format(messageUtils.getMessageByLangName("msg.record.backlog.exception", langName), tmActivityName, endTime, projectName);
                emailMsg = String.format(messageUtils.getMessageByLangName("msg.record.backlog.exception.mail", langName), tmActivityName, endTime, projectName);
            } else {
                msg = String.format(messageUtils.getMessageByLangName("msg.record.backlog.exception.type.and.name", langName), tmActivityName, endTime, backlogName, projectName);
                emailMsg = String.format(messageUtils.getMessageByLangName("msg.record.backlog.exception.type.and.name.mail", langName), tmActivityName, endTime, backlogName, projectName);

            }
        } else if (1 == message.getProject().getEmergency()) {
            if (tmActivityName.equals(backlogName)) {
                msg = String.format(messageUtils.getMessageByLangName("msg.record.task.emergency.msg", langName), tmActivityName, endTime, projectName);
                emailMsg = String.format(messageUtils.getMessageByLangName("msg.record.task.emergency.msg.mail", langName), tmActivityName, endTime, projectName);

            } else {
                // Here the task name comes before the end date, unlike the exception templates.
                msg = String.format(messageUtils.getMessageByLangName("msg.record.task.emergency.msg.type.and.name", langName), tmActivityName, backlogName, endTime, projectName);
                emailMsg = String.format(messageUtils.getMessageByLangName("msg.record.task.emergency.msg.type.and.name.mail", langName), tmActivityName, backlogName, endTime, projectName);

            }
        } else {
            if (tmActivityName.equals(backlogName)) {
                // New-task templates lead with the task's creation date as "MM/dd", then the
                // activity name, the task name (type-and-name only), the end date and the project
                // name.
                msg = String.format(messageUtils.getMessageByLangName("backlog.add.new.message.project.info", langName), TimeUtils.format(message.getTask().getCreateTime(), "MM/dd"), tmActivityName, endTime, projectName);
                emailMsg = String.format(messageUtils.getMessageByLangName("backlog.add.new.message.project.info.mail", langName), TimeUtils.format(message.getTask().getCreateTime(), "MM/dd"), tmActivityName, endTime, projectName);

            } else {
                msg = String.format(messageUtils.getMessageByLangName("backlog.add.new.message.project.info.type.and.name", langName), TimeUtils.format(message.getTask().getCreateTime(), "MM/dd"), tmActivityName, backlogName, endTime, projectName);
                emailMsg = String.format(messageUtils.getMessageByLangName("backlog.add.new.message.project.info.type.and.name.mail", langName), TimeUtils.format(message.getTask().getCreateTime(), "MM/dd"), tmActivityName, backlogName, endTime, projectName);

            }
        }
        content.put("msg", msg);
        content.put("emailMsg", emailMsg);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }

    /**
     * Saves the performer's message first, then checks for a proxy; performerUser is used without
     * a null check, so the query is expected to return a user.
     */
    private void recordMsgWorkitem(WorkItemMessageDTO message, WorkItemMessageDTO.WorkItem workItem, AuthoredUser authoredUser) {
        logger.info("recordMsgWorkitem message:{} workItem:{} ,authoredUser:{}", message, workItem, authoredUser.getUserId());
        //给执行者发送消息
        UserDTO performerUser = userService.query(workItem.getPerformerId(), authoredUser.getToken());
        MessageDO performerMessage = packageMessageDO(message, performerUser, authoredUser, workItem);
        logger.info("send workitem msg to performer with message:{}", performerMessage);
        String backlogId = String.valueOf(message.getBacklog() ==null ? 0 :message.getBacklog().getBacklogId());
        LogDto logDto = new LogDto("给执行者发送消息，待办Id："+backlogId, authoredUser.getTenantId()+";"+ backlogId);
        log.info(logDto.toString());
        sendMessageService.saveNewMessage(authoredUser, performerMessage);
        //不需要检查是否有代理人，直接查询代理人，如果代理人不等于执行者，则给代理人发送消息
        ProxyUserResp proxyInfo = eocService.getProxyUser(workItem.getPerformerId(), authoredUser.getToken());
        if (null != proxyInfo && null != proxyInfo.getUserId() && !proxyInfo.getUserId().equals(performerUser.getId())) {
            //发送给代理人
            UserDTO proxyUser = userService.query(proxyInfo.getUserId(), authoredUser.getToken());
            // The proxy's message is built anew, so its language and tenant come from the proxy
            // user, not reused from the performer's message.
            MessageDO proxyMessage = packageMessageDO(message, proxyUser, authoredUser, workItem);
            logger.info("send workitem msg to proxy user with message:{}", proxyMessage);
            LogDto logDtoProxy = new LogDto("给代理人发送消息，待办Id："+backlogId, authoredUser.getTenantId()+";"+ backlogId);
            log.info(logDtoProxy.toString());
            sendMessageService.saveNewMessage(authoredUser, proxyMessage);
            return;
        }
    }

    /**
     * Saves the message for userDTO, then, when performerId differs from that user's id, points
     * the same object at performerId and the caller's tenant and saves it again. The first save
     * must come before these setters, because the object is reused.
     */
    protected void sendMsgToPerformerAndAgent(AuthoredUser authoredUser, UserDTO userDTO, String performerId, MessageDO newMsg) {
        log.info("saveNewMessage1: {}", newMsg);
        sendMessageService.saveNewMessage(authoredUser, newMsg);

        if (!StringUtils.equals(performerId, userDTO.getId())) {
            log.info("saveNewMessage2: {}", newMsg);
            newMsg.setUserId(performerId);
            newMsg.setTenantId(authoredUser.getTenantId());
            sendMessageService.saveNewMessage(authoredUser, newMsg);
        }
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss"; both the start and end fields in message content use this
     * format.
     */
    private String formatDate(LocalDateTime dateTime) {
        return TimeUtils.format(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Looks the route up by task id first and falls back to the PTM project lookup with the same
     * id; returns null if neither finds a route.
     */
    private Long getRouteIdBySubTaskId(Long subTaskId) {
        Route route = routeService.getRouteByTaskId(subTaskId);
        if (route == null) {
            route = ptmTransformService.getRouteByProjectId(subTaskId);
        }
        return null != route ? route.getId() : null;
    }
}
