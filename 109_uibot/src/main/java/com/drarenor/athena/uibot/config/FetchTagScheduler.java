/*
 * Copies the tags and field metadata of tasks from ThemeMapService into the WordTaskTag and
 * WordTaskMetadata tables on a cron schedule. fetchTags reads the first page, works out the page
 * count from that page's total, and then reads the remaining pages one by one through
 * queryAndSaveBatch. Each page is saved through the Spring bean of this class, so
 * removeAndSaveBatch runs in its own transaction and replaces the rows for the page's activity and
 * action ids. For each task, markTagOnField first hangs tags on the leaf fields of the action's
 * MetadataField tree, and buildCollect then walks the same tree, turning tagged leaves into tag
 * rows and untagged leaves into metadata rows.
 */
package com.drarenor.athena.uibot.config;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.PageUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.dao.WordTaskMetadataDao;
import com.drarenor.athena.uibot.dao.WordTaskTagDao;
import com.drarenor.athena.uibot.domain.word.WordTaskMetadata;
import com.drarenor.athena.uibot.domain.word.WordTaskTag;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataField;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.support.thememap.domain.Task;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.support.thememap.param.WordDimension;
import com.drarenor.athena.uibot.support.thememap.param.req.TaskPageRequest;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskResponse;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.UiBotUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
public class FetchTagScheduler {

    /**
     * Read on every run; null or false makes fetchTags return before any remote call.
     */
    @Value("${uibot.word.tag.fetch.enable}")
    private Boolean fetchEnable;

    @Value("${uibot.word.tag.fetch.cron}")
    private String fetchCron;

    @Resource
    private WordTaskTagDao wordTaskTagDao;

    @Resource
    private WordTaskMetadataDao wordTaskMetadataDao;

    @Resource
    private ThemeMapService themeMapService;

    /**
     * Page size sent with every request and used to turn the reported total into a page count.
     */
    public static final Integer FETCH_PAGE_SIZE = 50;

    /**
     * Triggered by the configured cron; the actual work is passed to ScheduledSignIn.run as
     * fetchTags.
     */
    @Async
    @Scheduled(cron = "${uibot.word.tag.fetch.cron}")
    public void fetchTag() {
        ScheduledSignIn.run(this::fetchTags);
    }

    private void fetchTags() {
        log.info("=== FetchTagEnable: {}, cron: {}", fetchEnable, fetchCron);
        if (BooleanUtils.isNotTrue(fetchEnable)) {
            return;
        }

        log.info("=== FetchTag begin");

        // 记录耗时
        long start = System.currentTimeMillis();
        // 页从0开始
        TaskResponse taskResponse = queryAndSaveBatch(0);
        // 首次就已经获取了一页，默认设置总页为1
        int totalPage = 1;
        // A null response means the first page failed; totalPage then stays 1 and no further page
        // is requested.
        if (taskResponse != null) {
            Integer totalCount = taskResponse.getTotal();
            // Rounds up: a total of 120 with size 50 gives 3 pages, so the loop below fetches
            // pages 1 and 2; a total of 0 gives 0 pages and the loop does not run.
            totalPage = PageUtil.totalPage(totalCount, FETCH_PAGE_SIZE);

            /* 首次获取的数据已保存，因此直接从1开始 */
            for (int i = 1; i < totalPage; i++) {
                // A failed page returns null and is only logged; the loop goes on with the next
                // page.
                queryAndSaveBatch(i);
            }
        }
        // 记录最后耗时
        long cost = System.currentTimeMillis() - start;
        // Guards the division when the total was 0, reporting the whole cost as the average.
        long average = totalPage > 0 ? cost / totalPage : cost;
        log.info("=== FetchTag finish, cost: {}ms, average: {}ms", cost, average);
    }


    /**
     * Fetches one zero-based page and persists it; any exception from the query or the save is
     * logged and turned into null, so the caller only sees a null page.
     */
    private TaskResponse queryAndSaveBatch(int pageNum) {
        try {
            TaskPageRequest taskPageRequest = TaskPageRequest.builder().pageNum(pageNum).pageSize(FETCH_PAGE_SIZE).build();
            TaskResponse taskResponse = themeMapService.queryTaskPage(taskPageRequest);

            // 使用当前 FetchTagScheduler 的代理类调用，目的是解决 @Transactional 在当前类中无效的问题
            SpringUtil.getBean(FetchTagScheduler.class).removeAndSaveBatch(taskResponse);

            return taskResponse;
        } catch (Exception e) {
            log.error("Save batch error", e);
            return null;
        }
    }

