/*
 * Finds the ids of project cards and task (backlog) cards whose text matches a user's search, and
 * updates the summary and history message stored for a card. Each public search splits the query
 * into terms with SearchRecordUtil and records the joined terms in the user's search history. It
 * then merges ids from three sources: a mapper query on the flow-engine data, cards fetched from
 * PtmService and matched in memory, and, for personal searches, the user's pinned cards. In-memory
 * matching runs in two passes: names first, then, for cards still unmatched, names together with
 * their stored message rows loaded in one batch query. Team searches cover the listed employees
 * instead of the caller and proxies, and also match performer or person-in-charge names.
 */
package com.drarenor.athena.atmc.taskWorkitemMessage.service;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.backlog.model.QueryBacklogParam;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.dao.TaskWorkitemMessageMapper;
import com.drarenor.athena.atmc.common.domain.TaskWorkitemMessage;
import com.drarenor.athena.atmc.common.util.CommonUtils;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.audc.model.TaskTypeQueryDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.BacklogItemSimpleInfoDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.ProjectCardItemSimpleInfoDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.message.constant.PersonnelStructureEnum;
import com.drarenor.athena.atmc.pinning.service.BpmTaskPinningUserService;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.search.dto.SearchRecordTypeEnum;
import com.drarenor.athena.atmc.search.service.SearchRecordService;
import com.drarenor.athena.atmc.search.service.SearchRecordUtil;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamProjectSearchDTO;
import com.drarenor.athena.atmc.taskWorkitemMessage.model.TeamTaskSearchDTO;
import com.github.pagehelper.util.StringUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskWorkitemMessageService {

    @Autowired
    private TaskWorkitemMessageMapper taskWorkitemMessageMapper;
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    /**
     * Supplies the main task ids a user has pinned; callers pass kind 1 for project cards and 2
     * for task cards.
     */
    @Autowired
    private BpmTaskPinningUserService bpmTaskPinningUserService;

    /**
     * Records each search's joined terms under a per-search type (my_project, my_task, team_task,
     * team_project).
     */
    @Autowired
    private SearchRecordService searchRecordService;

    /**
     * Returns task-engine project and backlog summaries that this class filters against the search
     * terms in memory.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Looks up the users the caller acts as proxy for; their cards count as the caller's in
     * personal searches.
     */
    @Autowired
    protected EocService eocService;

    /**
     * Reports which task definition codes each proxied user has a set principal for; used to
     * narrow the task-engine backlog query.
     */
    @Autowired
    private AudcService audcService;

    private static final String NO_ACTIVITY_MESSAGE = "NO";
    private static final String HAS_ACTIVITY_MESSAGE = "HAS";

    /**
     * Reads the keys type, id, message and summary from paramMap. It resolves the card id from the
     * task or workitem row, then writes a new modify date and any non-empty message or summary to
     * that card's message row.
     */
    public void updateByWorkitemIdOrtaskId(Map<String, String> paramMap){
        Long cardId = null;
        String type = paramMap.get("type");
        String id = paramMap.get("id");
        String workitemId = paramMap.get("workitemId");
        if(StringUtil.isEmpty(type) || StringUtil.isEmpty(id)){
            // Both type and id are required; the card lookup below cannot proceed without them.
            throw ErrorCodeEnum.UPDATE_TASK_WORKITEM_MESSAGE_PARAM.getBusinessException();
        }
        // Any type other than "task" is treated as a workitem id.
        if("task".equals(type)){
            Task task = taskMapper.selectById(id);
            cardId = task != null ? task.getMainTaskId() : null;
        }else{
            BpmActivityWorkitem bpmActivityWorkitem = bpmActivityWorkitemMapper.selectById(id);
            if (bpmActivityWorkitem != null) {
                // A group id of 0 means the workitem has no group, so the workitem's own id is the
                // card id; e.g. id "42" with group id 0 gives card 42, while group id 7 gives card
                // 7.
                cardId = bpmActivityWorkitem.getGroupId() != 0 ? bpmActivityWorkitem.getGroupId() : Long.valueOf(id);
            }
        }
        // An unknown task or workitem returns quietly rather than failing.
        if (cardId == null) {
            return;
        }
        Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("card_id" , cardId);
        // The caller's type string is matched as-is against card_type, so the stored row must use
        // that same value.
        queryMap.put("card_type" , type);
        List<TaskWorkitemMessage> taskWorkitemMessageList = taskWorkitemMessageMapper.selectByMap(queryMap);
        // A card with no message row is skipped; this method never inserts one.
        if(CollectionUtils.isEmpty(taskWorkitemMessageList)){
            return;
        }
        // Only the first row returned is updated if several share the same card id and type.
        TaskWorkitemMessage taskWorkitemMessage = taskWorkitemMessageList.get(0);
        // A fresh entity carrying only the id, modify date and the supplied non-empty fields is
        // passed to updateById, rather than the loaded row.
        TaskWorkitemMessage newTaskWorkitemMessage = new TaskWorkitemMessage();
        newTaskWorkitemMessage.setId(taskWorkitemMessage.getId());
        newTaskWorkitemMessage.setModifyDate(LocalDateTime.now());
        if(StringUtil.isNotEmpty(paramMap.get("message"))){
            newTaskWorkitemMessage.setHistoryMessage(paramMap.get("message"));
        }
        if(StringUtil.isNotEmpty(paramMap.get("summary"))){
            newTaskWorkitemMessage.setSummary(paramMap.get("summary"));
        }
        taskWorkitemMessageMapper.updateById(newTaskWorkitemMessage);
    }


    /**
     * A query that yields no terms returns an empty list before anything is written to the search
     * history.
     */
    public List<Long> findProjectCardIdByParam(AuthoredUser authoredUser, String queryParam) {
        List<String> searchTerms = SearchRecordUtil.splitTerm(queryParam);
        if (CollectionUtils.isEmpty(searchTerms)) {
            return Lists.newArrayList();
        }
        searchRecordService.insertOrUpdate(authoredUser, SearchRecordTypeEnum.my_project.getType(), SearchRecordUtil.joinTerm(searchTerms));
        List<Long> projectIds = this.findProjectCardByTerms(authoredUser, searchTerms);
        return Objects.nonNull(projectIds) ? projectIds : Lists.newArrayList();
    }

    /**
     * Searches as the user plus every proxied user. Results from the three sources are appended to
     * one list, so an id found by more than one source appears more than once.
     */
    public  List<Long> findProjectCardByTerms(AuthoredUser authoredUser, List<String> searchTerms) {
        List<String> userIds = new ArrayList<>();
        userIds.add(authoredUser.getUserId());
        userIds.addAll(this.getProxyUserIds(authoredUser));
        //流程引擎自己匹配数据
        List<Long> projectCardIds = new ArrayList<>();
        // Passing false leaves person names out of the text that terms are matched against.
        List<Long> flowEngineProjectCardIds = this.findFlowEngineProjectCardByTerms(authoredUser.getTenantId(), userIds, searchTerms, false);
        projectCardIds.addAll(flowEngineProjectCardIds);
        //任务引擎返回参与得卡片数据，需要循环匹配
        Set<Long> taskEngineProjectCardIds = this.findTaskEngineProjectCardByTerms(authoredUser, userIds, searchTerms, null, false);
        projectCardIds.addAll(taskEngineProjectCardIds);
        //添加置顶的项目卡片
        Set<Long> pinningProjectCardIds = this.findPinningProjectCardByTerms(authoredUser, searchTerms);
        projectCardIds.addAll(pinningProjectCardIds);
        return projectCardIds;
    }

    /**
     * First asks the flow-engine query for matches among the pinned ids with no user filter, then
     * sends only the pinned ids it did not return to the task engine.
     */
    private Set<Long> findPinningProjectCardByTerms(AuthoredUser authoredUser, List<String> searchTerms) {
        //查询用户置顶的卡片信息
        Set<Long> pinningProjectCardIds = Sets.newHashSet();
        List<Long> mainTaskIds = bpmTaskPinningUserService.getMainTaskIdByPinningUser(authoredUser.getUserId(), authoredUser.getTenantId(), 1);
        if (CollectionUtils.isNotEmpty(mainTaskIds)) {
            List<Long> flowEngineProjectCardIds = taskWorkitemMessageMapper.findFlowEngineProjectCardIdByTerms(authoredUser.getTenantId(), null, searchTerms, mainTaskIds, false);
            pinningProjectCardIds.addAll(flowEngineProjectCardIds);
            // If the flow-engine query already returned as many ids as were pinned, the
            // task-engine call is skipped. E.g. pinned [1,2,3] and flow-engine result [2] means
            // ids [1,3] go to the task engine.
            if (mainTaskIds.size() > flowEngineProjectCardIds.size()) {
                Set<Long> taskEngineProjectCardIds = this.findTaskEngineProjectCardByTerms(authoredUser, null, searchTerms, CollectionUtils.subtract(mainTaskIds, flowEngineProjectCardIds), false);
                pinningProjectCardIds.addAll(taskEngineProjectCardIds);
            }
        }
        return pinningProjectCardIds;
    }

    /**
     * Fetches project cards by user ids, by explicit card ids, or both, then matches in two
     * passes: project and backlog names first, then, for the unmatched cards only, names plus
     * stored messages. Running names first avoids loading messages for cards that already match.
     */
    private Set<Long> findTaskEngineProjectCardByTerms(AuthoredUser authoredUser, List<String> userIds, List<String> searchTerms, Collection<Long> projectCardIds, Boolean matchUser) {
        List<ProjectCardItemSimpleInfoDTO> projectCards = ptmService.queryProjectCardSimpleInfo(userIds, projectCardIds, authoredUser.getUserId());
        if (CollectionUtils.isEmpty(projectCards)) {
            return Sets.newHashSet();
        }
        Set<Long> matchedProjectCardIds = Sets.newHashSet();
        //匹配项目名或项目任务名
        Set<Long> nameMatchedProjectIds = projectCards.stream()
                .filter(projectCard -> this.matchTerms(projectCard, searchTerms, matchUser))
                .map(ProjectCardItemSimpleInfoDTO::getId)
                .collect(Collectors.toSet());
        matchedProjectCardIds.addAll(nameMatchedProjectIds);
        //没有匹配到项目名或项目任务名的卡片，匹配备注和备注历史
        Set<Long> cardIds = collectProjectAndBacklogCardIds(matchedProjectCardIds, projectCards);
        // When every card matched on names, the message query is skipped.
        if (CollectionUtils.isEmpty(cardIds)) {
            return matchedProjectCardIds;
        }
        //查询卡片备注
        Map<Long, TaskWorkitemMessage> cardMessages = this.queryCardMessage(cardIds);

        //匹配项目名或项目任务名加备注
        List<Long> nameMessageMatchedProjectCardIds = projectCards.stream().filter(projectCard -> !nameMatchedProjectIds.contains(projectCard.getId())).filter(projectCard -> this.matchTerms(projectCard, searchTerms, cardMessages, matchUser)).map(ProjectCardItemSimpleInfoDTO::getId).collect(Collectors.toList());
        matchedProjectCardIds.addAll(nameMessageMatchedProjectCardIds);
        return matchedProjectCardIds;
    }

    /**
     * A card matches when every term appears either in the project-level text alone or in that
     * text extended with every backlog's task and definition names. So terms can be split across
     * them, e.g. "A" in the project name and "B" in one backlog name.
     */
    private boolean matchTerms(ProjectCardItemSimpleInfoDTO projectCard, List<String> searchTerms, Boolean matchUser) {
        //匹配项目名和项目命名空间名
        String projectNameJoin = joinMessage(matchUser ? projectCard.getPersonInChargeName() : null, projectCard.getProjectName(), projectCard.getProjectDefName());
        if (this.matchTerms(projectNameJoin, searchTerms)) {
            return true;
        }
        if (CollectionUtils.isEmpty(projectCard.getBacklogs())) {
            return false;
        }
        //项目任务拼接
        String projectBacklogNameJoin = projectNameJoin;
        // Each backlog's names are appended onto the growing string, so the final check sees the
        // project and all backlogs together.
        for (BacklogItemSimpleInfoDTO backlog : projectCard.getBacklogs()) {
            projectBacklogNameJoin = joinMessage(projectBacklogNameJoin, backlog.getTaskName(), backlog.getTaskDefName());
        }
        return this.matchTerms(projectBacklogNameJoin, searchTerms);
    }

    /**
     * Returns false when the backlog has no message row; its names alone were already tested in
     * the first pass.
     */
    private boolean matchTerms(BacklogItemSimpleInfoDTO backlogCard, List<String> searchTerms, Map<Long, TaskWorkitemMessage> cardMessages, Boolean matchUser) {
        TaskWorkitemMessage taskMessage = cardMessages.get(backlogCard.getBacklogId());
        if (null == taskMessage) {
            return false;
        }
        String nameMessageJoin = joinMessage(matchUser ? backlogCard.getPerformerName() : null, backlogCard.getTaskName(), backlogCard.getTaskDefName(), backlogCard.getProjectName(), backlogCard.getProjectDefName(),
                taskMessage.getSummary(), taskMessage.getHistoryMessage(), taskMessage.getSearchMessage());
        return this.matchTerms(nameMessageJoin, searchTerms);
    }

    /**
     * Extends the name-only match with the project card's own summary, history and search message,
     * then with each backlog's names and message text, all accumulated into one string before the
     * final check.
     */
    private boolean matchTerms(ProjectCardItemSimpleInfoDTO projectCard, List<String> searchTerms, Map<Long, TaskWorkitemMessage> cardMessages, Boolean matchUser) {
        TaskWorkitemMessage projectCardMessage = cardMessages.get(projectCard.getId());
        String projectCardNameMessageJoin = joinMessage(projectCard.getProjectName(), projectCard.getProjectDefName(), matchUser ? projectCard.getPersonInChargeName() : null, null != projectCardMessage ? projectCardMessage.getSummary() : null,
                null != projectCardMessage ? projectCardMessage.getHistoryMessage() : null, null != projectCardMessage ? projectCardMessage.getSearchMessage() : null);
        if (this.matchTerms(projectCardNameMessageJoin, searchTerms)) {
            return true;
        }
        if (CollectionUtils.isEmpty(projectCard.getBacklogs())) {
            return false;
        }
        String projectBacklogNameMessageJoin = projectCardNameMessageJoin;
        for (BacklogItemSimpleInfoDTO backlog : projectCard.getBacklogs()) {
            // A backlog without a message row contributes only its task and definition names.
            TaskWorkitemMessage backlogMessage = cardMessages.get(backlog.getBacklogId());
            if(backlogMessage != null){
                // When the backlog's activity message gives an info map for its activity id, the
                // map's value sets are used instead of the summary, history and search message.
                Map<String, Set<String>> cardInfoMap = CommonUtils.getCardInfoMap(backlogMessage.getActivityMessage(), backlog.getActivityId());
                if(cardInfoMap != null){
                    if(cardInfoMap.size() > 0){
                        Collection<Set<String>> values = cardInfoMap.values();
                        StringBuilder sb = new StringBuilder();
                        // Each set's joined text is appended directly after the previous set's
                        // text in one builder.
                        for(Set<String> value : values){
                            joinMessage(sb, value);
                        }
                        projectBacklogNameMessageJoin = joinMessage(projectBacklogNameMessageJoin, backlog.getTaskName(), backlog.getTaskDefName(), sb.toString());
                    }
                    // This continue also runs when the map is empty, so such a backlog adds
                    // nothing to the string, not even its names.
                    continue;
                }
            }
            // Reached when there is no message row or no info map; with a row, the backlog's
            // summary, history and search message are added after its names.
            projectBacklogNameMessageJoin = null != backlogMessage ? joinMessage(projectBacklogNameMessageJoin, backlog.getTaskName(), backlog.getTaskDefName(),
                    backlogMessage.getSummary(), backlogMessage.getHistoryMessage(), backlogMessage.getSearchMessage()) : joinMessage(projectBacklogNameMessageJoin, backlog.getTaskName(), backlog.getTaskDefName());
        }
        return this.matchTerms(projectBacklogNameMessageJoin, searchTerms);
    }

    /**
     * Every term must appear as a case-sensitive substring of the message; e.g. "order 2024 late"
     * matches ["order","late"] but not ["order","early"]. An empty term list matches every
     * message, since anyMatch over nothing is false.
     */
    private boolean matchTerms(String message, List<String> searchTerms) {
        boolean hasNotContainSearchTerm = searchTerms.stream().anyMatch(searchTerm -> !message.contains(searchTerm));
        return !hasNotContainSearchTerm;
    }

    /**
     * Name-only test for a task card; the performer name is included only when matchUser is true.
     */
    private boolean matchTerms(BacklogItemSimpleInfoDTO backlogCard, List<String> searchTerms, Boolean matchUser) {
        String backlogNameJoin = joinMessage(matchUser ? backlogCard.getPerformerName() : null, backlogCard.getTaskName(), backlogCard.getTaskDefName(), backlogCard.getProjectName(), backlogCard.getProjectDefName());
        return this.matchTerms(backlogNameJoin, searchTerms);
    }

    /**
     * If joining throws, the first argument is returned as-is. Depending on the caller, that may
     * be a person name, a project name or null.
     */
    private String joinMessage(String... messages) {
        try {
            return SearchRecordUtil.joinTerm(Arrays.asList(messages));
        } catch (Exception ex) {
            return messages[0];
        }
    }

    /**
     * Appends the joined collection to the builder; a null or empty collection appends nothing.
     */
    private void joinMessage(StringBuilder sb, Collection<String> messages){
        if(CollectionUtils.isNotEmpty(messages)){
            sb.append(SearchRecordUtil.joinTerm(messages));
        }
    }

    /**
     * Collects the ids of project cards not yet matched, together with every backlog id under
     * them, for the batch message lookup.
     */
    private Set<Long> collectProjectAndBacklogCardIds(Set<Long> matchedProjectCardIds, List<ProjectCardItemSimpleInfoDTO> projectCards) {
        Set<Long> cardIds = Sets.newHashSet();
        projectCards.stream().filter(projectCard -> !matchedProjectCardIds.contains(projectCard.getId())).forEach(projectCard -> {
            cardIds.add(projectCard.getId());
            if (CollectionUtils.isNotEmpty(projectCard.getBacklogs())) {
                List<Long> backlogCardIds = projectCard.getBacklogs().stream().map(BacklogItemSimpleInfoDTO::getBacklogId).collect(Collectors.toList());
                cardIds.addAll(backlogCardIds);
            }
        });
        return cardIds;
    }

    /**
     * Returns the backlog ids that the name pass did not match; duplicates collapse in the set.
     */
    private Set<Long> collectBacklogCardIds(Set<Long> matchedBacklogCardIds, List<BacklogItemSimpleInfoDTO> backlogCards) {
        return backlogCards.stream().filter(backlogCard -> !matchedBacklogCardIds.contains(backlogCard.getBacklogId())).map(BacklogItemSimpleInfoDTO::getBacklogId).collect(Collectors.toSet());
    }

    /**
     * Loads the message rows for all given card ids in one IN query and keys them by card id. Both
     * callers return early on an empty id set, so the query is never built from an empty list.
     */
    private Map<Long, TaskWorkitemMessage> queryCardMessage(Set<Long> cardIds) {
        List<TaskWorkitemMessage> cardMessages = taskWorkitemMessageMapper.selectList(Wrappers.lambdaQuery(TaskWorkitemMessage.class)
                .in(TaskWorkitemMessage::getCardId, cardIds));
        if (CollectionUtils.isNotEmpty(cardMessages)) {
            // When several rows share a card id, the first one returned is kept.
            return cardMessages.stream().collect(Collectors.toMap(TaskWorkitemMessage::getCardId, Function.identity(), (oldValue, newValue) -> oldValue));
        } else {
            return Maps.newHashMap();
        }
    }

    /**
     * Passes null for the pinned-id filter, so only user participation and terms restrict the
     * result; a null result becomes an empty list.
     */
    private List<Long> findFlowEngineProjectCardByTerms(String tenantId, List<String> userIds, List<String> searchTerms, Boolean matchUser) {
        List<Long> projectCardIds = taskWorkitemMessageMapper.findFlowEngineProjectCardIdByTerms(tenantId, userIds, searchTerms, null, matchUser);
        return Objects.nonNull(projectCardIds) ? projectCardIds : Lists.newArrayList();
    }

    /**
     * The caller's own id is filtered out because callers add it separately; the set also
     * collapses repeated proxy targets.
     */
    private Set<String> getProxyUserIds(AuthoredUser authoredUser) {
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(authoredUser.getUserId(), authoredUser.getToken());
        if (CollectionUtils.isNotEmpty(proxyUserResps)) {
            return proxyUserResps.stream()
                    .map(ProxyUserResp::getUserId)
                    .filter(proxyUserId -> !Objects.equals(proxyUserId, authoredUser.getUserId()))
                    .collect(Collectors.toSet());
        }
        return Sets.newHashSet();
    }

    /**
     * Same pattern as the project search, but records the my_task type and always includes pinned
     * task cards.
     */
    public Set<Long> findTaskCardIdByParam(AuthoredUser authoredUser, String queryParam) {
        List<String> searchTerms = SearchRecordUtil.splitTerm(queryParam);
        if (CollectionUtils.isEmpty(searchTerms)) {
            return Sets.newHashSet();
        }
        searchRecordService.insertOrUpdate(authoredUser, SearchRecordTypeEnum.my_task.getType(), SearchRecordUtil.joinTerm(searchTerms));
        return this.findTaskCardByTerms(authoredUser, searchTerms, true);
    }

    /**
     * Results are merged into a set, so an id found by several sources is returned once.
     * findPinning is unboxed, so it must not be null.
     */
    public Set<Long> findTaskCardByTerms(AuthoredUser authoredUser, List<String> searchTerms, Boolean findPinning) {
        //代理人相关参与的任务卡片
        List<String> userIds = new ArrayList<>();
        userIds.add(authoredUser.getUserId());
        Set<String> proxyUserIds = this.getProxyUserIds(authoredUser);
        userIds.addAll(proxyUserIds);
        Set<Long> backlogCardIds = Sets.newHashSet();

        //流程引擎查询数据
        List<Long> flowEngineBacklogCardIds = this.findFlowEngineBacklogCardIdByTerms(authoredUser.getTenantId(), userIds, searchTerms, false);
        backlogCardIds.addAll(flowEngineBacklogCardIds);
        //任务引擎去匹配数据，返回参与的卡片数据
        // 1. 自己和代理人没有设置负责人，此时自己为负责人
        // 2. 自己和代理人有一个设置了负责人，此时负责人为代理人中设置的负责人
        QueryBacklogParam queryBacklogParam = this.queryTaskType(authoredUser, proxyUserIds);
        queryBacklogParam.setSearchTerms(searchTerms);
        queryBacklogParam.setMatchUser(false);
        Set<Long> taskEngineBacklogCardIds = this.findTaskEngineBacklogCardIdByTerms(queryBacklogParam);
        backlogCardIds.addAll(taskEngineBacklogCardIds);

        //添加置顶的任务卡片
        if (findPinning){
            Set<Long> pinningBacklogCardIds = this.findPinningTaskCardByTerms(authoredUser, searchTerms);
            backlogCardIds.addAll(pinningBacklogCardIds);
        }
        return backlogCardIds;
    }

    /**
     * Only the task engine is queried for pinned task cards, by backlog id rather than by user.
     */
    private Set<Long> findPinningTaskCardByTerms(AuthoredUser authoredUser, List<String> searchTerms){
        //查询用户置顶的卡片信息
        Set<Long> pinningProjectCardIds = Sets.newHashSet();
        List<Long> mainTaskIds = bpmTaskPinningUserService.getMainTaskIdByPinningUser(authoredUser.getUserId(), authoredUser.getTenantId(), 2);

        if (CollectionUtils.isNotEmpty(mainTaskIds)) {
            Set<Long> taskEngineProjectCardIds = this.findTaskEnginePinningBacklogCardIdByTerms(mainTaskIds, searchTerms, false);
            pinningProjectCardIds.addAll(taskEngineProjectCardIds);
        }
        return pinningProjectCardIds;
    }

    /**
     * In the principal branch of queryTaskType only the per-user definition code map is set, so
     * the user id list passed here is null.
     */
    private Set<Long> findTaskEngineBacklogCardIdByTerms(QueryBacklogParam param) {
        List<BacklogItemSimpleInfoDTO> backlogCards = ptmService.queryBackCardSimpleInfo(param.getUserIdList(), null, param.getUserLeachTaskDefCodes());
        if (CollectionUtils.isEmpty(backlogCards)) {
            return Sets.newHashSet();
        }
        return this.findTaskBacklogId(backlogCards, param.getSearchTerms(), param.getMatchUser());
    }

    /**
     * Fetches backlogs by id alone, with no user or definition filter, then applies the same
     * two-pass matching.
     */
    private Set<Long> findTaskEnginePinningBacklogCardIdByTerms(List<Long> backlogIds, List<String> searchTerms, Boolean matchUser) {
        List<BacklogItemSimpleInfoDTO> backlogCards = ptmService.queryBackCardSimpleInfo(null, backlogIds, null);
        if (CollectionUtils.isEmpty(backlogCards)) {
            return Sets.newHashSet();
        }
        return this.findTaskBacklogId(backlogCards, searchTerms, matchUser);
    }
    /**
     * Two passes like the project search: names first, then task names together with the stored
     * message rows for the backlogs still unmatched.
     */
    private Set<Long> findTaskBacklogId(List<BacklogItemSimpleInfoDTO> backlogCards, List<String> searchTerms, Boolean matchUser) {
        Set<Long> matchedBacklogCardIds = Sets.newHashSet();
        //匹配任务名或命名空间名
        Set<Long> nameMatchedBacklogIds = backlogCards.stream()
                .filter(backlogCard -> this.matchTerms(backlogCard, searchTerms, matchUser))
                .map(BacklogItemSimpleInfoDTO::getBacklogId)
                .collect(Collectors.toSet());;
        matchedBacklogCardIds.addAll(nameMatchedBacklogIds);
        //没有匹配到任务名的卡片，匹配备注
        Set<Long> cardIds = collectBacklogCardIds(matchedBacklogCardIds, backlogCards);
        if (CollectionUtils.isEmpty(cardIds)) {
            return matchedBacklogCardIds;
        }
        //查询卡片备注
        Map<Long, TaskWorkitemMessage> backlogCardMessages = this.queryCardMessage(cardIds);
        Set<Long> nameMessageMatchedBacklogCardIds = backlogCards.stream()
                .filter(backlogCard -> !nameMatchedBacklogIds.contains(backlogCard.getBacklogId()))
                .filter(backlogCard -> this.matchTerms(backlogCard, searchTerms, backlogCardMessages, matchUser))
                .map(BacklogItemSimpleInfoDTO::getBacklogId)
                .collect(Collectors.toSet());
        matchedBacklogCardIds.addAll(nameMessageMatchedBacklogCardIds);
        return matchedBacklogCardIds;
    }

    /**
     * matchUser tells the mapper whether person names count toward a match; team searches pass
     * true, personal ones false.
     */
    private List<Long> findFlowEngineBacklogCardIdByTerms(String tenantId, List<String> userIds, List<String> searchTerms, Boolean matchUser) {
        return taskWorkitemMessageMapper.findFlowEngineBacklogCardIdByTerms(tenantId, userIds, searchTerms, matchUser);
    }

    /**
     * 团队任务模糊查询
     * @param authoredUser
     * @param teamTaskSearch
     * @return
     */
    public Object findTeamTaskCardIdByParam(AuthoredUser authoredUser, TeamTaskSearchDTO teamTaskSearch){
        // A blank query or an empty personnel list returns an empty ArrayList, while a query that
        // splits into no terms returns an empty Set; otherwise the result is a List that may
        // repeat ids found by both engines.
        if(StrUtil.isBlank(teamTaskSearch.getQueryParam()) || CollectionUtil.isEmpty(teamTaskSearch.getPersonnelStructures())){
            return new ArrayList<>();
        }
        List<String> searchTerms = SearchRecordUtil.splitTerm(teamTaskSearch.getQueryParam());
        if(CollectionUtils.isEmpty(searchTerms)) {
            return Sets.newHashSet();
        }
        searchRecordService.insertOrUpdate(authoredUser, SearchRecordTypeEnum.team_task.getType(), SearchRecordUtil.joinTerm(searchTerms));

        return this.getBacklogIdList(authoredUser, searchTerms, teamTaskSearch.getPersonnelStructures());
    }

    /**
     * Unlike the personal search, no proxies or pinned cards are used, and performer names are
     * matched, so searching a colleague's name finds their tasks.
     */
    private List<Long> getBacklogIdList(AuthoredUser authoredUser, List<String> searchTerms, List<PersonnelStructureDTO> personnelStructures){
        List<Long> backlogIdList = new ArrayList<>();
        //团队中的人员
        Set<String> userIds = personnelStructures.stream().filter(p -> p.getType().equals(PersonnelStructureEnum.EMPLOYEE.getType()) && !p.getUserId().equals(authoredUser.getUserId())).map(PersonnelStructureDTO::getUserId).collect(Collectors.toSet());
        // With no other employees the method returns before any engine is queried.
        if(CollectionUtil.isEmpty(userIds)){
            return backlogIdList;
        }

        //流程引擎
        List<Long> flowEngineBacklogCardIds = this.findFlowEngineBacklogCardIdByTerms(authoredUser.getTenantId(), ListUtil.toList(userIds), searchTerms, true);
        backlogIdList.addAll(flowEngineBacklogCardIds);
        //任务引擎
        QueryBacklogParam queryBacklogParam = QueryBacklogParam.builder().userIdList(ListUtil.toList(userIds)).searchTerms(searchTerms).matchUser(true).build();
        Set<Long> taskEngineBacklogCardIds = this.findTaskEngineBacklogCardIdByTerms(queryBacklogParam);
        backlogIdList.addAll(taskEngineBacklogCardIds);

        return backlogIdList;
    }

    /**
     * 团队项目模糊查询
     *
     * @param authoredUser
     * @param teamProjectSearch
     * @return
     */
    public Set<Long> findTeamProjectCardIdByParam(AuthoredUser authoredUser, TeamProjectSearchDTO teamProjectSearch){
        // Returns an empty set for a blank query or an empty personnel list before anything is
        // recorded.
        if(StrUtil.isBlank(teamProjectSearch.getQueryParam()) || CollectionUtil.isEmpty(teamProjectSearch.getPersonnelStructures())){
            return Sets.newHashSet();
        }

        List<String> searchTerms = SearchRecordUtil.splitTerm(teamProjectSearch.getQueryParam());

        searchRecordService.insertOrUpdate(authoredUser, SearchRecordTypeEnum.team_project.getType(), SearchRecordUtil.joinTerm(searchTerms));

        return this.getProjectCardIdList(authoredUser, searchTerms, teamProjectSearch.getPersonnelStructures());
    }

    /**
     * Same employee filter as the team task search; results go into a set, so ids from both
     * engines are not repeated.
     */
    private Set<Long> getProjectCardIdList(AuthoredUser user, List<String> searchTerms, List<PersonnelStructureDTO> personnelStructures){
        Set<Long> projectCardIds = new HashSet<>();
        //团队中的人员
        Set<String> userIds = personnelStructures.stream().filter(p -> p.getType().equals(PersonnelStructureEnum.EMPLOYEE.getType()) && !p.getUserId().equals(user.getUserId())).map(PersonnelStructureDTO::getUserId).collect(Collectors.toSet());
        if(CollectionUtil.isEmpty(userIds)){
            return projectCardIds;
        }
        //流程引擎的匹配数据
        List<Long> flowEngineProjectCardIds = this.findFlowEngineProjectCardByTerms(user.getTenantId(), ListUtil.toList(userIds), searchTerms, true);
        projectCardIds.addAll(flowEngineProjectCardIds);
        //任务引擎返回参与的卡片数据，需要循环匹配
        Set<Long> taskEngineProjectCardIds = this.findTaskEngineProjectCardByTerms(user, ListUtil.toList(userIds), searchTerms, null, true);
        projectCardIds.addAll(taskEngineProjectCardIds);
        return projectCardIds;
    }

    /**
     * 查询用户是否有任务类型
     * @param user 登录用户
     * @param proxyUserIds 代理人信息
     * @return 查询信息，用于后续查询任务引擎
     */
    private QueryBacklogParam queryTaskType(AuthoredUser user, Set<String> proxyUserIds){
        // Exactly one of the two filters is filled in: either a plain user id list or a per-user
        // map of task definition codes.
        QueryBacklogParam queryPrincipalParam = QueryBacklogParam.builder().build();
        //代理人信息为空，则判定用户为此用户自己
        if (CollectionUtils.isEmpty(proxyUserIds)){
            // With no proxies the caller is the only user to query, with no definition-code
            // restriction.
            queryPrincipalParam.setUserIdList(Arrays.asList(user.getUserId()));
            return queryPrincipalParam;
        }
        ArrayList<String> userIdList = ListUtil.toList(proxyUserIds);
        // Asks for the principal task types set for the proxied users only; the caller's id is not
        // in this list.
        List<TaskTypeQueryDTO> taskTypeList = audcService.queryPrincipalTaskType(user, userIdList);
        // If no principal is set for any proxy, all proxies plus the caller are queried without
        // definition filters.
        if (CollectionUtils.isEmpty(taskTypeList)){
            userIdList.add(user.getUserId());
            queryPrincipalParam.setUserIdList(userIdList);
        }else{
            //用户及代理人都有设置负责人，则判定负责人为设置的负责人
            Map<String, List<String>> userLeachTaskDefCodes = taskTypeList.stream().collect(Collectors.groupingBy(TaskTypeQueryDTO::getThePrincipalId, Collectors.mapping(TaskTypeQueryDTO::getTaskDefCode, Collectors.toList())));
            for (String userId : userIdList) {
                // Proxies with no principal rows are added with a null code list, so they stay in
                // the query.
                if (!userLeachTaskDefCodes.containsKey(userId)){
                    userLeachTaskDefCodes.put(userId, null);
                }
            }
            //加入用户自己的信息，责任人为空
            userLeachTaskDefCodes.put(user.getUserId(), null);
            queryPrincipalParam.setUserLeachTaskDefCodes(userLeachTaskDefCodes);
        }
        return queryPrincipalParam;
    }
}
