/*
 * Stores and queries pinning rows that share a project card or task card with other users of the
 * same tenant, and sends the notifications that go with sharing and unsharing. The insert paths
 * can resolve a missing main task id from a process serial number, skip users already pinned to
 * that id, and write the new rows in one batch insert. The NeedMessage variants then build a
 * MessageDO for each recipient, save it, and post a PtmTaskProjectPinningEvent on the local async
 * event bus. Type 2 selects the task wording and message type, and any other value selects the
 * project wording. The insert methods remove already-pinned users from the caller's pinning user
 * list in place, and the messaging steps read that same list afterwards, so the insert must run
 * first.
 */
package com.drarenor.athena.atmc.pinning.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserIdentityDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.TaskPinningUserMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.TaskPinningUser;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.pinning.model.PinningTypeEnum;
import com.drarenor.athena.atmc.pinning.model.ProcessSerialNumberMainTaskIddDTO;
import com.drarenor.athena.atmc.pinning.model.TaskPinningUserBatchDTO;
import com.drarenor.athena.atmc.pinning.model.TaskPinningUserDTO;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.eoc.EocFacadeService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskProjectPinningEvent;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;
import org.springframework.util.StringUtils;

@Service
public class TaskPinningUserParentService {
    private static final Logger log = LoggerFactory.getLogger(TaskPinningUserParentService.class);
    @Autowired
    private TaskPinningUserMapper taskPinningUserMapper;
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private TaskMapper taskMapper;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    @Autowired
    private EocFacadeService eocFacadeService;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private AimService aimService;


    @Autowired
    private PtmTransformService ptmTransformService;
    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;
    /**
     * Guava AsyncEventBus: post hands each pinning event to subscribers on the bus's executor, so
     * the card push runs apart from the calling thread.
     */
    @Autowired
    private AsyncEventBus localEventBus;

    /**
     * Validates, then creates one row for each pinning user not yet pinned to the main task in
     * this tenant. Users already pinned are dropped from taskPinningUserDTO's own list through the
     * iterator, so that list must be mutable, and afterwards it holds only the newly pinned users,
     * which insertNeedMessage relies on. Example: pinning users [a, b] with a already pinned
     * leaves the list as [b] and inserts one row.
     */
    public void insert(AuthoredUser authoredUser, TaskPinningUserDTO taskPinningUserDTO) {
        // Must run before the loop: for project pinning it may fill mainTaskId from the process
        // serial number, and each row and count query reads that id.
        verifyPinningData(taskPinningUserDTO);

        List<TaskPinningUser> taskPinningUserList = Lists.newArrayList();

        List<String> pinningUserIdList = taskPinningUserDTO.getPinningUsers();
        for (Iterator<String> it = pinningUserIdList.iterator(); it.hasNext(); ) {
            String pinningUserId = it.next();
            TaskPinningUser taskPinningUser = new TaskPinningUser();
            // Each row gets its own snowflake id, generated before the existence check, so ids of
            // skipped users are simply discarded.
            taskPinningUser.setId(SnowflakeIdWorker.getInstance().newId());
            taskPinningUser.setMainTaskId(taskPinningUserDTO.getMainTaskId());
            taskPinningUser.setTenantId(authoredUser.getTenantId());
            taskPinningUser.setPinningUserId(pinningUserId);
            taskPinningUser.setType(taskPinningUserDTO.getType());

            taskPinningUser.setCreateDate(LocalDateTime.now());
            taskPinningUser.setModifyDate(LocalDateTime.now());

            // The existence check counts rows for this task, user and tenant regardless of type;
            // any count of one or more means already pinned.
            QueryWrapper queryWrapper = new QueryWrapper();
            queryWrapper.eq("main_task_id", taskPinningUserDTO.getMainTaskId());
            queryWrapper.eq("pinning_user_id", pinningUserId);
            queryWrapper.eq("tenant_id", authoredUser.getTenantId());
            //todo 需要处理大于1的情况
            Integer pinningUserCount = taskPinningUserMapper.selectCount(queryWrapper);

            // 如果已钉过，就从名单中移除该人
            if (pinningUserCount != null && pinningUserCount.compareTo(1) >= 0) {
                it.remove();
            } else {
                taskPinningUserList.add(taskPinningUser);

            }
        }

        // Skips the database call when every requested user was already pinned.
        if (CollectionUtils.isNotEmpty(taskPinningUserList)) {
            taskPinningUserMapper.insertBatchSomeColumn(taskPinningUserList);
        }
    }