    /**
     * Delete and insert share one transaction, so a runtime exception from saveBatch also undoes
     * the delete for the same page. Every existing row whose id appears on this page is replaced:
     * a page with tags for activities A and B drops all older A and B tag rows first. An empty
     * list skips both its delete and its insert.
     */
    @Transactional
    public void removeAndSaveBatch(TaskResponse taskResponsePageResult) {
        if (taskResponsePageResult == null) {
            return;
        }

        List<WordTaskMetadata> wordTaskMetadataList = Lists.newArrayList();
        List<WordTaskTag> wordTaskTagList = Lists.newArrayList();
        buildAndCollect(taskResponsePageResult, wordTaskTagList, wordTaskMetadataList);

        // 原有的需要处理一样的数据，因此直接先删除再新增
        if (CollectionUtils.isNotEmpty(wordTaskTagList)) {
            Set<String> activityIdSet = wordTaskTagList.stream().map(WordTaskTag::getActivityId).collect(Collectors.toSet());
            wordTaskTagDao.remove(Wrappers.lambdaQuery(WordTaskTag.class).in(WordTaskTag::getActivityId, activityIdSet));
            wordTaskTagDao.saveBatch(wordTaskTagList);
        }
        if (CollectionUtils.isNotEmpty(wordTaskMetadataList)) {
            Set<String> actionIdSet = wordTaskMetadataList.stream().map(WordTaskMetadata::getActionId).collect(Collectors.toSet());
            wordTaskMetadataDao.remove(Wrappers.lambdaQuery(WordTaskMetadata.class).in(WordTaskMetadata::getActionId, actionIdSet));
            wordTaskMetadataDao.saveBatch(wordTaskMetadataList);
        }
    }


    /**
     * Fills the two output lists from one page. Only the first category and the first action id of
     * a task are used, and CollUtil.getFirst gives null for a missing or empty list.
     */
    private void buildAndCollect(TaskResponse taskResponsePageResult, List<WordTaskTag> wordTaskTagList, List<WordTaskMetadata> wordTaskMetadataList) {
        List<Task> taskList = taskResponsePageResult.getData();
        Map<String, MetadataField> actionMetaMap = taskResponsePageResult.getActionMetas();

        // 获取任务的所有字段所有的挂载标签
        for (Task task : taskList) {
            String activityId = task.getActivityId();
            String pageCode = task.getPageCode();
            String pattern = task.getPattern();
            String category = task.getCategory();
            Map<String, List<MetadataTagResult>> tagMap = task.getTags();

            String categoryCode = null;
            WordDimension dimension = task.getDimension();
            if (dimension != null) {
                List<String> categories = dimension.getCategories();
                // 只取第一个 categoryCode
                categoryCode = CollUtil.getFirst(categories);
            }

            List<String> actionIds = task.getActionIds();
            String actionId = CollUtil.getFirst(actionIds);
            // actionMetaMap is shared by all tasks of the page, so tasks with the same first
            // actionId work on the same MetadataField object.
            MetadataField metadataField = actionMetaMap.get(actionId);
            if (metadataField == null) {
                /* actionId 没有对应的元数据时跳过不处理 */
                continue;
            }

            // tagMap 的类型 Map<String, List<MetadataTagResult>>
            List<MetadataTagResult> taskTagList = tagMap.getOrDefault(actionId, Lists.newArrayList());
            // 将任务关联的标签key转为字段路径，目的是方便查找
            Map<String, List<ThemeMapTag>> fieldNameMap = taskTagList.stream()
                    .collect(Collectors.toMap(
                            ele -> {
                                // The key is the text after the separator that UiBotUtils.subAfter
                                // finds in the result's toString(); it must equal a leaf's
                                // dataName for markTagOnField to match it. When two results give
                                // the same key, the later one wins through the merge function.
                                String response = ele.toString();
                                return UiBotUtils.subAfter(response, ".");
                            },
                            MetadataTagResult::getTags,
                            (v1, v2) -> v2));

            // 叶子字段挂载标签
            markTagOnField(metadataField, fieldNameMap);

            // 构建基础字段
            WordTaskTag wordTaskTag = new WordTaskTag();
            // Base row holding the task-level fields that buildCollect copies into every leaf row.
            // markTagOnField has to run before buildCollect, because buildCollect chooses between
            // tag rows and metadata rows from the tag lists that markTagOnField sets.
            wordTaskTag.setActivityId(activityId);
            wordTaskTag.setApplication(task.getApplication());
            wordTaskTag.setPageCode(pageCode);
            wordTaskTag.setPattern(pattern);
            wordTaskTag.setCategory(category);
            wordTaskTag.setCategoryCode(categoryCode);
            wordTaskTag.setActionId(actionId);

            // 构建生成WordTaskTag和WordTaskMetadata的集合
            buildCollect(metadataField, wordTaskTag, wordTaskTagList, wordTaskMetadataList);
        }
    }

