/*
 * Counts a user's backlog task cards for each statistics group, and supplies the grouping rules
 * and their selectable values localized to the request locale. backlogQuantity loads the user's
 * task cards once and appends seven default groups to the requested ones. It then runs one
 * statistic per group in parallel on the shared thread pool, each over the same card list, and
 * returns the results in group order. getGroupRule builds system rule nodes from a JSON
 * configuration entry and narrows them to the codes the tenant has configured. groupRuleOptions
 * answers with a fixed list for the overdue rule and asks the theme map service for any other
 * rule.
 */
package com.drarenor.athena.atmc.semc.serviceImpl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.application.dto.request.TodoBackLogNumReq;
import com.drarenor.athena.atmc.application.dto.response.task.TaskCardResp;
import com.drarenor.athena.atmc.application.service.query.backlog.BacklogQueryCountingQryService;
import com.drarenor.athena.atmc.backlog.impl.BacklogService;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.core.concurrent.pool.DynamicThreadPool;
import com.drarenor.athena.atmc.http.domain.SemcNodeVo;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.semc.dto.BacklogQuantityDTO;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticEnum;
import com.drarenor.athena.atmc.semc.groupstatistic.GroupStatisticExecuteContext;
import com.drarenor.athena.atmc.semc.groupstatistic.impl.GroupStatisticHandlerContext;
import com.drarenor.athena.atmc.semc.service.SemcService;
import com.drarenor.athena.atmc.util.LanguageUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class SemcServiceImpl implements SemcService {
    private static final Logger log = LoggerFactory.getLogger(SemcServiceImpl.class);

    @Autowired
    private BacklogService backlogService;

    @Autowired
    private GroupStatisticHandlerContext groupStatisticHandlerContext;
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private ConfigService configService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private BacklogQueryCountingQryService backlogQueryCountingQryService;
    /**
     * Executor for the per-group statistic tasks in backlogQuantity; all groups of one request run
     * on it concurrently, and the calling thread blocks until they finish.
     */
    @Autowired
    private DynamicThreadPool taskExecutor;
    /**
     * Fixed value options for the groupByOverdue rule, parsed once at class load; their codes
     * overdue, complete and advance match three of the default group values appended in
     * addDefaultGroup.
     */
    private static final List<SemcNodeVo> OVERDUE_SYSTEM_VALUES = JsonUtils.jsonToListObject("[{\"name\":\"逾时任务\",\"code\":\"overdue\",\"type\":\"system\",\"lang\":{\"name\":{\"zh_TW\":\"逾時任務\",\"en_US\":\"Over Due\",\"zh_CN\":\"逾时任务\"}}},{\"name\":\"当日需完成任务\",\"code\":\"complete\",\"type\":\"system\",\"lang\":{\"name\":{\"zh_TW\":\"當日需完成任務\",\"en_US\":\"complete\",\"zh_CN\":\"当日需完成任务\"}}},{\"name\":\"可提前处理任务\",\"code\":\"advance\",\"type\":\"system\",\"lang\":{\"name\":{\"zh_TW\":\"可提前處理任務\",\"en_US\":\"advance\",\"zh_CN\":\"可提前处理任务\"}}}]",SemcNodeVo.class);

    /**
     * Rule codes that getGroupRule keeps from the configuration entry; entries with any other
     * code, or with no code, are dropped.
     */
    private static final List<String> FILTER_SYSTEM_CODES = Lists.newArrayList("groupByOverdue", "groupByProjectType", "groupByTaskType");

    @Override
    public List<SemcGroupDTO> backlogQuantity(BacklogQuantityDTO backlogQuantityDTO) {
        List<SemcGroupDTO> resultList = new ArrayList<>();
        TodoBackLogNumReq req = new TodoBackLogNumReq();
        req.setClientId(backlogQuantityDTO.getClientId());
        List<TaskCardResp> taskCardRespList = this.backlogQueryCountingQryService.getBacklogListByTenantIdAndUserIdAndCode(backlogQuantityDTO.getUser(), req);
        // 添加默认项(当日到期，可提前，逾时，及其未读项，全部)
        this.addDefaultGroup(backlogQuantityDTO.getGroups());
        List<CompletableFuture<SemcGroupDTO>> futureList = new ArrayList<>();
        for (SemcGroupDTO group : backlogQuantityDTO.getGroups()) {
            // Each group gets its own execution context, so group-specific state is not shared
            // between tasks; the handler is chosen by mapping the group code to a
            // GroupStatisticEnum.
            CompletableFuture<SemcGroupDTO> future = CompletableFuture.supplyAsync(() -> {
                GroupStatisticExecuteContext executeContext = new GroupStatisticExecuteContext();
                executeContext.setBacklogList(taskCardRespList);
                executeContext.setGroup(group);
                return groupStatisticHandlerContext.execute(GroupStatisticEnum.get(group.getGroupCode()), executeContext);
            }, taskExecutor);
            futureList.add(future);
        }
        // Waits for every task; if any task threw, this join rethrows the error wrapped in a
        // CompletionException and no partial result is returned. The second pass then reads the
        // finished values in the same order as the groups.
        CompletableFuture.allOf(futureList.toArray(new CompletableFuture[0])).join();
        futureList.forEach(future -> resultList.add(future.join()));
        return resultList;
    }


    /**
     * Appends seven groups with the default group code and the values complete, unreadComplete,
     * advance, unreadAdvance, overdue, unreadOverdue and all, in that order. Calling it twice on
     * one list adds them twice.
     */
    private void addDefaultGroup(List<SemcGroupDTO> sourceGroupList) {
        List<String> defaultGroupValues = Lists.newArrayList("complete","unreadComplete","advance","unreadAdvance","overdue","unreadOverdue","all");
        for (String groupValue : defaultGroupValues) {
            SemcGroupDTO defaultGroup = new SemcGroupDTO();
            defaultGroup.setGroupCode(GroupStatisticEnum.GROUP_BY_DEFAULT.getKey());
            defaultGroup.setGroupValue(groupValue);
            sourceGroupList.add(defaultGroup);
        }
    }

    /**
     * Each config entry that passes the code filter becomes one system node, named by the
     * localized group-condition message formatted with the entry's name; the nodes are then
     * restricted to codes the tenant has configured.
     */
    @Override
    public List<SemcNodeVo> getGroupRule() {
        List<SemcNodeVo> nodeVos = Lists.newArrayListWithExpectedSize(3);

        // 获取分组配置code信息
        List<SemcNodeVo> tenantGroupConfigCode = themeMapService.getTenantGroupConfigCode();

        // 将默认分组大类信息添加到分组数据
        String configByName = configService.getConfigByName("newDefaultGroupConfig", false);
        String locale = LocaleContextHolder.getLocale().toString();
        if (StringUtils.isNotBlank(configByName)) {
            // The configuration is read as a JSON array of objects with code, name and an optional
            // lang block; a blank value leaves the node list empty.
            List<Map> maps = JsonUtils.jsonToListObject(configByName, Map.class);
            for (Map map : maps) {
                String code = MapUtils.getString(map, "code");
                if (FILTER_SYSTEM_CODES.contains(code)) {
                    SemcNodeVo semcNodeVo = new SemcNodeVo();
                    semcNodeVo.setCode(code);
                    semcNodeVo.setType("system");
                    // This name is the fallback, used when the lang block is absent or has no
                    // non-blank name for the current locale.
                    String condition = messageUtils.getMessageByLangName("semc.group.condition", locale);
                    semcNodeVo.setName(String.format(condition, MapUtils.getString(map, "name")));

                    Map<String, Map<String, Object>> lang = (Map)map.get("lang");
                    if (lang != null) {
                        // Rebuilds the lang block with the same shape (field, then locale, then
                        // text), formatting each text with the condition message of that text's
                        // own locale. For example, {name: {en_US: X}} becomes {name: {en_US: the
                        // en_US condition message formatted with X}}.
                        Map<String, Map<String, Object>> groupLang = new HashMap();
                        lang.forEach((k, v) -> {
                            Map<String, Object> groupLangValue = new HashMap();
                            groupLang.put(k, groupLangValue);
                            v.forEach((k1, v1) -> {
                                groupLangValue.put(k1, String.format(messageUtils.getMessageByLangName("semc.group.condition", k1), v1));
                            });
                        });
                        semcNodeVo.setLang(groupLang);
                        // Picks the current locale's name out of the rebuilt block; a blank result
                        // keeps the fallback name set above.
                        String name = (String)LanguageUtil.getLanguageValue(semcNodeVo.getLang(), "name", locale);
                        if (StringUtils.isNoneBlank(new CharSequence[]{name})) {
                            semcNodeVo.setName(name);
                        }
                    }

                    nodeVos.add(semcNodeVo);
                }
            }
        }

        // 未查询到租户分组配置时不过滤
        if (tenantGroupConfigCode == null) {
            // A null tenant configuration returns every built node unfiltered, whereas an empty
            // one filters all of them out below.
            return nodeVos;
        }

        // Keeps a node only when some tenant entry has an equal code. For example, nodes
        // groupByOverdue and groupByTaskType with tenant codes [groupByTaskType] leave only
        // groupByTaskType. Node codes are never null here, since only codes from
        // FILTER_SYSTEM_CODES were added.
        return nodeVos.stream().filter(e -> {
            for (SemcNodeVo semcNodeVo : tenantGroupConfigCode) {
                if (e.getCode().equals(semcNodeVo.getCode())) {
                    return true;
                }
            }
            return false;
        }).collect(Collectors.toList());
    }

    /**
     * Options for one rule: groupByOverdue is answered from the fixed list and any other code from
     * the theme map service; a null groupCode takes the service branch.
     */
    @Override
    public List<SemcNodeVo> groupRuleOptions(String groupCode) {
        List<SemcNodeVo> codeOptions;
        if ("groupByOverdue".equals(groupCode)) {
            codeOptions = OVERDUE_SYSTEM_VALUES;
        } else {
            codeOptions = themeMapService.getCodeOptions(groupCode);
        }

        if (CollectionUtils.isNotEmpty(codeOptions)) {
            String locale = LocaleContextHolder.getLocale().toString();
            // Overwrites each option's name with its text for the current locale when that text is
            // non-blank; otherwise the existing name stays.
            codeOptions.forEach(e -> {
                String name = (String)LanguageUtil.getLanguageValue(e.getLang(), "name", locale);
                if (StringUtils.isNoneBlank(new CharSequence[]{name})) {
                    e.setName(name);
                }
            });
            return codeOptions;
        }
        // Both an empty and a null option list are reported as null.
        return null;
    }
}