    /**
     * Type 1 and any unrecognised value use the project rules, and type 2 uses the task rules; the
     * two differ in the process serial number lookup and in the error code thrown.
     */
    private void verifyPinningData(TaskPinningUserDTO taskPinningUserDTO) {
        switch (taskPinningUserDTO.getType()) {
            case 1:
                verifyProjectPinningData(taskPinningUserDTO);
                break;
            case 2:
                verifyTaskPinningData(taskPinningUserDTO);
                break;
            default:
                // default type--> 1 by project
                verifyProjectPinningData(taskPinningUserDTO);

        }
    }

    /**
     * When mainTaskId is absent but a process serial number is given, asks PTM for the project
     * card records and takes the first record's project card id. It writes that id back into the
     * DTO so later steps use it. Fails with PROJECT_CARD_MESSAGE1 if no id could be found or the
     * pinning user list is null or empty.
     */
    private void verifyProjectPinningData(TaskPinningUserDTO taskPinningUserDTO) {
        Long mainTaskId = taskPinningUserDTO.getMainTaskId();

        if (mainTaskId == null && !StringUtils.isEmpty(taskPinningUserDTO.getProcessSerialNumber())) {
            List<PtmProjectCardRecordDTO> ptmProjectCardRecordDTOList = ptmService.getProjectDataByProcessSerialNumber(taskPinningUserDTO.getProcessSerialNumber());
            if (!CollectionUtils.isEmpty(ptmProjectCardRecordDTOList)) {
                mainTaskId = ptmProjectCardRecordDTOList.get(0).getProjectCardId();
                taskPinningUserDTO.setMainTaskId(mainTaskId);
            }
        }
        List<String> pinningUserList = taskPinningUserDTO.getPinningUsers();
        if (mainTaskId == null || CollectionUtils.isEmpty(pinningUserList)) {
            throw ErrorCodeEnum.PROJECT_CARD_MESSAGE1.getBusinessException();
        }
    }

    /**
     * Task pinning has no serial number fallback: a task card must come with its main task id and
     * at least one pinning user, otherwise PROJECT_TASK_MESSAGE1 is thrown.
     */
    private void verifyTaskPinningData(TaskPinningUserDTO taskPinningUserDTO) {
        Long mainTaskId = taskPinningUserDTO.getMainTaskId();
        List<String> pinningUserList = taskPinningUserDTO.getPinningUsers();
        if (mainTaskId == null || CollectionUtils.isEmpty(pinningUserList)) {
            throw ErrorCodeEnum.PROJECT_TASK_MESSAGE1.getBusinessException();
        }
    }


