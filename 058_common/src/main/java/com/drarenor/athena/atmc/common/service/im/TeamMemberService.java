/*
 * Creates and extends IM work groups for main tasks, BPM activities and backlog items by calling
 * ImService. UserService and EocService resolve user ids into the owner and member ids it needs.
 * Every public entry point returns early when the IM URI is blank; the single-id
 * addBpmActivityTeamMember reaches that check through the list overload. The proxy users found by
 * getPorxyUser are added next to performers and persons in charge. BPM activity team creation
 * first appends the activity to an existing team found by business key. Only otherwise does it
 * build a new team, linked to the main task's team through pId.
 */
package com.drarenor.athena.atmc.common.service.im;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.common.domain.im.ImBpmActivityTeamDTO;
import com.drarenor.athena.atmc.common.domain.im.ImTeamDTO;
import com.drarenor.athena.atmc.common.enums.ImTeamType;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.im.ImService;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class TeamMemberService {

    @Autowired
    EnvProperties envProperties;

    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private BacklogMapper backlogMapper;
    /**
     * 获取多语言消息
     */
    @Autowired
    private MessageUtils messageUtils;
    /**
     * 获取用户相关信息
     */
    @Autowired
    private UserService userService;
    /**
     * 获取人员eoc信息
     */
    @Autowired
    private EocService eocService;
    /**
     * 调用im相关服务
     */
    @Autowired
    private ImService imService;
    private static final Logger logger = LoggerFactory.getLogger(TeamMemberService.class);

    /**
     * IM integration is treated as off when the configured IM URI is null, empty or whitespace, so
     * no remote call is made.
     */
    private boolean disableIM() {
        return StringUtils.isBlank(envProperties.getImUri());
    }

    /**
     * 新建任务工作组
     *
     * @param task
     * @param user
     */
    public void createTaskTeam(Task task, AuthoredUser user, List<String> relatedUserList, String businessKey) {

        if (disableIM()) {
            return;
        }

        if (task == null) {
            return;
        }

        // The owner passed to IM is the person in charge resolved through EOC. The person in
        // charge is not put in the member list.
        String owner = eocService.getEocEmpInfo(task.getPersonInCharge(), user);
        // 截取任务开始与计划完成时间
        String taskName = MessageUtils.getMessageByCurrentLanguage(task.getName());
        DateTimeFormatter df = DateTimeFormatter.ofPattern("MM/dd");
        String startTime = df.format(task.getStartTime());
        String endTime = df.format(task.getEndTime());
        // The name is the start and end dates as MM/dd followed by the localized task name. For
        // example, start 3 May, end 10 May and name Audit give "05/03-05/10Audit".
        // DateTimeFormatter.format rejects a null time, so both times must be set.
        String teamName = startTime + "-" + endTime + taskName;
        // The team is keyed by the main task id rather than the task id, so getMainTaskId must be
        // non-null.
        String bizId = task.getMainTaskId().toString();
        // Type 1 is the same literal that updateTeamMemberByFlow and transferTaskMemeber use for
        // this team. ifMaster 1 and visiable 0 match what the DTO overload of
        // createBpmActivityTeam sets.
        int type = 1;
        int ifMaster = 1;
        int visiable = 0;
        List<String> userList = new ArrayList<>();
        if (relatedUserList != null && relatedUserList.size() > 0) {
            userList.addAll(relatedUserList);
        }
        // An empty string means there is no separate proxy, so it is skipped.
        String proxyUser = getPorxyUser(user, task.getPersonInCharge());
        if (StringUtils.isNotEmpty(proxyUser)) {
            userList.add(proxyUser);
        }
        List<String> memberList = userService.getEmployee(userList, user);
        // Passes an empty pId and null external lists, unlike the BPM activity team, which links
        // to its main task's team.
        imService.createTeam(user, owner, teamName, bizId, type, ifMaster, visiable, memberList, "", null, null, businessKey);
    }

    /**
     * 任务跟随流转更改负责人
     *
     * @param task
     * @param user
     */
    public void updateTeamMemberByFlow(Task task, AuthoredUser user, List<String> relatedUserList) {

        if (disableIM()) {
            return;
        }

        // Adds members to the team keyed by main task id with type 1, the key createTaskTeam used.
        // No team is created here, and task is not null-checked.
        String bizId = task.getMainTaskId().toString();
        int type = 1;
        List<String> userList = new ArrayList<>();
        String proxyUser = getPorxyUser(user, task.getPersonInCharge());
        if (StringUtils.isNotEmpty(proxyUser)) {
            userList.add(proxyUser);
        }
        if (relatedUserList != null && relatedUserList.size() > 0) {
            userList.addAll(relatedUserList);
        }
        List<String> memberList = userService.getEmployee(userList, user);
        imService.addTeamMembers(user, bizId, type, memberList);
    }

    /**
     * 创建bpm活动工作组
     *
     * @param bpmActivity
     * @param bpmActivityStep
     * @param workitemList
     * @param user
     * @param relatedUserList
     */
    public void createBpmActivityTeam(BpmActivity bpmActivity, BpmActivityStep bpmActivityStep,
                                      List<BpmActivityWorkitem> workitemList,
                                      AuthoredUser user, List<String> relatedUserList, int isExternal, String plan,
                                      String tenantSid, String tenantName, String businessKey) {

        if (disableIM()) {
            return;
        }

        // An empty work item list means there are no performers to seed or own the team.
        if (bpmActivity == null || bpmActivityStep == null || CollectionUtils.isEmpty(workitemList)) {
            return;
        }
        // 如果已有工作组，向工作组增加本活动的卡片
        if (StringUtils.isNotEmpty(businessKey)) {
            // When a team already exists for the business key, this activity's id is prepended to
            // its comma-separated card ids and nothing new is created. For example, activity 42
            // with existing "7,9" gives "42,7,9".
            Map teamMap = imService.getTeamInfo(user, businessKey, ImTeamType.TaskTeam.getValue(), "pcc");
            if (teamMap != null) {
                String cardIds = "";
                if (teamMap.get("cardIds") != null) {
                    cardIds = bpmActivity.getId().toString() + "," + teamMap.get("cardIds");
                } else {
                    cardIds = bpmActivity.getId().toString();
                }
                imService.updateTeamInfo(user, teamMap.get("tId").toString(), cardIds);
                return;
            }
        }
        // 通过bpmActivity主键查询所属主任务
        Task mainTask = taskMapper.getPartialMainProjectByBpmActivitySqlId(bpmActivity.getId());
        if (mainTask == null) {
            return;
        }
        List<ImBpmActivityTeamDTO.Performer> performerList = new ArrayList<>();
        // Work item order is kept because the DTO overload treats the first performer as owner or
        // external invitee.
        workitemList.forEach(wi -> {
            ImBpmActivityTeamDTO.Performer performer = ImBpmActivityTeamDTO.Performer.builder()
                    .performerId(wi.getPerformerId())
                    .performerName(wi.getPerformerName()).build();
            performerList.add(performer);
        });
        ImBpmActivityTeamDTO bpmActivityTeamDTO = ImBpmActivityTeamDTO.builder()
                .bpmActivityId(bpmActivity.getId())
                .tmActivityName(bpmActivity.getTmActivityName())
                .bpmActivityPlanEndTime(bpmActivity.getPlanEndTime())
                .performerList(performerList)
                .relatedUserList(relatedUserList)
                .isExternal(isExternal)
                .plan(plan)
                .tenantSid(tenantSid)
                .tenantName(tenantName)
                .imBusinessKey(businessKey)
                .mainTaskId(mainTask.getId())
                .mainTaskPersonInCharge(mainTask.getPersonInCharge())
                .mainTaskPersonInChargeName(mainTask.getPersonInChargeName())
                .build();
        // Delegates to the DTO overload, which repeats the IM-disabled and existing-team checks
        // before building the team.
        createBpmActivityTeam(bpmActivityTeamDTO, user);
    }

    /**
     * 实际创建bpm工作组逻辑
     *
     * @param bpmActivityTeamDTO
     * @param user
     */
    public void createBpmActivityTeam(ImBpmActivityTeamDTO bpmActivityTeamDTO, AuthoredUser user) {

        if (disableIM()) {
            return;
        }

        if (bpmActivityTeamDTO == null || CollectionUtils.isEmpty(bpmActivityTeamDTO.getPerformerList())) {
            return;
        }
        // 如果已有工作组，向工作组增加本活动的卡片
        if (StringUtils.isNotEmpty(bpmActivityTeamDTO.getImBusinessKey())) {
            // The same existing-team shortcut as the entity overload. It is repeated because this
            // overload can also be called directly with a DTO.
            Map teamMap = imService.getTeamInfo(user, bpmActivityTeamDTO.getImBusinessKey(), ImTeamType.TaskTeam.getValue(), "pcc");
            if (teamMap != null) {
                String cardIds = "";
                if (teamMap.get("cardIds") != null) {
                    cardIds = bpmActivityTeamDTO.getBpmActivityId().toString() + "," + teamMap.get("cardIds");
                } else {
                    cardIds = bpmActivityTeamDTO.getBpmActivityId().toString();
                }
                imService.updateTeamInfo(user, teamMap.get("tId").toString(), cardIds);
                return;
            }
        }

        ImTeamDTO teamDTO = new ImTeamDTO();

        //创建工作组groupName根据人的语言style，获取对应的messageSource
        String langName = LocaleContextHolder.getLocale().toLanguageTag();
        String activityName = MessageUtils.getMessageByCurrentLanguage(bpmActivityTeamDTO.getTmActivityName());
        // The name fills a localized message template, chosen by the current request locale, with
        // the plan end date as MM/dd and the localized activity name.
        teamDTO.setTeamName(String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.msg", langName), TimeUtils.format(bpmActivityTeamDTO.getBpmActivityPlanEndTime(), "MM/dd"), activityName));
        teamDTO.setBizId(bpmActivityTeamDTO.getBpmActivityId().toString());
        teamDTO.setTeamType(ImTeamType.TaskTeam);
        teamDTO.setIfMaster(1);//只允许工作组创建者增删成员
        teamDTO.setVisiable(0);
        // pId points the new team at the main task's team, so the DTO must carry a main task id.
        teamDTO.setPId(bpmActivityTeamDTO.getMainTaskId().toString());
        //人员uniqueId集合
        List<String> userList = new ArrayList<>();
        List<String> proxyUserList = new ArrayList<>();
        // Only performers' proxies go into userList here. Performers themselves never enter it:
        // for internal activities the first becomes owner, and all of them go to the main task
        // team.
        for (ImBpmActivityTeamDTO.Performer workitem : bpmActivityTeamDTO.getPerformerList()) {
            String proxyUser = getPorxyUser(user, workitem.getPerformerId());
            if (StringUtils.isNotEmpty(proxyUser)) {
                proxyUserList.add(proxyUser);
            }
        }
        userList.addAll(proxyUserList);
        if (bpmActivityTeamDTO.getRelatedUserList() != null && bpmActivityTeamDTO.getRelatedUserList().size() > 0) {
            userList.addAll(bpmActivityTeamDTO.getRelatedUserList());
        }
        // im创建时必须指定团队负责人
        teamDTO.setExternalEocMembers(new ArrayList<>());
        teamDTO.setExternalAccounts(new ArrayList<>());
        // Any value other than 1 takes the internal branch.
        if (bpmActivityTeamDTO.getIsExternal() == 1) {
            //外部活动以主任务负责人为工作组负责人
            teamDTO.setOwner(eocService.getEocEmpInfo(bpmActivityTeamDTO.getMainTaskPersonInCharge(), user));
            // For external activities only the first performer is invited. Plan "email" adds them
            // as an external account, and a plan that is neither email nor card adds no outside
            // member.
            if ("email".equals(bpmActivityTeamDTO.getPlan())) {
                Map<String, String> map = new HashMap<>();
                map.put("uniqueId", bpmActivityTeamDTO.getPerformerList().get(0).getPerformerId());
                map.put("userName", bpmActivityTeamDTO.getPerformerList().get(0).getPerformerName());
                map.put("tenantName", "企业用户");
                teamDTO.getExternalAccounts().add(map);
            } else if ("card".equals(bpmActivityTeamDTO.getPlan())) {
                // 有eoc账号则以eoc成员加入，否则同邮件方式以账号邀请
                String eocUserId = eocService.getEocByTenantAndUser(user, bpmActivityTeamDTO.getTenantSid(),
                        bpmActivityTeamDTO.getPerformerList().get(0).getPerformerId());
                // For "card", a non-empty EOC id found in the given tenant adds the performer as
                // an EOC member. Long.valueOf throws NumberFormatException if tenantSid is not
                // numeric.
                if (StringUtils.isNotEmpty(eocUserId)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tenantId", Long.valueOf(bpmActivityTeamDTO.getTenantSid()));
                    map.put("eocId", eocUserId);
                    map.put("tenantName", bpmActivityTeamDTO.getTenantName());
                    teamDTO.getExternalEocMembers().add(map);
                } else {
                    //没有eoc账号的以邮箱方式邀请（uniqueID：邮箱，tenantName：企业用户）
                    Map<String, String> map = new HashMap<>();
                    map.put("uniqueId", bpmActivityTeamDTO.getPerformerList().get(0).getPerformerId());
                    map.put("userName", bpmActivityTeamDTO.getPerformerList().get(0).getPerformerName());
                    map.put("tenantName", "企业用户");
                    teamDTO.getExternalAccounts().add(map);
                }
            }
        } else {
            //若内部活动，第一个执行人为负责人，且所有执行人加入主任务工作组
            teamDTO.setOwner(eocService.getEocEmpInfo(bpmActivityTeamDTO.getPerformerList().get(0).getPerformerId(), user));
            // The main task's person in charge joins the activity team. All performers plus their
            // proxies are added to the main task's project team before the activity team is
            // created.
            userList.add(bpmActivityTeamDTO.getMainTaskPersonInCharge());
            List<String> taskUserList = new ArrayList<>();
            for (ImBpmActivityTeamDTO.Performer workitem : bpmActivityTeamDTO.getPerformerList()) {
                taskUserList.add(workitem.getPerformerId());
            }
            if (!CollectionUtils.isEmpty(proxyUserList)) {
                taskUserList.addAll(proxyUserList);
            }
            List<String> taskMemberList = userService.getEmployee(taskUserList, user);
            imService.addTeamMembers(user, teamDTO.getPId(), ImTeamType.ProjectTeam.getValue(), taskMemberList);
        }
        //转换为eocId的集合
        teamDTO.setMemberList(userService.getEmployee(userList, user));
        imService.createTeam(user, teamDTO.getOwner(), teamDTO.getTeamName(), teamDTO.getBizId(), teamDTO.getTeamType().getValue(), teamDTO.getIfMaster(), teamDTO.getVisiable(), teamDTO.getMemberList(), teamDTO.getPId(), teamDTO.getExternalAccounts(), teamDTO.getExternalEocMembers(), "");
        //为没有eoc账号的关联人员以账号创建工作组
        createTeamByAccount(user, bpmActivityTeamDTO.getRelatedUserList(), teamDTO.getOwner(), teamDTO.getBizId(), teamDTO.getPId(), teamDTO.getTeamType().getValue(), teamDTO.getTeamName());
    }

    /**
     * 任务转移时转移im
     *
     * @param user
     * @param task
     * @param transferUser 转移后负责人
     */
    public void transferTaskMemeber(AuthoredUser user, Task task, String transferUser) {

        if (disableIM()) {
            return;
        }

        // Nothing happens without a task or a target user.
        if (task == null || StringUtils.isEmpty(transferUser)) {
            return;
        }

        //更新任务工作组成员
        List<String> userList = new ArrayList<>();
        userList.add(transferUser);
        List<String> memberList = userService.getEmployee(userList, user);
        // The new owner is added to the task team keyed by task id with type 1, then to the team
        // of each backlog row linked by task_id with type 2. With no backlog rows, only this first
        // call is made.
        imService.addTeamMembers(user, task.getId().toString(), 1, memberList);

        //更新关联任务/代办所有卡片成员
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("task_id", task.getId());
        List<Backlog> backlogList = backlogMapper.selectByMap(paramMap);
        if (backlogList == null || backlogList.isEmpty()) {
            return;
        }
        for (Backlog backlog : backlogList) {
            //更新待办工作组成员
            imService.addTeamMembers(user, backlog.getId().toString(), 2, memberList);
        }
    }

    /**
     * 添加bpm活动执行人
     *
     * @param user
     * @param bpmActivitySqlId
     * @param userId
     */
    public void addBpmActivityTeamMember(AuthoredUser user, Long bpmActivitySqlId, String userId) {
        List<String> userIdList = new ArrayList<>();
        userIdList.add(userId);
        // Wraps the single id in a list so the IM-disabled and input checks of the list overload
        // apply.
        addBpmActivityTeamMember(user, bpmActivitySqlId, userIdList);
    }

    /**
     * bpm活动新增执行人
     *
     * @param user
     * @param bpmActivitySqlId 必须bpm_sql_id
     * @param userIdList
     */
    public void addBpmActivityTeamMember(AuthoredUser user, Long bpmActivitySqlId, List<String> userIdList) {

        if (disableIM()) {
            return;
        }

        // A null or zero activity id, or no users, makes this a no-op.
        if (null == bpmActivitySqlId || Objects.equals(bpmActivitySqlId, 0L) || CollectionUtils.isEmpty(userIdList)) {
            return;
        }
        List<String> memberList = userService.getEmployee(userIdList, user);
        // Users go first into the activity's task team and then, if the activity belongs to a main
        // task, into that task's project team.
        imService.addTeamMembers(user, bpmActivitySqlId.toString(), ImTeamType.TaskTeam.getValue(), memberList);
        // 向任务团队增加人员
        Task mainTask = taskMapper.getPartialMainProjectByBpmActivitySqlId(bpmActivitySqlId);
        if (mainTask != null) {
            imService.addTeamMembers(user, mainTask.getId().toString(), ImTeamType.ProjectTeam.getValue(), memberList);
        }
    }

    /**
     * 获取代理人
     *
     * @param user
     * @param userId
     * @return
     */
    private String getPorxyUser(AuthoredUser user, String userId) {
        // Returns the target user's id only when it is non-empty and differs from userId.
        // Otherwise it returns an empty string, which callers skip. user must be non-null because
        // its token is read.
        String proxyUser = "";
        UserDTO userDTO = userService.getTargetUser(userId, user.getToken());
        if (userDTO != null && StringUtils.isNotEmpty(userDTO.getId()) && !userId.equals(userDTO.getId())) {
            proxyUser = userDTO.getId();
        }
        return proxyUser;
    }

    /**
     * 创建涉及外部人员im工作组
     *
     * @param user
     * @param relatedUserList
     * @param owner
     * @param bizId
     * @param pId
     * @param type
     * @param teamName
     */
    private void createTeamByAccount(AuthoredUser user, List<String> relatedUserList, String owner, String bizId, String pId, int type, String teamName) {
        // Null or empty lists make this a no-op.
        if (relatedUserList == null || relatedUserList.size() == 0) {
            return;
        }
        for (String userId : relatedUserList) {
            String eocId = eocService.getEocEmpInfo(userId, user);
            // Users with an EOC id are skipped. Each remaining user gets a separate createTeam
            // call with a single external account and no member list.
            if (StringUtils.isNotEmpty(eocId)) {
                continue;
            }
            //以账号创建
            UserDTO userDTO = userService.query(userId);
            if (userDTO == null) {
                // A user the lookup cannot find ends the whole loop, so later related users are
                // not processed.
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("uniqueId", userId);
            map.put("userName", userDTO.getName());
            map.put("tenantName", "企业用户");
            List<Map> externalAccounts = new ArrayList<>();
            externalAccounts.add(map);
            // ifMaster is 0 here, whereas the main creation passes 1, and businessKey is empty as
            // in the DTO overload's call.
            imService.createTeam(user, owner, teamName, bizId, type, 0, 0, null, pId, externalAccounts, null, "");
        }
    }
}