    /**
     * 根据MetadataField生成WordTaskTag和WordTaskMetadata的集合
     * <p>
     * 此处是递归调用，子字段会根据基础字段（wordTaskTag 中的activityId、pattern等）进行复制，再添加子字段对应的数据，
     * 确保不管在哪层级都能对应上正确的activityId、pattern等基础字段
     *
     * @param metadataField      字段
     * @param wordTaskTag        基础字段
     * @param wordTaskTagList    构建出来的WordTaskTag集合-返回
     * @param wordTaskMetadataList 构建出来的WordTaskMetadata集合-返回
     */
    private void buildCollect(MetadataField metadataField, WordTaskTag wordTaskTag, List<WordTaskTag> wordTaskTagList, List<WordTaskMetadata> wordTaskMetadataList) {
        // An 'object' field with children only recurses; every other field is a leaf. A leaf with
        // tags adds one WordTaskTag per tag, so a leaf with two tags adds two rows that differ
        // only in the tag fields. A leaf with an empty tag list adds one WordTaskMetadata instead,
        // so no leaf lands in both lists.
        String fieldName = metadataField.getDataName();
        String dataType = metadataField.getDataType();
        List<MetadataField> fieldList = metadataField.getField();

        // 判断是否是叶子字段，只用叶子字段设置字段名称
        if ("object".equals(dataType) && CollectionUtils.isNotEmpty(fieldList)) {
            for (MetadataField field : fieldList) {
                buildCollect(field, wordTaskTag, wordTaskTagList, wordTaskMetadataList);
            }
        } else {
            // 基础的wordTaskTag直接拷贝
            WordTaskTag wordTaskTagInner = BeanUtil.copyProperties(wordTaskTag, WordTaskTag.class);
            wordTaskTagInner.setWordCode(fieldName);
            wordTaskTagInner.setWordDataType(dataType);

            List<ThemeMapTag> tagList = metadataField.getTagList();
            if (CollectionUtils.isNotEmpty(tagList)) {
                for (ThemeMapTag tag : tagList) {
                    // 如果存在多个tag，因此需要重新初始化wordTaskTagInner
                    wordTaskTagInner = BeanUtil.copyProperties(wordTaskTagInner, WordTaskTag.class);
                    // Without a fresh copy each add would put the same object into the list, and
                    // every row would end up with the last tag's values.
                    wordTaskTagInner.setTagId(tag.getId());
                    wordTaskTagInner.setTagCode(tag.getCode());
                    wordTaskTagInner.setTagName(tag.getName());
                    wordTaskTagInner.setTagCategory(tag.getCategory());
                    wordTaskTagList.add(wordTaskTagInner);
                }
            } else {
                WordTaskMetadata wordTaskMetadata = new WordTaskMetadata();
                wordTaskMetadata.setActionId(wordTaskTag.getActionId());
                wordTaskMetadata.setWordCode(fieldName);
                wordTaskMetadata.setWordDataType(dataType);
                wordTaskMetadataList.add(wordTaskMetadata);
            }
        }
    }

    /**
     * 叶子字段挂载标签
     *
     * @param metadataField 字段
     * @param fieldNameMap  字段 Map<key: 字段名称, value: 字段标签列表>
     */
    private void markTagOnField(MetadataField metadataField, Map<String, List<ThemeMapTag>> fieldNameMap) {
        // Uses the same leaf test as buildCollect, so both walks reach the same leaves. Every leaf
        // gets a list, empty when its dataName has no key, and that list replaces any set by an
        // earlier task sharing this tree.
        String fieldName = metadataField.getDataName();
        String dataType = metadataField.getDataType();
        List<MetadataField> fieldList = metadataField.getField();
        // 判断是否是叶子字段，只用叶子字段设置字段名称
        if ("object".equals(dataType) && CollectionUtils.isNotEmpty(fieldList)) {
            for (MetadataField field : fieldList) {
                markTagOnField(field, fieldNameMap);
            }
        } else {
            metadataField.setTagList(fieldNameMap.getOrDefault(fieldName, Lists.newArrayList()));
        }
    }
}