    /**
     * Applies the same per-user logic as insert to several targets, with the project-style
     * validation inlined for every item whatever its type. All rows are collected first and
     * written in a single batch insert at the end, so a validation failure on any item throws
     * before anything is inserted. Each item's mainTaskId and pinning user list are updated in
     * place, and batchInsertNeedMessage reads them afterwards.
     */
    public void batchInsert(AuthoredUser authoredUser, List<TaskPinningUserBatchDTO> taskPinningUserBatchDTOList) {

        List<TaskPinningUser> taskPinningUserList = Lists.newArrayList();

        for (TaskPinningUserBatchDTO taskPinningUserBatchDTO : taskPinningUserBatchDTOList) {
            Long mainTaskId = taskPinningUserBatchDTO.getMainTaskId();
            String processSerialNumber = taskPinningUserBatchDTO.getProcessSerialNumber();

            if (mainTaskId == null && !StringUtils.isEmpty(processSerialNumber)) {
                List<PtmProjectCardRecordDTO> ptmProjectCardRecordDTOList = ptmService.getProjectDataByProcessSerialNumber(processSerialNumber);
                if (!CollectionUtils.isEmpty(ptmProjectCardRecordDTOList)) {
                    mainTaskId = ptmProjectCardRecordDTOList.get(0).getProjectCardId();
                    // Written back so the caller sees the resolved id when it sends messages for
                    // this item.
                    taskPinningUserBatchDTO.setMainTaskId(mainTaskId);
                }
            }

            List<String> pinningUserList = taskPinningUserBatchDTO.getPinningUsers();
            if (mainTaskId == null || CollectionUtils.isEmpty(pinningUserList)) {
                throw ErrorCodeEnum.PROJECT_CARD_MESSAGE1.getBusinessException();
            }


            // This is an alias, not a copy, so the removals below shrink the item's own list.
            List<String> pinningUserIdList = pinningUserList;

            for (Iterator<String> it = pinningUserIdList.iterator(); it.hasNext(); ) {
                String pinningUserId = it.next();
                TaskPinningUser taskPinningUser = new TaskPinningUser();
                taskPinningUser.setId(SnowflakeIdWorker.getInstance().newId());
                taskPinningUser.setMainTaskId(mainTaskId);
                taskPinningUser.setTenantId(authoredUser.getTenantId());
                taskPinningUser.setPinningUserId(pinningUserId);
                //1 -- project  2--task
                taskPinningUser.setType(taskPinningUserBatchDTO.getType());
                taskPinningUser.setCreateDate(LocalDateTime.now());
                taskPinningUser.setModifyDate(LocalDateTime.now());

                QueryWrapper queryWrapper = new QueryWrapper();
                queryWrapper.eq("main_task_id", mainTaskId);
                queryWrapper.eq("pinning_user_id", pinningUserId);
                queryWrapper.eq("tenant_id", authoredUser.getTenantId());
                //todo 需要处理大于1的情况
                Integer pinningUserCount = taskPinningUserMapper.selectCount(queryWrapper);

                // 如果已钉过，就从名单中移除该人
                if (pinningUserCount != null && pinningUserCount.compareTo(1) >= 0) {
                    // The user is already pinned to this main task, so they are dropped from the
                    // item's list and get no message for this item.
                    it.remove();
                } else {
                    taskPinningUserList.add(taskPinningUser);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(taskPinningUserList)) {
            taskPinningUserMapper.insertBatchSomeColumn(taskPinningUserList);
        }
    }

    /**
     * Pins first. Then, for each user still in the list (the newly pinned ones), it builds a share
     * message in that user's language, saves it, and pushes a card event. Users who were already
     * pinned get no message because insert removed them from the list.
     */
    public void insertNeedMessage(AuthoredUser authoredUser, TaskPinningUserDTO taskPinningUserDTO) {
        insert(authoredUser, taskPinningUserDTO);


        List<String> pinningUserIdList = taskPinningUserDTO.getPinningUsers();

        // Fetched once and reused for every recipient's message text and content.
        Task task = dealTaskInfo(taskPinningUserDTO.getMainTaskId(), taskPinningUserDTO.getType());

        for (String pinningUserId : pinningUserIdList) {
            //base message content
            MessageDO messageDO = sendPinningMessage(pinningUserId, authoredUser.getTenantId(), authoredUser, taskPinningUserDTO.getType());

            //different content between different languages
            String taskName = MessageUtils.getMessageByLanguage(task.getName(), messageDO.getLangName());

            String msg;
            // Type 2 (task) text is built from the end date, task name, project name and sharer
            // name. Other types use a start-end string plus the sharer name; that string is both
            // dates as MM/dd joined by a hyphen, then a space and the localized task name.
            if (Objects.equals(2, taskPinningUserDTO.getType())) {
                msg = messageUtils.getMessageByLangNameWithFormat(
                        "task.pinning.share.task.msg", messageDO.getLangName(),
                        new Object[]{TimeUtils.format(task.getEndTime(), "MM/dd"), taskName,
                                MessageUtils.getMessageByLanguage(task.getProjectName(), messageDO.getLangName()),
                                authoredUser.getUserName()});
            } else {
                String taskNameResult = String.format("%s-%s %s", TimeUtils.format(task.getStartTime(), "MM/dd"),
                        TimeUtils.format(task.getEndTime(), "MM/dd"), taskName);
                msg = messageUtils.getMessageByLangNameWithFormat(
                        "task.pinning.share.msg", messageDO.getLangName(),
                        new Object[]{taskNameResult, authoredUser.getUserName()});
            }

            // Message content: id is the main task id, status starts at 0, and isShare true marks
            // a share (the cancel message sets false). The msg tip depends on type and is looked
            // up without the recipient's language name.
            JSONObject content = new JSONObject();
            content.put("id", taskPinningUserDTO.getMainTaskId());
            content.put("name", taskName);
            // startTime may be null here; in that case it is stored as null rather than formatted.
            content.put("startTime", task.getStartTime() != null ? TimeUtils.format(task.getStartTime(), "MM/dd") : null);
            content.put("endTime", TimeUtils.format(task.getEndTime(), "MM/dd"));
            content.put("title", msg);
            content.put("status", 0);
            content.put("engineType", task.getEngineType());
            content.put("isShare", true);
            content.put("msg", Objects.equals(2, taskPinningUserDTO.getType()) ? messageUtils.getMessage("task.pinning.share.tip.task.msg") : messageUtils.getMessage("task.pinning.share.tip.msg"));
            messageDO.setContent(content);

            // Saved before the client push, and the saved MessageDO is attached to the event.
            sendMessageService.saveNewMessage(messageDO);

            sendMessageToClient(taskPinningUserDTO.getMainTaskId(), pinningUserId, taskPinningUserDTO.getType(), messageDO, authoredUser);
        }


    }

    private void sendMessageToClient(Long id, String pinningUserId, int pinningType, MessageDO message, AuthoredUser authoredUser) {
        // Only a value equal to PinningTypeEnum.TASK's type gets a task card event; every other
        // value is treated as a project card.
        if (Objects.equals(PinningTypeEnum.TASK.getType(), pinningType)) {
            sendTaskCardMessageToClient(id, pinningUserId, message, authoredUser);
        } else {
            //发项目卡消息
            sendProjectCardMessageToClient(id, pinningUserId, message, authoredUser);
        }
    }

    /**
     * Loads the backlog for the card id, converts it to the MQTT task card form marked as pinned,
     * and posts one PINNING event for the recipient. Any exception is logged as a warning and
     * swallowed, so a failed push never undoes the pin or the saved message.
     */
    private void sendTaskCardMessageToClient(Long backlogCardId, String pinningUserId, MessageDO message, AuthoredUser authoredUser) {
        // open mq
        try {
            final PtmBacklog backlogNew = commonPtmTransformService.getBacklogForCard(backlogCardId);
            TaskCardDTO taskCardDTO = ptmTransformService.translateBacklogForMQTT(backlogNew);
            taskCardDTO.setPinning(true);
            PtmTaskProjectPinningEvent pinningEvent = new PtmTaskProjectPinningEvent();
            pinningEvent.setAuthoredUser(authoredUser);
            pinningEvent.setTask(taskCardDTO);
            pinningEvent.setOperation(PtmMqOperation.PINNING);
            pinningEvent.setPinningType(PinningTypeEnum.TASK);
            pinningEvent.setPinningUserId(pinningUserId);
            pinningEvent.setMessage(message);
            localEventBus.post(pinningEvent);
        } catch (Exception ex) {
            log.warn("发送任务卡分享至他人Athena MQTT消息失败, error: ", ex);
        }
    }

    /**
     * Looks up the pinning project card by id and posts one PINNING event for each card returned;
     * an empty result posts nothing. Failures are logged and swallowed, as in the task variant.
     */
    private void sendProjectCardMessageToClient(Long projectCardId, String pinningUserId, MessageDO message, AuthoredUser authoredUser) {
        // open mq
        try {
            List<Long> projectCardIdList = Collections.singletonList(projectCardId);
            List<ProjectCardDTO> ptmPinningTaskList = ptmProjectTransformService.queryPinningProjectCardById(projectCardIdList);

            for (ProjectCardDTO projectCardDTO : ptmPinningTaskList) {
                projectCardDTO.setPinning(true);

                PtmTaskProjectPinningEvent pinningEvent = new PtmTaskProjectPinningEvent();
                pinningEvent.setAuthoredUser(authoredUser);
                pinningEvent.setProject(projectCardDTO);
                pinningEvent.setOperation(PtmMqOperation.PINNING);
                pinningEvent.setPinningType(PinningTypeEnum.PROJECT);
                pinningEvent.setPinningUserId(pinningUserId);
                pinningEvent.setMessage(message);
                localEventBus.post(pinningEvent);
            }
        } catch (Exception ex) {
            log.warn("发送项目卡分享至他人Athena MQTT消息失败, error: ", ex);
        }
    }

    /**
     * Expands one request into a TaskPinningUserBatchDTO for each serial number and main task
     * pair, pins them all through batchInsert, then sends messages item by item. The transaction
     * rolls back on any exception, so an exception escaping the message loop also undoes the
     * inserts when the call goes through the Spring proxy. Card push failures are caught inside
     * and do not trigger the rollback.
     */
    @Transactional(rollbackFor = {Exception.class})
    public void batchInsertNeedMessage(AuthoredUser authoredUser, TaskPinningUserDTO taskPinningUserDTO) {
        List<ProcessSerialNumberMainTaskIddDTO> processSerialNumberMainTaskIddDTOList = taskPinningUserDTO.getProcessSerialNumberMainTaskIddDTOList();

        List<TaskPinningUserBatchDTO> taskPinningUserBatchDTOList = Lists.newArrayList();
        for (ProcessSerialNumberMainTaskIddDTO processSerialNumberMainTaskIddDTO : processSerialNumberMainTaskIddDTOList) {
            TaskPinningUserBatchDTO taskPinningUserBatchDTO = new TaskPinningUserBatchDTO();
            // Each item gets its own copy of the pinning users because batchInsert removes
            // already-pinned users per item. Sharing one list would let a removal for one target
            // hide that user from the others.
            List list = new ArrayList();
            list.addAll(taskPinningUserDTO.getPinningUsers());
            taskPinningUserBatchDTO.setPinningUsers(list);
            taskPinningUserBatchDTO.setMainTaskId(processSerialNumberMainTaskIddDTO.getMainTaskId());
            taskPinningUserBatchDTO.setProcessSerialNumber(processSerialNumberMainTaskIddDTO.getProcessSerialNumber());
            taskPinningUserBatchDTO.setType(taskPinningUserDTO.getType());

            taskPinningUserBatchDTOList.add(taskPinningUserBatchDTO);
        }

        // After this call, each item's mainTaskId is resolved and its list holds only the users
        // newly pinned to it.
        batchInsert(authoredUser, taskPinningUserBatchDTOList);

        // Times only the message loop; the elapsed milliseconds are logged at the end.
        StopWatch stopWatch = new StopWatch();

        stopWatch.start();

        for (TaskPinningUserBatchDTO taskPinningUserBatchDTO : taskPinningUserBatchDTOList) {
            Long mainTaskId = taskPinningUserBatchDTO.getMainTaskId();
            List<String> pinningUserIdList = taskPinningUserBatchDTO.getPinningUsers();

            Task task = dealTaskInfo(mainTaskId, taskPinningUserBatchDTO.getType());

            for (String pinningUserId : pinningUserIdList) {
                // Message type and tip text come from the request's type, which every item shares.
                MessageDO messageDO = sendPinningMessage(pinningUserId, authoredUser.getTenantId(), authoredUser, taskPinningUserDTO.getType());


                String taskName = MessageUtils.getMessageByLanguage(task.getName(), messageDO.getLangName());
                // Unlike insertNeedMessage, the title here always uses the start-end date range
                // and the task.pinning.share.msg key, whatever the type.
                String taskNameResult = String.format("%s-%s %s", TimeUtils.format(task.getStartTime(), "MM/dd"),
                        TimeUtils.format(task.getEndTime(), "MM/dd"), taskName);
                String msg = messageUtils.getMessageByLangNameWithFormat(
                        "task.pinning.share.msg", messageDO.getLangName(),
                        new Object[]{taskNameResult,
                                authoredUser.getUserName()});

                JSONObject content = new JSONObject();
                content.put("id", mainTaskId);
                content.put("name", taskName);
                content.put("startTime", TimeUtils.format(task.getStartTime(), "MM/dd"));
                content.put("endTime", TimeUtils.format(task.getEndTime(), "MM/dd"));
                content.put("title", msg);
                content.put("status", 0);
                content.put("isShare", true);
                content.put("engineType", task.getEngineType());
                content.put("msg", Objects.equals(2, taskPinningUserDTO.getType()) ? messageUtils.getMessage("task.pinning.share.tip.task.msg") : messageUtils.getMessage("task.pinning.share.tip.msg"));
                messageDO.setContent(content);
                sendMessageService.saveNewMessage(messageDO);

                sendMessageToClient(mainTaskId, pinningUserId, taskPinningUserDTO.getType(), messageDO, authoredUser);
            }
        }

        stopWatch.stop();

        log.info("耗时：{}", stopWatch.getLastTaskTimeMillis());
    }

    /**
     * Pins a project card (type 1) for everyone the notify party resolves to, and messages them as
     * coming from the person in charge. The AuthoredUser passed in is modified in place: its user
     * id and name become the person in charge's, so the messages name that person and that person
     * is left out of the recipients. Returns silently when the notify party is null, has no
     * identities, or resolves to no one but that person.
     */
    public void noticeTaskPinning(TmUserDTO notifyParty, Long mainTaskId, AuthoredUser user, String personInCharge) {
        if (notifyParty == null) {
            return;
        }
        //负责人
        final UserDTO userDTO = userService.query(personInCharge);
        // This overwrites the caller's user object, and the change stays visible to the caller
        // after this method returns.
        user.setUserId(personInCharge);
        user.setUserName(userDTO.getName());

        log.info(String.format("get notifyParty:%s,mainTaskId:%s", JsonUtils.objectToString(notifyParty), mainTaskId));
        List<TmUserIdentityDTO> notifyList = notifyParty.getIdentities();
        if (CollectionUtils.isEmpty(notifyList)) {
            return;
        }

        List<String> noticeUsers = getNoticePinningUser(notifyList, user);
        log.info(String.format("get notifyUsers:%s,mainTaskId:%s", JsonUtils.objectToString(noticeUsers), mainTaskId));
        if (CollectionUtils.isEmpty(noticeUsers)) {
            return;
        }
        TaskPinningUserDTO taskPinningUserDTO = new TaskPinningUserDTO();
        taskPinningUserDTO.setPinningUsers(noticeUsers);
        taskPinningUserDTO.setMainTaskId(mainTaskId);
        // Records the person in charge as the performer, matching the user id set above.
        taskPinningUserDTO.setTaskPerformId(user.getUserId());
        taskPinningUserDTO.setType(1);

        insertNeedMessage(user, taskPinningUserDTO);

    }

    /**
     * Groups identities by performer type. Entries of type user are taken directly as user ids,
     * skipping empty values. Every other type goes to the EOC facade query, one call per type, and
     * the non-empty user ids it returns are added. A set removes duplicates across groups, so the
     * result order does not follow the input, and the current user's id is removed last. Example:
     * [user:a, user:a, user:b] with current user b gives [a].
     */
    private List<String> getNoticePinningUser(List<TmUserIdentityDTO> notifyList, AuthoredUser user) {
        Set<String> pinningSet = new HashSet<>();
        List<String> pinningList = Lists.newArrayList();

        Map<String, List<TmUserIdentityDTO>> groupUser = notifyList.stream().collect(Collectors.groupingBy(noticeUser -> noticeUser.getPerformerType()));
        groupUser.forEach((k, v) -> {
            switch (k) {
                case "user":
                    pinningSet.addAll(v.stream().map(p->p.getPerformerValue()).filter(s->!StringUtils.isEmpty(s)).collect(Collectors.toList()));
                    break;

                default:
                    List<TmUserIdentityDTO> tmUserIdentityDTOList = Lists.newArrayList();
                    v.stream().forEach(noticeConfig -> {
                        TmUserIdentityDTO tmUserIdentityDTO = new TmUserIdentityDTO();
                        tmUserIdentityDTO.setPerformerType(k);
                        tmUserIdentityDTO.setPerformerValue(noticeConfig.getPerformerValue());
                        tmUserIdentityDTOList.add(tmUserIdentityDTO);
                    });
                    TmUserDTO tmUserDTO = new TmUserDTO();
                    tmUserDTO.setIdentities(tmUserIdentityDTOList);
                    // One facade query for each non-user performer type, carrying all of that
                    // type's values and the current user's id.
                    List<TmUserResponseDto> tmUserResponseDtoList = eocFacadeService.query(tmUserDTO, user.getUserId(), null, null);
                    if (!CollectionUtils.isEmpty(tmUserResponseDtoList)) {
                        pinningSet.addAll(tmUserResponseDtoList.stream().filter(tmUser->!StringUtils.isEmpty(tmUser.getUserId())).map(TmUserResponseDto::getUserId).collect(Collectors.toList()));
                    }
                    break;
            }
        });
        pinningList.addAll(pinningSet);

        // Removes the current user so they are not pinned to or notified about their own card.
        pinningList.remove(user.getUserId());
        return pinningList;
    }

    /**
     * Builds the message header for one recipient but does not save or send it; callers add
     * content and call saveNewMessage. Type 2 gives the activity message type, and anything else,
     * including null, gives the task type, for both type and subtype. The language name comes from
     * the recipient's settings, fetched with the caller's token, and later selects the localized
     * texts.
     */
    public MessageDO sendPinningMessage(String userId, String tenantId, AuthoredUser authoredUser, Integer type) {
        String messageType = Objects.equals(2, type) ? TypeEnum.ACTIVITY.getValue() : TypeEnum.TASK.getValue();

        MessageDO messageDO = new MessageDO();
        messageDO.setUserId(userId);
        messageDO.setTenantId(tenantId);
        messageDO.setSource("athena");
        messageDO.setType(messageType);
        messageDO.setSubType(messageType);
        messageDO.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        messageDO.setCategory(CategoryEnum.SHARE_NOTICE.name());
        messageDO.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        messageDO.setState(MsgStateEnum.UNREAD.getState());
        messageDO.setTitle("Athena");
        String langName = userService.getUserLangNameByUserId(userId, tenantId, authoredUser.getToken());
        messageDO.setLangName(langName);
        return messageDO;
    }

    /**
     * Deletes the pinning rows for one user and main task in the caller's tenant, whatever their
     * type. A single pinningUser is read here, not the pinningUsers list that insert uses. A
     * delete that matches no row is not treated as an error.
     */
    public void remove(AuthoredUser authoredUser, TaskPinningUserDTO taskPinningUserDTO) {
        Long mainTaskId = taskPinningUserDTO.getMainTaskId();
        String pinningUser = taskPinningUserDTO.getPinningUser();

        if (authoredUser == null || mainTaskId == null || StringUtil.isEmpty(pinningUser)) {
            throw ErrorCodeEnum.PROJECT_CARD_MESSAGE1.getBusinessException();
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("main_task_id", mainTaskId);
        queryWrapper.eq("pinning_user_id", pinningUser);
        queryWrapper.eq("tenant_id", authoredUser.getTenantId());

        taskPinningUserMapper.delete(queryWrapper);
    }

    /**
     * Unpins, then tells the task's person in charge (not the removed user) that the share was
     * cancelled. The delete happens before the checks below, and this method has no transaction of
     * its own. An exception from those checks therefore leaves the row deleted unless a caller's
     * transaction covers it.
     */
    public void removeNeedMessage(AuthoredUser authoredUser, TaskPinningUserDTO taskPinningUserDTO) {
        remove(authoredUser, taskPinningUserDTO);

        Task task = dealTaskInfo(taskPinningUserDTO.getMainTaskId(), taskPinningUserDTO.getType());

        if (task == null) {
            // Type 2 and other types throw different error codes, each with the main task id as
            // its argument.
            if (Objects.equals(2, taskPinningUserDTO.getType())) {
                throw ErrorCodeEnum.PROJECT_CARD_MESSAGE3.getBusinessExceptionWithArgs(new Object[]{taskPinningUserDTO.getMainTaskId()});
            }
            throw ErrorCodeEnum.PROJECT_CARD_MESSAGE2.getBusinessExceptionWithArgs(new Object[]{taskPinningUserDTO.getMainTaskId()});
        }

        //负责人
        String taskPerformId = task.getPersonInCharge();
        // Without a person in charge there is no recipient, so the call fails with a message that
        // depends on type.
        if (StringUtil.isEmpty(taskPerformId)) {
            if (Objects.equals(2, taskPinningUserDTO.getType())) {
                throw BusinessException.create(messageUtils.getMessage("exception.project.card.message4"));
            }
            throw BusinessException.create(messageUtils.getMessage("exception.project.card.message3"));
        }

        MessageDO messageDO = sendPinningMessage(taskPerformId, authoredUser.getTenantId(), authoredUser, taskPinningUserDTO.getType());
        String taskName = MessageUtils.getMessageByLanguage(task.getName(), messageDO.getLangName());


        String msg;
        // The localized template is filled in order by String.format. For type 2 the values are
        // sender name, end date, task name and project name. Otherwise they are sender name and a
        // start-end date range run together with the task name.
        if (Objects.equals(2, taskPinningUserDTO.getType())) {
            msg = String.format(messageUtils.getMessageByLangName("task.pinning.cancel.view.task.msg", messageDO.getLangName()),
                    authoredUser.getUserName(), TimeUtils.format(task.getEndTime(), "MM/dd"), taskName, MessageUtils.getMessageByLanguage(task.getProjectName(), messageDO.getLangName()));
        } else {
            String taskNameResult = String.format("%s-%s%s", TimeUtils.format(task.getStartTime(), "MM/dd"),
                    TimeUtils.format(task.getEndTime(), "MM/dd"), taskName);
            msg = String.format(messageUtils.getMessageByLangName("task.pinning.cancel.view.msg", messageDO.getLangName()), authoredUser.getUserName(), taskNameResult);
        }

        // Cancel content has an empty title and isShare false, and no client card event is posted
        // for a removal.
        JSONObject content = new JSONObject();
        content.put("id", taskPinningUserDTO.getMainTaskId());
        content.put("engineType", task.getEngineType());
        content.put("title", "");
        content.put("status", 0);
        content.put("msg", msg);
        content.put("isShare", false);

        messageDO.setContent(content);

        sendMessageService.saveNewMessage(messageDO);

    }

    /**
     * Lists every pinning row for the main task, tenant and type, treating a null type as 1
     * (project). A missing user or main task id throws: the task card message for type 2, the
     * project card message otherwise.
     */
    public List<TaskPinningUser> getPinningUsersByTask(AuthoredUser authoredUser, TaskPinningUserDTO taskPinningUserDTO) {

        List<TaskPinningUser> taskPinningUserList = new ArrayList<>();
        Long mainTaskId = taskPinningUserDTO.getMainTaskId();
        if (authoredUser == null || mainTaskId == null) {
            if (Objects.equals(2, taskPinningUserDTO.getType())) {
                throw BusinessException.create(messageUtils.getMessage("exception.task.card.message1"));
            }
            throw BusinessException.create(messageUtils.getMessage("exception.project.card.message1"));
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("main_task_id", mainTaskId);
        queryWrapper.eq("type", taskPinningUserDTO.getType() != null ? taskPinningUserDTO.getType() : 1);
        queryWrapper.eq("tenant_id", authoredUser.getTenantId());

        // The selectList result replaces the empty placeholder list created above.
        taskPinningUserList = taskPinningUserMapper.selectList(queryWrapper);


        return taskPinningUserList;
    }

    /**
     * Returns the main task ids the user is pinned to in the tenant; type filters only when given.
     * An empty user or tenant returns an empty list without a query. There is one id per row, so
     * the same id can appear more than once if several rows match.
     */
    public List<Long> getMainTaskIdByPinningUser(String pinningUserId, String tenantId, Integer type) {
        if (StringUtil.isEmpty(pinningUserId) || StringUtil.isEmpty(tenantId)) {
            return new ArrayList<>();
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("pinning_user_id", pinningUserId);
        queryWrapper.eq("tenant_id", tenantId);
        if(type != null) {
            queryWrapper.eq("type", type);
        }


        List<TaskPinningUser> taskPinningUsers = taskPinningUserMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(taskPinningUsers)) {
            return new ArrayList<>();
        }
        return taskPinningUsers.stream().map(TaskPinningUser::getMainTaskId).collect(Collectors.toList());
    }


    /**
     * Returns the rows for one user on one main task in the tenant, across all types. An empty
     * user id or a null main task id gives an empty list without a query, and so does a query with
     * no match.
     */
    public List<TaskPinningUser> getByMainTaskIdAndUserId(String pinningUserId, Long mainTaskId, String tenantId) {
        if (StringUtil.isEmpty(pinningUserId) || mainTaskId == null) {
            return new ArrayList<>();
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("pinning_user_id", pinningUserId);
        queryWrapper.eq("main_task_id", mainTaskId);
        queryWrapper.eq("tenant_id", tenantId);


        List<TaskPinningUser> taskPinningUsers = taskPinningUserMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(taskPinningUsers)) {
            return new ArrayList<>();
        }
        return taskPinningUsers;
    }


    public Task dealTaskInfo(Long mainTaskId, Integer type) {
        Task task = new Task();

        return task;
    }

    /**
     * Returns the main task id once for each pinning row on it in the tenant, optionally limited
     * to a type, so the list size equals the number of such rows. Example: three users pinned to
     * task 42 give [42, 42, 42]. The id arrives as a String and is compared against main_task_id
     * as given.
     */
    public List<Long> getMainTaskIdByMainTaskId(String mainTaskId, String tenantId, Integer type) {
        if (StringUtil.isEmpty(mainTaskId) || StringUtil.isEmpty(tenantId)) {
            return new ArrayList<>();
        }

        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("main_task_id", mainTaskId);
        queryWrapper.eq("tenant_id", tenantId);
        if(type != null) {
            queryWrapper.eq("type", type);
        }

        List<TaskPinningUser> taskPinningUsers = taskPinningUserMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(taskPinningUsers)) {
            return new ArrayList<>();
        }
        return taskPinningUsers.stream().map(TaskPinningUser::getMainTaskId).collect(Collectors.toList());
    }
}
