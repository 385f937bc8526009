/*
 * Manages calendar teams for a tenant: creating, renaming, transferring, quitting and disbanding
 * teams, editing their membership, choosing a user's default team, assigning work items to
 * members, and gathering members' work items as task cards. Writes go through mapper calls wrapped
 * in small transactional methods, which are always invoked via the injected self reference so
 * their transaction settings take effect; the MANDATORY ones must run inside a transaction that an
 * outer method has already opened. Each user's private team (type 0) is created lazily by
 * createUserPrivateTeamIfNecessary before team lists are read or team-less work items are filed.
 * Read paths load team rows with their members, optionally enrich members with employee data from
 * the EOC service, then sort private teams first.
 */
package com.drarenor.athena.atmc.calendar.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.calendar.model.AdminSuccessorDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarPersonalTeamWorkitemReqDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarUtil;
import com.drarenor.athena.atmc.calendar.model.CheckRepeatTaskDTO;
import com.drarenor.athena.atmc.calendar.model.PageBaseResult;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemInTimeRangeDO;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMapper;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberMapper;
import com.drarenor.athena.atmc.dao.calendar.mapper.CalendarTeamMemberWorkItemMapper;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocTenantAllUserDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.util.PinYinUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CalendarTeamServiceImpl implements CalendarTeamService {
    private static final Logger log = LoggerFactory.getLogger(CalendarTeamServiceImpl.class);

    /**
     * Column name used by the string-keyed query wrappers to limit rows to one tenant.
     */
    public static final String TENANT_ID = "tenant_id";

    @Autowired
    private CalendarTeamMapper teamMapper;

    @Autowired
    private CalendarTeamMemberMapper teamMemberMapper;

    @Autowired
    private CalendarTeamMemberWorkItemMapper teamMemberWorkItemMapper;

    @Autowired
    private CalendarTeamServiceImpl calendarTeamService;

    @Autowired
    private TodoBacklogQueryService backlogQueryService;

    @Autowired
    private BpmTodoBacklogQueryService bpmTodoBacklogQueryService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private UserService userService;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private EocService eocService;

    @Autowired
    private CalendarMessageService calendarMessageService;

    /**
     * Same mapper type as teamMemberMapper; only queryMemberByTeamId reads through this field.
     */
    @Autowired
    private CalendarTeamMemberMapper calendarTeamMemberMapper;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Creates a team when the DTO has no id, otherwise edits an existing one. The edit path loads
     * the team with its members, requires the caller to be its admin and the team not to be
     * private, then renames it and diffs its membership. Those two steps are separate proxied
     * transactional calls, because this method holds no transaction itself. A failure in the
     * member step therefore leaves an already committed rename in place. Either path returns a
     * fresh read through queryTeamMember, so member names reflect the employee lookup.
     */
    @Override
    public CalendarTeamDTO saveTeamMember(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO) {
        if (null == calendarTeamDTO.getId()) {
            CalendarTeamDO newTeam = calendarTeamService.createNewTeamWithMember(authoredUser, calendarTeamDTO);
            return queryTeamMember(authoredUser.getTenantId(), newTeam.getId());
        }
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), calendarTeamDTO.getId());
        CalendarUtil.alterTeamNotExist(null == teamDO);
        checkIsTeamAdmin(authoredUser, teamDO);
        CalendarUtil.checkIsPrivateTeam(teamDO.getType(), ErrorCodeEnum.CALENDAR_NOT_ALLOW_EDIT_PRIVATE_TEAM_MEMBER);
        calendarTeamService.updateTeamName(teamDO, calendarTeamDTO.getName());
        calendarTeamService.updateTeamMember(authoredUser, teamDO, calendarTeamDTO);
        return queryTeamMember(authoredUser.getTenantId(), teamDO.getId());
    }

    /**
     * Throws the not-team-admin permission error whenever isTeamAdmin returns false.
     */
    private void checkIsTeamAdmin(AuthoredUser authoredUser, CalendarTeamDO teamDO) {
        if (!isTeamAdmin(authoredUser, teamDO)) {
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_ADMIN.getPermissionException();
        }
    }

    /**
     * The team's admin is adminUserId when that field is set, with a fallback to ownerUserId for
     * rows without one; the caller must also belong to the team's tenant. Example: with admin "u2"
     * and owner "u1", caller "u1" gets false; with a blank admin, the same caller gets true.
     */
    private boolean isTeamAdmin(AuthoredUser authoredUser, CalendarTeamDO teamDO) {
        if (StringUtils.isNotBlank(teamDO.getAdminUserId())) {
            return StringUtils.equals(authoredUser.getTenantId(), teamDO.getTenantId())
                    && StringUtils.equals(authoredUser.getUserId(), teamDO.getAdminUserId());
        } else {
            return StringUtils.equals(authoredUser.getTenantId(), teamDO.getTenantId())
                    && StringUtils.equals(authoredUser.getUserId(), teamDO.getOwnerUserId());
        }
    }

    /**
     * Lists teams for userId, or for the caller when userId is blank. The private team is ensured
     * for the caller, not for userId. Null flags count as false. Members are dropped from the
     * result and no EOC lookup is made (the enrichment flag is false), but default-team marking
     * still applies.
     */
    @Override
    public List<CalendarTeamDTO> queryAllTeam(AuthoredUser authoredUser, String userId, Boolean onlyOwnerTeam, Boolean excludePrivateTeam) {
        createUserPrivateTeamIfNecessary(authoredUser.getUserId(), authoredUser.getUserName(), authoredUser.getTenantId());
        String tmpUserId = StringUtils.isNotBlank(userId) ? userId : authoredUser.getUserId();
        String tenantId = authoredUser.getTenantId();
        final boolean isOnlyOwnerTeam = BooleanUtils.isTrue(onlyOwnerTeam);
        final boolean isExcludePrivateTeam = BooleanUtils.isTrue(excludePrivateTeam);
        List<CalendarTeamDO> teamList = teamMapper.selectTeamByTenantIdAndUserId(tenantId, tmpUserId, isOnlyOwnerTeam, isExcludePrivateTeam);
        if (CollectionUtils.isNotEmpty(teamList)) {
            List<CalendarTeamDTO> teamResultList = toCalendarTeamMemberDTO(teamList, false);
            teamResultList.forEach(teamDTO -> teamDTO.setMembers(null));
            teamSort(teamResultList);
            return teamResultList;
        }
        return Collections.emptyList();
    }

    /**
     * Skips the update when the new name is blank or equals the current one, so an edit request
     * without a name keeps the old name. A DuplicateKeyException from the update becomes the
     * team-name-duplicate error.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateTeamName(CalendarTeamDO teamDO, String newTeamName) {
        if (StringUtils.isBlank(newTeamName) || StringUtils.equals(teamDO.getName(), newTeamName)) {
            return;
        }
        try {
            teamMapper.updateTeamName(teamDO.getId(), newTeamName);
        }
        catch (DuplicateKeyException ex) {
            throw ErrorCodeEnum.CALENDAR_TEAM_NAME_DUPLICATE.getDuplicateKeyException();
        }
    }

    /**
     * Maps user id to EOC employee info with one remote call. Empty or null input skips the call,
     * and a null or empty response gives an empty map. If the service returns two entries for one
     * user id, the later one wins. Users missing from the map keep their stored names in
     * dealTeamMember.
     */
    private Map<String, EocTenantAllUserDTO.EocUserDTO> getEmployeeIdByUserId(Collection<String> userIds) {
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyMap();
        }
        List<EocTenantAllUserDTO.EocUserDTO> userEmpInfoList =
                eocService.getEmployeeInfoByUserId(userIds);
        if (CollectionUtils.isNotEmpty(userEmpInfoList)) {
            return userEmpInfoList.stream()
                    .collect(Collectors.toMap(EocTenantAllUserDTO.EocUserDTO::getUserId, eocUserDTO -> eocUserDTO, (oldValue, newValue) -> newValue));
        }
        return Collections.emptyMap();
    }

    /**
     * Diffs the requested members against the stored ones, leaving the caller out of both sides,
     * so an admin can neither remove nor re-add themselves here. Example: stored [caller, A, B]
     * and requested [A, C] give toAdd [C] and toDelete [B]. Duplicate user ids in the request
     * collapse to the last one. Inserts run before deletes, and each notification goes out only
     * after both writes and only when its list is non-empty.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateTeamMember(AuthoredUser authoredUser, CalendarTeamDO teamDO, CalendarTeamDTO calendarTeamDTO) {
        List<String> dbMemberUserIdList = teamDO.getMembers().stream()
                .filter(memberDO -> !StringUtils.equals(authoredUser.getUserId(), memberDO.getMemberUserId()))
                .map(CalendarTeamMemberDO::getMemberUserId).collect(Collectors.toList());
        Map<String, CalendarTeamMemberDTO> memberUserMap = calendarTeamDTO.getMembers().stream()
                .filter(memberDTO -> !StringUtils.equals(authoredUser.getUserId(), memberDTO.getUserId()))
                .collect(Collectors.toMap(CalendarTeamMemberDTO::getUserId, Function.identity(), (oldValue, newValue) -> newValue));
        List<String> toDeleteMemberUserIdList = dbMemberUserIdList.stream()
                .filter(dbMemberUserId -> !memberUserMap.keySet().contains(dbMemberUserId)).collect(Collectors.toList());
        List<CalendarTeamMemberDTO> toAddMemberList = memberUserMap.entrySet().stream()
                .filter(entry -> !dbMemberUserIdList.contains(entry.getKey()))
                .map(Map.Entry::getValue).collect(Collectors.toList());

        calendarTeamService.saveTeamMember(authoredUser.getTenantId(), teamDO.getId(), toAddMemberList);
        calendarTeamService.deleteTeamMember(authoredUser.getTenantId(), teamDO.getId(), toDeleteMemberUserIdList);

        // Messages use the requested name when one was given, since updateTeamName has already
        // applied it; otherwise they use the stored name.
        String newTeamName = StringUtils.isBlank(calendarTeamDTO.getName()) ? teamDO.getName() : calendarTeamDTO.getName();

        if (CollectionUtils.isNotEmpty(toAddMemberList)) {
            List<String> toAddMemberUserIdList = toAddMemberList.stream().map(CalendarTeamMemberDTO::getUserId)
                    .collect(Collectors.toList());
            calendarMessageService.sendMemberJoinTeamMsg(newTeamName, toAddMemberUserIdList);
        }

        if (CollectionUtils.isNotEmpty(toDeleteMemberUserIdList)) {
            calendarMessageService.sendMemberRemovedFromTeamMsg(newTeamName, toDeleteMemberUserIdList);
        }
    }

    /**
     * Creates a shared team (type 1) with the caller as owner and admin, then inserts the
     * requested members as ordinary members. The owner is filtered out of the requested list
     * because createNewTeam has already inserted the owner's own membership row with role 1.
     * Everything runs in one transaction, so a failed member insert also rolls back the team row.
     * The join message is sent last.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public CalendarTeamDO createNewTeamWithMember(AuthoredUser authoredUser, CalendarTeamDTO calendarTeam) {
        CalendarTeamDO newTeam = calendarTeamService.createNewTeam(authoredUser.getUserId(), authoredUser.getUserName(),
                authoredUser.getTenantId(), calendarTeam, 1);
        List<CalendarTeamMemberDTO> toAddMemberList = removeTeamOwner(authoredUser.getUserId(), calendarTeam.getMembers());

        calendarTeamService.saveTeamMember(authoredUser.getTenantId(), newTeam.getId(), toAddMemberList);

        if (CollectionUtils.isNotEmpty(toAddMemberList)) {
            List<String> toAddMemberUserIdList = toAddMemberList.stream().map(CalendarTeamMemberDTO::getUserId)
                    .collect(Collectors.toList());
            calendarMessageService.sendMemberJoinTeamMsg(newTeam.getName(), toAddMemberUserIdList);
        }

        return newTeam;
    }

    /**
     * Returns the input unchanged when it is null or empty; otherwise returns a new list without
     * any entry for the owner.
     */
    private List<CalendarTeamMemberDTO> removeTeamOwner(String ownerUserId, List<CalendarTeamMemberDTO> teamMembers) {
        if (CollectionUtils.isEmpty(teamMembers)) {
            return teamMembers;
        }
        return teamMembers.stream().filter(teamMember -> !StringUtils.equals(teamMember.getUserId(), ownerUserId))
                .collect(Collectors.toList());
    }
    /**
     * Does nothing for an empty or null list. tenantId is accepted, but the delete is keyed only
     * on the team id and the user ids.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void deleteTeamMember(String tenantId, Long teamId, List<String> toDeleteMemberUserIdList) {
        if (CollectionUtils.isEmpty(toDeleteMemberUserIdList)) {
            return;
        }
        teamMemberMapper.deleteMemberByTeamIdAndUserIdList(teamId, toDeleteMemberUserIdList);
    }

    /**
     * Builds one membership row per requested member, each with a fresh snowflake id and role 0
     * (the owner row uses 1), then inserts them in one batch. Empty or null input returns before
     * any insert. REQUIRED propagation lets this method start its own transaction when called
     * outside one, which batchInsertTeamMember needs because it is MANDATORY.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveTeamMember(String tenantId, Long teamId, List<CalendarTeamMemberDTO> teamMembers) {
        if (CollectionUtils.isEmpty(teamMembers)) {
            return;
        }
        List<CalendarTeamMemberDO> teamMemberList = teamMembers.stream().map(memberDTO -> {
            return CalendarTeamMemberDO.builder().id(SnowflakeIdWorker.getInstance().newId())
                    .teamId(teamId).tenantId(tenantId).memberUserId(memberDTO.getUserId())
                    .memberUserName(memberDTO.getUserName()).roleType(0).build();
        }).collect(Collectors.toList());

        calendarTeamService.batchInsertTeamMember(teamMemberList);
    }

    /**
     * Inserts a team whose owner and admin are both the given user, then the owner's membership
     * row with role 1, which dealTeamMember reports as isOwner. In the callers shown here, type 0
     * marks a personal private team and 1 a shared team. Both inserts go through MANDATORY methods
     * and share this method's transaction, so if the member insert fails the team row is rolled
     * back too.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = {Exception.class})
    public CalendarTeamDO createNewTeam(String teamOwnerUserId, String teamOwnerUserName, String tenantId, CalendarTeamDTO calendarTeam, int type) throws BusinessException {
        CalendarTeamDO newTeam = CalendarTeamDO.builder().id(SnowflakeIdWorker.getInstance().newId())
                .name(calendarTeam.getName()).ownerUserId(teamOwnerUserId).ownerUserName(teamOwnerUserName)
                .adminUserId(teamOwnerUserId).adminUserName(teamOwnerUserName)
                .tenantId(tenantId).type(type).description(calendarTeam.getDescription())
                .calendarId(calendarTeam.getCalendarId())
                .build();
        calendarTeamService.insertTeam(newTeam);

        CalendarTeamMemberDO teamOwner = CalendarTeamMemberDO.builder().id(SnowflakeIdWorker.getInstance().newId())
                .teamId(newTeam.getId()).tenantId(tenantId).memberUserId(teamOwnerUserId).memberUserName(teamOwnerUserName)
                .roleType(1).build();
        calendarTeamService.insertTeamMember(teamOwner);
        return newTeam;
    }

    /**
     * MANDATORY propagation makes Spring reject a call that has no active transaction, so the
     * batch insert always belongs to an enclosing unit of work. A DuplicateKeyException becomes
     * the member-duplicate error.
     */
    @Transactional(propagation = Propagation.MANDATORY, rollbackFor = Exception.class)
    public void batchInsertTeamMember(List<CalendarTeamMemberDO> teamMemberList) {
        try {
            teamMemberMapper.insertBatchSomeColumn(teamMemberList);
        }
        catch (DuplicateKeyException ex) {
            throw ErrorCodeEnum.CALENDAR_TEAM_MEMBER_DUPLICATE.getDuplicateKeyException();
        }
    }

    /**
     * Single-row variant of batchInsertTeamMember, with the same transaction requirement and the
     * same duplicate-key mapping.
     */
    @Transactional(propagation = Propagation.MANDATORY, rollbackFor = {Exception.class})
    public void insertTeamMember(CalendarTeamMemberDO teamMemberDO) {
        try {
            teamMemberMapper.insert(teamMemberDO);
        }
        catch (DuplicateKeyException ex) {
            throw ErrorCodeEnum.CALENDAR_TEAM_MEMBER_DUPLICATE.getDuplicateKeyException();
        }
    }

    /**
     * Logs the rejected row and turns a DuplicateKeyException on the team insert into the
     * team-name-duplicate error; other exceptions pass through unchanged.
     */
    @Transactional(propagation = Propagation.MANDATORY, rollbackFor = {Exception.class})
    public void insertTeam(CalendarTeamDO newTeam) throws BusinessException {
        try {
            teamMapper.insert(newTeam);
        }
        catch (DuplicateKeyException ex) {
            log.error("该团队已存在：{}", newTeam);
            throw ErrorCodeEnum.CALENDAR_TEAM_NAME_DUPLICATE.getDuplicateKeyException();
        }
    }

    /**
     * Returns every team the caller belongs to, with full member lists enriched from EOC and
     * private teams first. The private team is created on demand beforehand, so a first-time user
     * already has one to be listed.
     */
    @Override
    public List<CalendarTeamDTO> queryAllTeamMember(AuthoredUser authoredUser) {
        createUserPrivateTeamIfNecessary(authoredUser.getUserId(), authoredUser.getUserName(), authoredUser.getTenantId());
        List<CalendarTeamDO> teamList = teamMapper.selectTeamMemberByTenantIdAndUserId(authoredUser.getTenantId(),
                authoredUser.getUserId());
        if (CollectionUtils.isEmpty(teamList)) {
            return Collections.emptyList();
        }
        List<CalendarTeamDTO> teamResultList = toCalendarTeamMemberDTO(teamList);
        teamSort(teamResultList);
        return teamResultList;
    }

    /**
     * Moves private teams (type 0) ahead of the rest. Collections.sort is stable, so teams that
     * compare equal (both non-private) keep the order the mapper returned.
     */
    private void teamSort(List<CalendarTeamDTO> teamResultList) {
        Collections.sort(teamResultList, (teamA, teamB) -> {
            if (teamA.getType() == 0) {
                return -1;
            }
            else if (teamB.getType() == 0) {
                return 1;
            }
            else {
                return 0;
            }
        });
    }

    /**
     * Looks up the user's type-0 team in the tenant and creates it when absent, named from the
     * "calendar.team.name.private" message. Two concurrent first requests can both see no row. If
     * the losing insert surfaces here as a DuplicateKeyException, the row created by the other
     * request is read again instead of failing. Returns null only if that re-read also finds
     * nothing.
     */
    private CalendarTeamDO createUserPrivateTeamIfNecessary(String teamOwnerUserId, String teamOwnerUserName, String tenantId) {
        QueryWrapper<CalendarTeamDO> wrapper = new QueryWrapper<>();
        wrapper.eq(TENANT_ID, tenantId).eq("owner_user_id", teamOwnerUserId).eq("type", 0);
        CalendarTeamDO teamDO = teamMapper.selectOne(wrapper);
        if (null == teamDO) {
            try {
                CalendarTeamDTO teamDTO = CalendarTeamDTO.builder()
                        .name(messageUtils.getMessage("calendar.team.name.private")).build();
                teamDO = calendarTeamService.createNewTeam(teamOwnerUserId, teamOwnerUserName,
                        tenantId, teamDTO, 0);
            }
            catch (DuplicateKeyException ex) {
                teamDO = teamMapper.selectOne(wrapper);
            }
        }
        return teamDO;
    }

    /**
     * Loads one team with its members by tenant and id and converts it with employee enrichment;
     * returns null when the team is not found in that tenant.
     */
    public CalendarTeamDTO queryTeamMember(String tenantId, Long teamId) {
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(tenantId, teamId);
        if (null == teamDO) {
            return null;
        }
        return toCalendarTeamMemberDTO(Collections.singletonList(teamDO)).get(0);
    }

    /**
     * Converts with EOC enrichment turned on.
     */
    private List<CalendarTeamDTO> toCalendarTeamMemberDTO(List<CalendarTeamDO> teamDOList) {
        return toCalendarTeamMemberDTO(teamDOList, true);
    }

    /**
     * Converts team rows to DTOs, calling EOC once for the union of all member ids, and only when
     * parseTeamMemberEmpId is true. If none of the resulting teams is flagged asDefault, every
     * private team in the list is flagged instead. Example: teams [private, shared A, shared B],
     * all unflagged, give the private team asDefault true; if shared A were flagged, nothing
     * changes.
     */
    private List<CalendarTeamDTO> toCalendarTeamMemberDTO(List<CalendarTeamDO> teamDOList, boolean parseTeamMemberEmpId) {
        Map<String, EocTenantAllUserDTO.EocUserDTO> userEmpIdMap = new HashMap<>();
        if (parseTeamMemberEmpId) {
            Set<String> allTeamMemberUserIds = getAllTeamMemberUserIds(teamDOList);
            if (CollectionUtils.isNotEmpty(allTeamMemberUserIds)) {
                userEmpIdMap.putAll(getEmployeeIdByUserId(allTeamMemberUserIds));
            }
        }
        List<CalendarTeamDTO> teamList = teamDOList.stream()
                .map(teamDO -> toCalendarTeamMemberDTO(teamDO, userEmpIdMap))
                .collect(Collectors.toList());
        long defaultTeamSize = teamList.stream().filter(team -> BooleanUtils.isTrue(team.getAsDefault())).count();
        if (0L == defaultTeamSize) {
            teamList.stream()
                    .filter(team -> CalendarUtil.isPrivateTeam(team.getType()))
                    .forEach(team -> team.setAsDefault(true));
        }
        return teamList;
    }

    /**
     * Collects the distinct member user ids across all teams, skipping teams whose member list is
     * null or empty.
     */
    private Set<String> getAllTeamMemberUserIds(List<CalendarTeamDO> teamDOList) {
        Set<String> userIds = new HashSet<>();
        for (CalendarTeamDO teamDO : teamDOList) {
            if (CollectionUtils.isNotEmpty(teamDO.getMembers())) {
                userIds.addAll(teamDO.getMembers().stream().map(CalendarTeamMemberDO::getMemberUserId)
                        .collect(Collectors.toSet()));
            }
        }
        return userIds;
    }

    /**
     * The DTO always starts with an empty, mutable member list, so teams without members yield an
     * empty list rather than null. Private teams get the message-based private-team name in place
     * of the stored one.
     */
    private CalendarTeamDTO toCalendarTeamMemberDTO(CalendarTeamDO teamDO, Map<String, EocTenantAllUserDTO.EocUserDTO> userEmpIdMap) {
        CalendarTeamDTO teamDTO = CalendarTeamDTO.builder().id(teamDO.getId()).name(teamDO.getName())
                .ownerUserId(teamDO.getOwnerUserId()).ownerUserName(teamDO.getOwnerUserName())
                .adminUserId(teamDO.getAdminUserId()).adminUserName(teamDO.getAdminUserName())
                .members(new ArrayList<>())
                .type(teamDO.getType()).asDefault(teamDO.getAsDefault()).build();
        if (0 == teamDTO.getType()) {
            String teamName = messageUtils.getMessage("calendar.team.name.private");
            teamDTO.setName(teamName);
        }
        if (CollectionUtils.isEmpty(teamDO.getMembers())) {
            return teamDTO;
        }
        List<CalendarTeamMemberDTO> teamMemberList = dealTeamMember(teamDO.getMembers(), teamDO.getId(), userEmpIdMap);
        teamDTO.getMembers().addAll(teamMemberList);
        return teamDTO;
    }

    /**
     * Builds member DTOs, preferring the EOC user name over the stored memberUserName. empId,
     * empName and sid are filled only when EOC returned the user; otherwise they stay null.
     * isOwner is true for role 1, which marks both the creator and any member promoted by
     * markMemberAsTeamAdmin. Members are then sorted by the lower-case pinyin of their display
     * name.
     */
    private List<CalendarTeamMemberDTO> dealTeamMember(List<CalendarTeamMemberDO> members, Long teamId,
            Map<String, EocTenantAllUserDTO.EocUserDTO> userEmpIdMap) {
        List<CalendarTeamMemberDTO> teamMemberList = members.stream().map(memberDO -> {
            return CalendarTeamMemberDTO.builder().id(memberDO.getId()).teamId(teamId)
                    .userId(memberDO.getMemberUserId()).userName(null != userEmpIdMap.get(memberDO.getMemberUserId()) ? userEmpIdMap.get(memberDO.getMemberUserId()).getUserName() : memberDO.getMemberUserName())
                    .empId(null != userEmpIdMap.get(memberDO.getMemberUserId()) ? userEmpIdMap.get(memberDO.getMemberUserId()).getId() : null)
                    .empName(null != userEmpIdMap.get(memberDO.getMemberUserId()) ? userEmpIdMap.get(memberDO.getMemberUserId()).getName() : null)
                    .sid(null != userEmpIdMap.get(memberDO.getMemberUserId()) ? userEmpIdMap.get(memberDO.getMemberUserId()).getSid() : null)
                    .isOwner(1 == memberDO.getRoleType()).build();
        }).collect(Collectors.toList());
        Collections.sort(teamMemberList, (member1, member2) -> {
            String memberName1 = PinYinUtils.toPinYinInLowCase(member1.getUserName());
            String memberName2 = PinYinUtils.toPinYinInLowCase(member2.getUserName());
            return memberName1.compareTo(memberName2);
        });
        return teamMemberList;
    }

    /**
     * Looks up a team by id alone, without a tenant filter; returns null when the team is absent.
     */
    private CalendarTeamDO queryTeam(Long teamId) {
        QueryWrapper<CalendarTeamDO> wrapper = new QueryWrapper<>();
        wrapper.eq("id", teamId);
        return teamMapper.selectOne(wrapper);
    }


    /**
     * True when the caller already administers a team with this name in the tenant; a team of the
     * same name under another admin does not count.
     */
    @Override
    public Boolean checkTeamExistByName(AuthoredUser authoredUser, CalendarTeamDTO calendarTeam) {
        QueryWrapper<CalendarTeamDO> wrapper = new QueryWrapper<>();
        wrapper.eq("tenant_id", authoredUser.getTenantId()).eq("admin_user_id", authoredUser.getUserId())
                .eq("name", calendarTeam.getName());
        return teamMapper.selectCount(wrapper) > 0;
    }

    /**
     * Fills in id, team and tenant on each work item and inserts them in one batch, returning the
     * same list objects. With no teamId, each item goes to its performer's private team, created
     * on demand inside this transaction; items for the same performer share that team. With a
     * teamId, the team must have at least one membership row in the caller's tenant, or the
     * team-not-exist error is raised. A null or empty list is returned untouched, with no writes.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public List<CalendarTeamMemberWorkItemDO> assignWorkItemToMember(AuthoredUser authoredUser, Long teamId,
                                                                     List<CalendarTeamMemberWorkItemDO> memberWorkItemList) {
        if (CollectionUtils.isEmpty(memberWorkItemList)) {
            return memberWorkItemList;
        }
        if (null == teamId) {
            for (CalendarTeamMemberWorkItemDO memberWorkItemDO : memberWorkItemList) {
                CalendarTeamDO teamDO = createUserPrivateTeamIfNecessary(memberWorkItemDO.getWorkitemPerformerId(),
                        memberWorkItemDO.getWorkitemPerformerName(), authoredUser.getTenantId());
                memberWorkItemDO.setId(SnowflakeIdWorker.getInstance().newId());
                memberWorkItemDO.setTeamId(teamDO.getId());
                memberWorkItemDO.setTenantId(authoredUser.getTenantId());
            }
            teamMemberWorkItemMapper.insertBatchSomeColumn(memberWorkItemList);
        }
        else {
            List<CalendarTeamMemberDO> teamMemberList =
                    teamMemberMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
            if (CollectionUtils.isEmpty(teamMemberList)) {
                throw ErrorCodeEnum.CALENDAR_TEAM_NOT_EXIST.getBusinessException(ErrorTypeEnum.BUSINESS);
            }
            for (CalendarTeamMemberWorkItemDO memberWorkItemDO : memberWorkItemList) {
                memberWorkItemDO.setId(SnowflakeIdWorker.getInstance().newId());
                memberWorkItemDO.setTeamId(teamId);
                memberWorkItemDO.setTenantId(authoredUser.getTenantId());
            }
            teamMemberWorkItemMapper.insertBatchSomeColumn(memberWorkItemList);
        }
        return memberWorkItemList;
    }

    /**
     * Returns 0 without deleting anything when the team id is unknown; otherwise returns the
     * number of rows removed for that performer and work item in the caller's tenant.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteMemberWorkItem(AuthoredUser authoredUser, Long teamId, String memberUserId, Long workItemId) {
        CalendarTeamDO teamDO = queryTeam(teamId);
        if (null == teamDO) {
            return 0;
        }
        return deleteTeamMemberWorkItem(authoredUser.getTenantId(), teamId, memberUserId, workItemId);
    }

    /**
     * All four columns must match, so deleting an item for one performer leaves other performers'
     * rows for the same work item in place.
     */
    private Integer deleteTeamMemberWorkItem(String tenantId, Long teamId, String memberUserId, Long workItemId) {
        QueryWrapper<CalendarTeamMemberWorkItemDO> wrapper = new QueryWrapper<>();
        wrapper.eq(TENANT_ID, tenantId).eq("team_id", teamId)
                .eq("workitem_performer_id", memberUserId)
                .eq("workitem_id", workItemId);
        return teamMemberWorkItemMapper.delete(wrapper);
    }

    /**
     * Checks that the team has members in the caller's tenant and, when memberUserId is given,
     * that this user is one of them; a non-member gets an empty list rather than an error.
     * Date-only bounds are widened to whole days. When the caller is admin of this private team,
     * results come from the caller's own and proxied work queues instead of the team calendar.
     * Otherwise the team calendar is read, for one member, or with an empty member set when
     * memberUserId is blank.
     */
    @Override
    public List<TaskCardDTO> getTeamMemberWorkItemList(AuthoredUser authoredUser, Long teamId, String memberUserId,
                                                       String clientId, String startTime, String endTime, Boolean completed) {
        List<CalendarTeamMemberDO> teamMemberList = teamMemberMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        if (CollectionUtils.isEmpty(teamMemberList)) {
            throw ErrorCodeEnum.CALENDAR_TEAM_NOT_EXIST.getPermissionException();
        }
        Map<String, String> userIdNameMap = new HashMap<>();
        if (StringUtils.isBlank(memberUserId)) {
            teamMemberList.forEach(teamMemberDO -> userIdNameMap.put(teamMemberDO.getMemberUserId(), teamMemberDO.getMemberUserName()));
        }
        else {
            Optional<CalendarTeamMemberDO> optional = teamMemberList.stream().filter(teamMemberDO -> StringUtils.equals(memberUserId, teamMemberDO.getMemberUserId())).findAny();
            if (!optional.isPresent()) {
                return Collections.emptyList();
            }
            CalendarTeamMemberDO teamMemberDO = optional.get();
            userIdNameMap.put(teamMemberDO.getMemberUserId(), teamMemberDO.getMemberUserName());
        }
        // Example: a start of "X" becomes "X 00:00:00" and an end of "Y" becomes "Y 23:59:59", so
        // both days are included. Blank bounds are left as they are.
        if (StringUtils.isNotBlank(startTime)) {
            startTime = startTime + " 00:00:00";
        }
        if (StringUtils.isNotBlank(endTime)) {
            endTime = endTime + " 23:59:59";
        }
        // Re-reads the team without members, only to decide the private-team branch.
        CalendarTeamDO teamDO = teamMapper.selectTeamByTeamId(teamId);
        if (isUserPrivateTeam(authoredUser.getUserId(), teamDO.getAdminUserId(), teamDO.getType())) {
            return queryCurrUserWorkItemList(authoredUser, clientId, startTime, endTime, completed);
        }
        if (StringUtils.isNotBlank(memberUserId)) {
            return queryUserCalendarWorkItemList(authoredUser.getTenantId(), teamId, userIdNameMap.keySet(), startTime, endTime, completed);
        }
        else {
            return queryUserCalendarWorkItemList(authoredUser.getTenantId(), teamId, Collections.emptySet(), startTime, endTime, completed);
        }
    }

    /**
     * True only for a type-0 team whose admin is the given user. It checks adminUserId alone,
     * without the owner fallback of isTeamAdmin.
     */
    private boolean isUserPrivateTeam(String userId, String teamAdminUserId, Integer teamType) {
        return StringUtils.equals(teamAdminUserId, userId) && 0 == teamType;
    }

    private List<TaskCardDTO> queryCurrUserWorkItemList(AuthoredUser authoredUser, String clientId, String startTime, String endTime, Boolean completed) {
        String tenantId = authoredUser.getTenantId();
        String curUserId = authoredUser.getUserId();

        //查询授权当前用户代理的用户
        Map<String, ProxyUserResp> needQryProxyUserDTOS = getNeedQryProxyUser(authoredUser, tenantId, curUserId);

        List<TaskCardDTO> allWorkitemList = new ArrayList<>();

        // 查询当前用户的工作项
        List<BacklogBO> currUserWorkItemList = backlogQueryService.selectAllBacklogByAndUserIdList(tenantId,
                Collections.singletonList(curUserId), startTime, endTime, completed);

        //重组所有用户的审批流&代办
        List<BacklogBO> allUserFlowWorkItemList = new ArrayList<>();
        if (null != currUserWorkItemList) {
            for (BacklogBO backlogBO : currUserWorkItemList) {
                backlogBO.setIsOwner(StringUtils.equals(backlogBO.getOwnerUserId(), curUserId));
            }
            allUserFlowWorkItemList.addAll(currUserWorkItemList);
        }

        queryProxyUserFlowWorkItemList(needQryProxyUserDTOS, tenantId, allUserFlowWorkItemList, startTime, endTime,
                completed);

        allWorkitemList.addAll(bpmTodoBacklogQueryService.getBacklogList(null, clientId, true, allUserFlowWorkItemList));

        //重组所有用户的PTM
        List<BacklogBO> allUserPtmWorkItemList = new ArrayList<>();
        // Passes no backlog-id list here, whereas queryUserCalendarWorkItemList narrows the same
        // call to the backlog ids filed to a team.
        List<BacklogBO> ptmWorkItemList = ptmTransformService.queryBacklogList(tenantId, Arrays.asList(curUserId),
                startTime, endTime, null, completed);
        if (null != ptmWorkItemList) {
            for (BacklogBO backlogBO : ptmWorkItemList) {
                backlogBO.setIsOwner(StringUtils.equals(backlogBO.getOwnerUserId(), curUserId));
            }
            allUserPtmWorkItemList.addAll(ptmWorkItemList);
        }

        queryProxyUserPtmWorkItemList(needQryProxyUserDTOS, tenantId, allUserPtmWorkItemList, startTime, endTime,
                completed);

        allWorkitemList.addAll(backlogQueryService.getBacklogList(null, clientId, true, allUserPtmWorkItemList));
        return allWorkitemList;
    }

    /**
     * 查询需要查询的已开启代理用户（不含当前用户）
     */
    private Map<String, ProxyUserResp> getNeedQryProxyUser(AuthoredUser authoredUser, String tenantId,
            String curUserId) {
        // Without a token the EOC proxy lookup is not made, so no proxied users are returned.
        if (StringUtils.isBlank(authoredUser.getToken())) {
            return new HashMap<>();
        }
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(tenantId, authoredUser.getToken());
        if (CollectionUtils.isEmpty(proxyUserResps)) {
            return new HashMap<>();
        }
        // Keyed by user id: the caller is skipped even if EOC lists them, and a repeated user id
        // keeps the last entry.
        Map<String, ProxyUserResp> needQryProxyUserDTOS = new HashMap<>();
        for (ProxyUserResp proxyUserResp : proxyUserResps) {
            if (StringUtils.equals(proxyUserResp.getUserId(), curUserId)) {
                continue;
            }
            needQryProxyUserDTOS.put(proxyUserResp.getUserId(), proxyUserResp);
        }
        return needQryProxyUserDTOS;
    }


    /**
     * Fetches flow items for all proxied users in one call, marks them as not owned by the caller,
     * and copies the agent begin and end dates from the proxy entry of each item's owner. Found
     * items are appended to the caller's list in place.
     */
    private void queryProxyUserFlowWorkItemList(Map<String, ProxyUserResp> needQryProxyUserDTOS,
            String tenantId, List<BacklogBO> allUserWorkItemList, String startTime, String endTime,
            Boolean completed) {
        if (MapUtils.isNotEmpty(needQryProxyUserDTOS)) {
            List<BacklogBO> proxyBacklogBOS = backlogQueryService.queryUserNotCalendarWorkItemList(tenantId,
                    new ArrayList<>(needQryProxyUserDTOS.keySet()), startTime, endTime, completed);
            if (CollectionUtils.isNotEmpty(proxyBacklogBOS)) {
                for (BacklogBO proxyBacklogBO : proxyBacklogBOS) {
                    proxyBacklogBO.setIsOwner(false);
                    ProxyUserResp proxyUserResp = needQryProxyUserDTOS.get(proxyBacklogBO.getOwnerUserId());
                    proxyBacklogBO.setAgentBeginDate(proxyUserResp.getAgentBeginDate());
                    proxyBacklogBO.setAgentEndDate(proxyUserResp.getAgentEndDate());
                }
                allUserWorkItemList.addAll(proxyBacklogBOS);
            }
        }
    }

    /**
     * Fetches PTM items one proxied user at a time, so the number of remote queries grows with the
     * number of proxied users.
     */
    private void queryProxyUserPtmWorkItemList(Map<String, ProxyUserResp> needQryProxyUserDTOS,
            String tenantId, List<BacklogBO> allUserWorkItemList, String startTime, String endTime,
            Boolean completed) {
        if (MapUtils.isNotEmpty(needQryProxyUserDTOS)) {

            for (String proxyUserId : needQryProxyUserDTOS.keySet()) {

                queryProxyUserPtmWorkItemList(tenantId, allUserWorkItemList, needQryProxyUserDTOS, proxyUserId,
                        startTime, endTime,
                        completed);

            }
        }
    }

    /**
     * Items whose owner has no proxy entry are still appended and still marked as not owned, but
     * carry no agent dates.
     */
    private void queryProxyUserPtmWorkItemList(String tenantId, List<BacklogBO> allUserWorkItemList,
            Map<String, ProxyUserResp> needQryProxyUserDTOS, String proxyUserId, String startTime, String endTime,
            Boolean completed) {
        List<BacklogBO> ptmBacklogList = ptmTransformService
                .queryBacklogList(tenantId, Arrays.asList(proxyUserId), startTime, endTime, null, completed);

        if (CollectionUtils.isNotEmpty(ptmBacklogList)) {
            for (BacklogBO proxyBacklogBO : ptmBacklogList) {
                proxyBacklogBO.setIsOwner(false);
                ProxyUserResp proxyUserResp = needQryProxyUserDTOS.get(proxyBacklogBO.getOwnerUserId());
                if (null == proxyUserResp) {
                    continue;
                }
                proxyBacklogBO.setAgentBeginDate(proxyUserResp.getAgentBeginDate());
                proxyBacklogBO.setAgentEndDate(proxyUserResp.getAgentEndDate());
            }
            allUserWorkItemList.addAll(ptmBacklogList);
        }
    }

    /**
     * Reads the team calendar in two halves. Flow items come from backlogQueryService, filtered by
     * team, performers and time, and are rendered by bpmTodoBacklogQueryService. PTM items are
     * found in two steps: ptmBacklogMapper yields the backlog ids filed to this team's calendar,
     * then ptmTransformService loads only those ids, which backlogQueryService renders. When the
     * mapper finds no ids, the second call is skipped. A null teamId is rejected up front.
     */
    private List<TaskCardDTO> queryUserCalendarWorkItemList(String tenantId, Long teamId, Set<String> memberUserIdList,
                                                            String startTime, String endTime, Boolean completed) {

        List<TaskCardDTO> allTaskList = new ArrayList<>();

        if (null == teamId){
            throw ErrorCodeEnum.CALENDAR_TEAM_ID_IS_NULL.getBusinessException();
        }
        List<BacklogBO> currUserWorkItemList = backlogQueryService.queryUserCalendarWorkItemList(tenantId, teamId,
                new ArrayList<>(memberUserIdList), startTime, endTime, completed);

        if (CollectionUtils.isNotEmpty(currUserWorkItemList)) {
            List<TaskCardDTO> ptmTaskList =
                    bpmTodoBacklogQueryService.getBacklogList(null, null, true, currUserWorkItemList);
            allTaskList.addAll(ptmTaskList);
        }

        List<PtmBacklog> ptmBacklogList = ptmBacklogMapper.selectCalendarBacklog(tenantId, memberUserIdList, teamId,
                startTime, endTime, completed);

        if (CollectionUtils.isNotEmpty(ptmBacklogList)) {
            List<Long> ptmBacklogIds =
                    ptmBacklogList.stream().map(x -> x.getBacklogId()).collect(Collectors.toList());

            List<BacklogBO> ptmWorkItemList = ptmTransformService
                    .queryBacklogList(tenantId, new ArrayList<>(memberUserIdList), startTime, endTime, ptmBacklogIds,
                            completed);
            if (CollectionUtils.isNotEmpty(ptmWorkItemList)) {
                List<TaskCardDTO> ptmTaskList =
                        backlogQueryService.getBacklogList(null, null, true, ptmWorkItemList);

                allTaskList.addAll(ptmTaskList);
            }

        }
        return allTaskList;
    }

    /**
     * Returns the distinct work-item ids filed to a team in the tenant. The conditional in clause
     * adds the performer filter only for a non-empty set, so an empty or null set covers every
     * performer. A null mapper result gives an empty set.
     */
    private Set<Long> queryTeamMemberWorkItemIdList(String tenantId, Long teamId, Set<String> memberUserIdList) {
        QueryWrapper<CalendarTeamMemberWorkItemDO> wrapper = new QueryWrapper<>();
        wrapper.eq(TENANT_ID, tenantId)
                .eq("team_id", teamId)
                .in(CollectionUtils.isNotEmpty(memberUserIdList), "workitem_performer_id", memberUserIdList);
        List<CalendarTeamMemberWorkItemDO> memberWorkItemList = teamMemberWorkItemMapper.selectList(wrapper);
        if (null == memberWorkItemList) {
            return new HashSet<>();
        }
        return memberWorkItemList.stream().map(CalendarTeamMemberWorkItemDO::getWorkitemId).collect(Collectors.toSet());
    }

    /**
     * An empty userId falls back to the caller; a null answer from the mapper counts as false.
     */
    @Override
    public boolean checkWorkItemExistInUserTeam(AuthoredUser authoredUser, String userId, Long workItemId) {
        String tenantId = authoredUser.getTenantId();
        String tmpUserId = StringUtils.isNotEmpty(userId) ? userId : authoredUser.getUserId();
        Boolean isExist = teamMemberWorkItemMapper.workItemExistInTeam(tenantId, tmpUserId, workItemId);
        return BooleanUtils.isTrue(isExist);
    }

    /**
     * Creates the team as the create path of saveTeamMember does. When a DuplicateKeyException
     * escapes creation, it returns the caller's existing team of the same name instead. Any other
     * exception is rethrown unchanged.
     */
    @Override
    public CalendarTeamDTO saveAndCheckTeam(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO) {
        try {
            CalendarTeamDO newTeam = calendarTeamService.createNewTeamWithMember(authoredUser, calendarTeamDTO);
            return queryTeamMember(authoredUser.getTenantId(), newTeam.getId());
        } catch (DuplicateKeyException ex) {
           return getTeamExistByName(authoredUser, calendarTeamDTO);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Finds the team of that name that the caller administers in the tenant, and copies same-named
     * properties into a new DTO. Unlike queryTeamMember, it neither applies the private-team name
     * nor builds member DTOs through dealTeamMember.
     */
    public CalendarTeamDTO getTeamExistByName(AuthoredUser authoredUser, CalendarTeamDTO calendarTeam) {
        QueryWrapper<CalendarTeamDO> wrapper = new QueryWrapper<>();
        wrapper.eq("tenant_id", authoredUser.getTenantId()).eq("admin_user_id", authoredUser.getUserId())
                .eq("name", calendarTeam.getName());
        CalendarTeamDO calendarTeamDO = teamMapper.selectOne(wrapper);
        CalendarTeamDTO calendarTeamDTO = new CalendarTeamDTO();
        BeanUtils.copyProperties(calendarTeamDO, calendarTeamDTO);
        return calendarTeamDTO;
    }

    /**
     * Hands the admin role to another member and returns the refreshed team. Checks run in this
     * order: the team exists, the caller is admin, the team is not private, a successor is named,
     * and the successor is a member. Naming oneself returns the team unchanged before the
     * membership check. The successor's team row and role are updated before the caller's role
     * drops to 0, and the caller stays a member. All writes share this method's transaction, and
     * the message is sent after them.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CalendarTeamDTO transferTeam(AuthoredUser authoredUser, Long teamId, AdminSuccessorDTO adminSuccessorDTO) {
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        CalendarUtil.alterTeamNotExist(null == teamDO);
        if (!isTeamAdmin(authoredUser, teamDO)) {
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_ADMIN
                    .getPermissionException(messageUtils.getMessage("calendar_no_permission_transfer_team"));
        }
        CalendarUtil.checkIsPrivateTeam(teamDO.getType(), ErrorCodeEnum.CALENDAR_NOT_ALLOW_EDIT_PRIVATE_TEAM_MEMBER);
        if (StringUtils.isBlank(adminSuccessorDTO.getAdminSuccessor())) {
            throw ErrorCodeEnum.CALENDAR_NOT_SPECIFIED_ADMIN_SUCCESSOR.getPermissionException();
        }
        if (StringUtils.equals(authoredUser.getUserId(), adminSuccessorDTO.getAdminSuccessor())) {
            return queryTeamMember(authoredUser.getTenantId(), teamId);
        }
        if (!CalendarUtil.isTeamMemberByUserId(adminSuccessorDTO.getAdminSuccessor(), teamDO.getMembers())) {
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_MEMBER
                    .getPermissionException(messageUtils.getMessage("calendar_successor_not_team_member"));
        }
        CalendarTeamMemberDO successorMember =
                CalendarUtil.findTeamMemberByUserId(adminSuccessorDTO.getAdminSuccessor(), teamDO.getMembers());
        calendarTeamService.markMemberAsTeamAdmin(teamId, successorMember.getMemberUserId(), successorMember.getMemberUserName());
        calendarTeamService.revokeMemberTeamAdminRole(teamId, authoredUser.getUserId());
        calendarMessageService.sendMemberAsTeamAdminMsg(teamDO.getName(), adminSuccessorDTO.getAdminSuccessor());
        return queryTeamMember(authoredUser.getTenantId(), teamId);
    }

    /**
     * Sets the member's role on this team to 0; the membership row itself is kept.
     */
    @Transactional(rollbackFor = Exception.class)
    public void revokeMemberTeamAdminRole(Long teamId, String userId) {
        teamMemberMapper.updateTeamMemberRoleType(teamId, userId, 0);
    }

    /**
     * Lets the caller leave a non-private team they belong to. A non-admin is removed, and the
     * admin is told the leaver's name. An admin must name another member as successor, who is
     * promoted before the admin's row is deleted; naming oneself is rejected. An admin who is the
     * only member disbands the team instead, with no successor needed. Admin here means that
     * adminUserId equals the caller, without isTeamAdmin's owner fallback.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void quitTeam(AuthoredUser authoredUser, Long teamId, AdminSuccessorDTO adminSuccessorDTO) {
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        CalendarUtil.alterTeamNotExist(null == teamDO);
        CalendarUtil.checkIsPrivateTeam(teamDO.getType(), ErrorCodeEnum.CALENDAR_NOT_ALLOW_EDIT_PRIVATE_TEAM_MEMBER);
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), teamDO.getMembers());

        if (StringUtils.equals(teamDO.getAdminUserId(), authoredUser.getUserId())) {
            // team admin quit team
            if (1 == teamDO.getMembers().size()) {
                // disband team if only has one team member
                calendarTeamService.disbandTeam(teamId);
                return;
            }
            // Example: with members [admin, A], the admin must name A; with only [admin], the
            // branch above has already disbanded the team, so no successor is asked for.
            if (StringUtils.isBlank(adminSuccessorDTO.getAdminSuccessor())) {
                throw ErrorCodeEnum.CALENDAR_NOT_SPECIFIED_ADMIN_SUCCESSOR.getPermissionException();
            }
            if (!CalendarUtil.isTeamMemberByUserId(adminSuccessorDTO.getAdminSuccessor(), teamDO.getMembers())) {
                throw ErrorCodeEnum.CALENDAR_NOT_TEAM_MEMBER
                        .getPermissionException(messageUtils.getMessage("calendar_successor_not_team_member"));
            }
            if (StringUtils.equals(authoredUser.getUserId(), adminSuccessorDTO.getAdminSuccessor())) {
                throw ErrorCodeEnum.CALENDAR_NOT_SPECIFIED_ADMIN_SUCCESSOR.getPermissionException();
            }
            CalendarTeamMemberDO successorMember =
                    CalendarUtil.findTeamMemberByUserId(adminSuccessorDTO.getAdminSuccessor(), teamDO.getMembers());
            calendarTeamService.markMemberAsTeamAdmin(teamId, successorMember.getMemberUserId(), successorMember.getMemberUserName());
            calendarTeamService.removeMemberFromTeam(teamId, authoredUser.getUserId());
            calendarMessageService.sendMemberAsTeamAdminMsg(teamDO.getName(), adminSuccessorDTO.getAdminSuccessor());
        }
        else {
            // team non-admin quit team
            calendarTeamService.removeMemberFromTeam(teamId, authoredUser.getUserId());
            calendarMessageService.sendMemberQuitTeamMsgToAdmin(teamDO.getName(), teamDO.getAdminUserId(), authoredUser.getUserName());
        }
    }

    /**
     * Deletes the membership row but leaves the team's admin fields untouched, which is why an
     * admin who leaves has a successor promoted first.
     */
    @Transactional(rollbackFor = Exception.class)
    public void removeMemberFromTeam(Long teamId, String memberUserId) {
        teamMemberMapper.deleteMemberByTeamIdAndUserId(teamId, memberUserId);
    }

    /**
     * Promotes a member with two writes: the admin id and name on the team row, then the member's
     * role set to 1. Both share one transaction, so a failed role update also undoes the admin
     * change.
     */
    @Transactional(rollbackFor = Exception.class)
    public void markMemberAsTeamAdmin(Long teamId, String successorUserId, String successorUserName) {
        calendarTeamService.updateTeamAdmin(teamId, successorUserId, successorUserName);
        teamMemberMapper.updateTeamMemberRoleType(teamId, successorUserId, 1);
    }

    /**
     * A DuplicateKeyException from the admin update is reported as the team-name-duplicate error;
     * other exceptions are rethrown as they are.
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateTeamAdmin(Long teamId, String successorUserId, String successorUserName) {
        try {
            teamMapper.updateTeamAdmin(teamId, successorUserId, successorUserName);
        }
        catch (DuplicateKeyException ex) {
            throw ErrorCodeEnum.CALENDAR_TEAM_NAME_DUPLICATE.getDuplicateKeyException();
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Requires an existing, non-private team that the caller administers. The member list comes
     * from the row loaded before deletion, so every former member, the caller included, is told of
     * the disband.
     */
    @Override
    public void disbandTeam(AuthoredUser authoredUser, Long teamId) {
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        CalendarUtil.alterTeamNotExist(null == teamDO);
        if (!isTeamAdmin(authoredUser, teamDO)) {
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_ADMIN
                    .getPermissionException(messageUtils.getMessage("calendar_no_permission_disband_team"));
        }
        CalendarUtil.checkIsPrivateTeam(teamDO.getType(), ErrorCodeEnum.CALENDAR_NOT_ALLOW_EDIT_PRIVATE_TEAM_MEMBER);
        calendarTeamService.disbandTeam(teamId);
        List<String> memberUserIdList = teamDO.getMembers().stream().map(CalendarTeamMemberDO::getMemberUserId)
                .collect(Collectors.toList());
        calendarMessageService.sendTeamDisbandMsgToMember(teamDO.getName(), memberUserIdList);
    }

    /**
     * Removes the team row and then all of its membership rows in one transaction; work-item rows
     * filed to the team are not deleted here.
     */
    @Transactional(rollbackFor = Exception.class)
    public void disbandTeam(Long teamId) {
        teamMapper.deleteById(teamId);
        teamMemberMapper.deleteMemberByTeamId(teamId);
    }

    /**
     * Returns the requested executors whose ids appear in the rows the mapper finds for this task
     * and time range, as a set without duplicates. No rows yields an empty set, never null.
     * authoredUser takes no part in the query.
     */
    @Override
    public CheckRepeatTaskDTO checkRepeatTask(AuthoredUser authoredUser, CheckRepeatTaskDTO checkRepeatTaskDTO) {
        CheckRepeatTaskDTO checkResult = new CheckRepeatTaskDTO();
        List<CalendarTeamMemberWorkItemInTimeRangeDO> userTaskList =
                teamMemberWorkItemMapper.selectUserFirstWorkInTimeRange(checkRepeatTaskDTO.getTaskId(),
                        checkRepeatTaskDTO.getExecutorUserIdList(),
                        checkRepeatTaskDTO.getStartTime(),
                        checkRepeatTaskDTO.getEndTime());
        if (CollectionUtils.isNotEmpty(userTaskList)) {
            Set<String> userIds = userTaskList.stream().map(CalendarTeamMemberWorkItemInTimeRangeDO::getPerformerId)
                    .collect(Collectors.toSet());
            checkResult.setExecutorUserIdList(userIds);
        } else {
            checkResult.setExecutorUserIdList(Collections.emptySet());
        }
        return checkResult;
    }

    /**
     * Only validates: the team id must be given, the team must exist in the caller's tenant, and
     * the caller must be a member. Each failure throws; success returns nothing.
     */
    @Override
    public void checkInTeam(AuthoredUser authoredUser, CalendarTeamMemberDTO calendarTeamMemberDTO) {
        Long teamId = calendarTeamMemberDTO.getTeamId();
        if (null == teamId){
            throw ErrorCodeEnum.CALENDAR_TEAM_ID_IS_NULL.getBusinessException();
        }
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        CalendarUtil.alterTeamNotExist(null == teamDO);
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), teamDO.getMembers());
    }

    /**
     * Private teams cannot be chosen as default; toCalendarTeamMemberDTO already uses them as the
     * fallback default when no team is flagged.
     */
    @Override
    public void setDefaultTeam(AuthoredUser authoredUser, Long teamId) {
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        CalendarUtil.alterTeamNotExist(null == teamDO);
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), teamDO.getMembers());
        CalendarUtil.checkIsPrivateTeam(teamDO.getType(), ErrorCodeEnum.CALENDAR_UNSUPPORTED_SET_PRIVATE_TEAM_AS_DEFAULT);
        calendarTeamService.setTeamAsDefault(authoredUser, teamId);
    }

    /**
     * Clears the caller's default flag on this team after the same checks as setDefaultTeam. If
     * the caller is left with no flagged team, listings fall back to the private team.
     */
    @Override
    public void resetDefaultTeam(AuthoredUser authoredUser, Long teamId) {
        CalendarTeamDO teamDO = teamMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(), teamId);
        CalendarUtil.alterTeamNotExist(null == teamDO);
        CalendarUtil.checkIsTeamMemberByUserId(authoredUser.getUserId(), teamDO.getMembers());
        CalendarUtil.checkIsPrivateTeam(teamDO.getType(), ErrorCodeEnum.CALENDAR_UNSUPPORTED_SET_PRIVATE_TEAM_AS_DEFAULT);
        teamMemberMapper.resetTeamAsDefault(authoredUser.getTenantId(), authoredUser.getUserId(), teamId);
    }


    /**
     * Moves the given backlog items to a new performer in both the calendar work-item rows and the
     * backlog rows, within one transaction; the calendar update takes only the performer id.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void handoverWorkItemPerformer(List<Long> backlogIds,String newPerformerId,String newPerformerName) {
        teamMemberWorkItemMapper.handoverCalendarPerformer(backlogIds,newPerformerId);
        teamMemberWorkItemMapper.handoverBacklogPerformer(backlogIds,newPerformerId,newPerformerName);
    }

    /**
     * Same shape as queryAllTeam, but always for the caller and through selectUserTeam. Member
     * lists are kept, but without EOC enrichment, so they show stored names. An empty result is a
     * new mutable list.
     */
    @Override
    public List<CalendarTeamDTO> queryUserTeam(AuthoredUser authoredUser) {
        createUserPrivateTeamIfNecessary(authoredUser.getUserId(), authoredUser.getUserName(), authoredUser.getTenantId());
        List<CalendarTeamDO> teamList = teamMapper.selectUserTeam(authoredUser.getTenantId(), authoredUser.getUserId());
        if (CollectionUtils.isEmpty(teamList)) {
            return new ArrayList<>();
        }
        List<CalendarTeamDTO> teamResultList = toCalendarTeamMemberDTO(teamList, false);
        teamSort(teamResultList);
        return teamResultList;
    }

    /**
     * Unlike getTeamMemberWorkItemList, a team with no members here gives an empty list rather
     * than an error. Members are enriched from EOC and sorted by pinyin in dealTeamMember.
     */
    @Override
    public List<CalendarTeamMemberDTO> queryMemberByTeamId(AuthoredUser authoredUser, Long teamId) {
        if (null == teamId){
            throw ErrorCodeEnum.CALENDAR_TEAM_ID_IS_NULL.getBusinessException();
        }
        List<CalendarTeamMemberDO> memberDTOList =calendarTeamMemberMapper.selectTeamMemberByTenantIdAndTeamId(authoredUser.getTenantId(),teamId);
        if (CollectionUtils.isEmpty(memberDTOList)) {
            return new ArrayList<>();
        }
        Map<String, EocTenantAllUserDTO.EocUserDTO> userEmpIdMap = new HashMap<>();
        userEmpIdMap.putAll(getEmployeeIdByUserId(memberDTOList.stream().map(CalendarTeamMemberDO::getMemberUserId).collect(Collectors.toSet())));

        return dealTeamMember(memberDTOList, teamId, userEmpIdMap);
    }

    /**
     * Flags the caller's membership on this team first. Zero updated rows means the caller has no
     * membership row, and the not-team-member error is raised before any other team is touched.
     * Only then are the flags on the caller's other teams reset. Both statements share one
     * transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    public void setTeamAsDefault(AuthoredUser authoredUser, Long teamId) {
        Integer rowSize = teamMemberMapper.setTeamAsDefault(authoredUser.getTenantId(), authoredUser.getUserId(), teamId);
        if (0 == rowSize) {
            throw ErrorCodeEnum.CALENDAR_NOT_TEAM_MEMBER.getBusinessException();
        }
        teamMemberMapper.resetOtherTeamAsDefault(authoredUser.getTenantId(), authoredUser.getUserId(), teamId);
    }

    /**
     * True when any performer has this work item filed to the team; uses the typed lambda wrapper
     * rather than column-name strings.
     */
    @Override
    public Boolean checkWorkItemInTeam(Long workItemId, Long teamId) {
        LambdaQueryWrapper<CalendarTeamMemberWorkItemDO> eq = new LambdaQueryWrapper<CalendarTeamMemberWorkItemDO>()
                .eq(CalendarTeamMemberWorkItemDO::getWorkitemId, workItemId)
                .eq(CalendarTeamMemberWorkItemDO::getTeamId, teamId);
        return teamMemberWorkItemMapper.selectCount(eq) > 0;
    }

    /**
     * Pages the caller's calendar backlog and marks each item as owned when its owner is the
     * caller. It renders the page through bpmTodoBacklogQueryService with false as the third
     * argument, where the other listings pass true. The total comes from the backlog page, not
     * from the rendered list.
     */
    @Override
    public PageBaseResult<TaskCardDTO> personalCalendarWorkItemList(
            AuthoredUser authoredUser, CalendarPersonalTeamWorkitemReqDTO calendarPersonalTeamWorkitemReqDTO) {
        String curUserId = authoredUser.getUserId();
        String clientId = calendarPersonalTeamWorkitemReqDTO.getClientId();
        PageBaseResult<BacklogBO> calendarBacklogPageInfo =
                backlogQueryService.selectCalendarBacklogByTime(authoredUser, calendarPersonalTeamWorkitemReqDTO);

        List<BacklogBO> calendarBacklogDTOS = calendarBacklogPageInfo.getList();
        for (BacklogBO backlogDTO : calendarBacklogDTOS) {
            backlogDTO.setIsOwner(StringUtils.equals(backlogDTO.getOwnerUserId(), curUserId));
        }
        List<TaskCardDTO> backlogList = bpmTodoBacklogQueryService.getBacklogList(null, clientId, false, calendarBacklogDTOS);
        return new PageBaseResult<>(calendarBacklogPageInfo.getTotal(),backlogList);
    }


}
