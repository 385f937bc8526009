/*
 * Collects word rankings from theme-map task metadata on one schedule, then measures on another
 * how far the new rankings drift from the old ones. enhanceWords, reached through enhancedWord,
 * pulls task word metadata for two page codes, registers the ranked words and their category
 * links, and stores one PastWordsRecords row per usable task. deviationCalculate reads back the
 * rows stored today, groups them by dimension category, task and data source, and writes one
 * WordDeviationDegree row per group through saveBatch and calculateDegree. The deviation step only
 * sees records the collection step has saved on the same day. Both jobs share the enhancedEnable
 * switch and return early unless it is true.
 */
package com.drarenor.athena.uibot.config;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.uibot.constant.WordsConstants;
import com.drarenor.athena.uibot.dao.WordDao;
import com.drarenor.athena.uibot.dao.WordDeviationDegreeDao;
import com.drarenor.athena.uibot.domain.word.PastWordsRecords;
import com.drarenor.athena.uibot.domain.word.WordCategory;
import com.drarenor.athena.uibot.domain.word.WordDeviationDegree;
import com.drarenor.athena.uibot.mapper.PastWordsRecordsMapper;
import com.drarenor.athena.uibot.mapper.WordCategoryMapper;
import com.drarenor.athena.uibot.param.req.WordRequest;
import com.drarenor.athena.uibot.support.thememap.param.req.TaskWordsRequest;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskWordResponse;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
public class EnhancedWordScheduler {

    /**
     * Read by both scheduled methods; null counts as off as well as false, because
     * BooleanUtils.isNotTrue treats null as not true.
     */
    @Value("${uibot.word.enhanced.enable}")
    private Boolean enhancedEnable;

    @Value("${uibot.word.enhanced.cron}")
    private String enhancedCron;

    /**
     * Only logged, like enhancedCron; deviationCalculate's schedule comes from its own annotation.
     */
    @Value("${uibot.word.deviationCalculate.cron}")
    private String deviationCalculateCron;

    @Resource
    private ThemeMapService themeMapService;

    @Resource
    private PastWordsRecordsMapper pastWordsRecordsMapper;

    @Resource
    private WordCategoryMapper wordCategoryMapper;

    @Resource
    private WordDeviationDegreeDao wordDeviationDegreeDao;

    @Resource
    private WordDao wordDao;

    /**
     * Stored score-word JSON equal to this text counts as an empty list, and rows holding it in
     * either column are left out of the daily query and the earliest-record lookups.
     */
    private static final String EMPTY_ARR_STR = "[]";

    @Async
    @Scheduled(cron = "${uibot.word.enhanced.cron}")
    public void enhancedWord() {
        // The collection work is passed to ScheduledSignIn.run as a method reference rather than
        // called directly.
        ScheduledSignIn.run(this::enhanceWords);
    }

    private void enhanceWords() {
        log.info("=== WordEnhancedEnable: {}, cron: {}", this.enhancedEnable, this.enhancedCron);
        if (BooleanUtils.isNotTrue(enhancedEnable)) {
            return;
        }

        log.info("=== WordEnhancedEnable begin");
        long start = System.currentTimeMillis();
        // Any exception in the loops lands in the catch below and is only logged, so a failed run
        // does not rethrow and the finish log with its elapsed time is still written.
        try {
            // Each page code is queried separately, while the records, the word cache and the
            // new-word counter accumulate across both.
            List<String> pageCodes = Arrays.asList("task-detail", "project-detail");
            List<PastWordsRecords> pastWordsRecordsList = new ArrayList<>();
            // Passed to wordDao.saveBatchOrSkipWord for every task of both pages; it lives only
            // for this one run.
            Set<String> existWordListLocalCache = new HashSet<>();
            int count = 0;
            for (String pageCode: pageCodes) {
                WordRequest wordRequest = new WordRequest();
                wordRequest.setPageCode(pageCode);
                List<TaskWordResponse> taskWordResponseList = themeMapService.getTasksForWord(
                        TaskWordsRequest.builder().build().copy(wordRequest));
                // Tasks without a dimension are dropped here because their categories are read
                // without a null check below.
                List<TaskWordResponse> getShowMetaDatalist = taskWordResponseList.stream().filter(words -> words.getDimension() != null)
                        .collect(Collectors.toList());
                for (TaskWordResponse taskWordResponse: getShowMetaDatalist) {
                    List<String> categories = taskWordResponse.getDimension().getCategories();
                    if (CollectionUtils.isEmpty(categories)) {
                        continue;
                    }

                    List<TaskWordResponse.DataState> dataStates = taskWordResponse.getDataStates();
                    if (CollectionUtils.isEmpty(dataStates)) {
                        continue;
                    }
                    // Only the first data state's metadata is used; any later states are ignored.
                    TaskWordResponse.ShowMetadata showMetadatas = dataStates.get(0).getShowMetadatas();
                    if (showMetadatas == null) {
                        continue;
                    }

                    List<String> dataSourceNames = taskWordResponse.getDataSourceNames();
                    // Only the first data source name is kept, or null when there is none, and a
                    // null here keeps the record out of the API grouping in deviationCalculate.
                    String dataSourceName = CollectionUtils.isEmpty(dataSourceNames) ? null : dataSourceNames.get(0);
                    PastWordsRecords pastWordsRecords = new PastWordsRecords();
                    // The record joins the batch before the word check below, so a task whose new
                    // score entries yield no field names is still recorded with its score-word
                    // JSON, though no words or category links are written for it.
                    pastWordsRecordsList.add(pastWordsRecords);
                    pastWordsRecords.setPageCode(pageCode);
                    pastWordsRecords.setPattern(taskWordResponse.getPattern());
                    pastWordsRecords.setCategory(taskWordResponse.getCategory());
                    pastWordsRecords.setActivityId(taskWordResponse.getActivityId());
                    pastWordsRecords.setDataSourceName(dataSourceName);
                    // Categories are stored comma-joined; deviationCalculate splits on the same
                    // comma, and the earliest-record lookup matches one whole category between
                    // commas.
                    pastWordsRecords.setDimensionCategories(StringUtils.join(taskWordResponse.getDimension().getCategories(), ","));
                    pastWordsRecords.setNewScoreWords(JsonUtils.objectToString(showMetadatas.getNewScoreWords()));
                    pastWordsRecords.setOldScoreWords(JsonUtils.objectToString(showMetadatas.getOldScoreWords()));

                    // Field names of all new score entries in first-seen order with duplicates
                    // removed, e.g. entries with fields [a, b] and [b, c] give [a, b, c].
                    List<String> words = showMetadatas.getNewScoreWords().stream()
                            .map(TaskWordResponse.NewWordScore::getFields)
                            .flatMap(Collection::stream)
                            .map(TaskWordResponse.WordScoreField::getFieldName)
                            .distinct()
                            .collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(words)) {
                        continue;
                    }

                    // Adds the number returned by saveBatchOrSkipWord, which is what the final log
                    // reports as the new word count.
                    count += wordDao.saveBatchOrSkipWord(words, existWordListLocalCache);
                    // Per category, one query finds the words already linked; unlinked words get a
                    // new link row and linked words get their status updated.
                    categories.forEach(category -> {
                        List<WordCategory> wordCategories = wordCategoryMapper.queryWordsByCategory(category);
                        List<String> existWords = wordCategories.stream().map(WordCategory::getWordCode)
                                .filter(StringUtils::isNotEmpty).collect(Collectors.toList());

                        List<String> newWords = words.stream().filter(word -> !existWords.contains(word)).collect(Collectors.toList());
                        List<WordCategory> wordCategoryList = new ArrayList<>();
                        for (String word: newWords) {
                            WordCategory wordCategory = new WordCategory();
                            // The link id joins word and category with an underscore, e.g. word
                            // amount in category sales gives amount_sales; the status update below
                            // rebuilds ids the same way, so both must keep this format.
                            wordCategory.setWordCategoryId(word + "_" + category);
                            wordCategory.setWordCode(word);
                            wordCategory.setCategoryCode(category);
                            wordCategory.setStatus(1L);
                            wordCategory.setSource(WordsConstants.Source.DESIGNER);
                            wordCategoryList.add(wordCategory);
                        }

                        if (CollectionUtils.isNotEmpty(wordCategoryList)) {
                            wordCategoryMapper.insertBatch(wordCategoryList);
                        }

                        List<String> wordCategoryIds = new ArrayList<>();
                        // remainWords is the complement of newWords within words, so each word
                        // goes to exactly one of the insert or the status update.
                        List<String> remainWords = words.stream().filter(word -> existWords.contains(word)).collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(remainWords)) {
                            remainWords.forEach(word -> {
                                wordCategoryIds.add(word + "_" + category);
                            });

                            if (CollectionUtils.isNotEmpty(wordCategoryIds)) {
                                wordCategoryMapper.updateBatchStatus(wordCategoryIds);
                            }
                        }
                    });
                }
            }

            // All records are written in one batch after both pages finish, so an exception
            // earlier leaves no records for this run even though word and category writes issued
            // before it were already sent.
            if (CollectionUtils.isNotEmpty(pastWordsRecordsList)) {
                pastWordsRecordsMapper.insertBatch(pastWordsRecordsList);
            }

            log.info("=== WordEnhancedEnable new word count: {}", count);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.info("=== WordEnhancedEnable finish, cost: {}ms", System.currentTimeMillis() - start);
    }

    @Async
    @Transactional
    @Scheduled(cron = "${uibot.word.deviationCalculate.cron}")
    public void deviationCalculate() {
        log.info("=== WordEnhancedEnable: {}, deviationCalculateCron: {}", this.enhancedEnable, this.deviationCalculateCron);
        if (BooleanUtils.isNotTrue(enhancedEnable)) {
            return;
        }

        log.info("=== WordDeviationCalculate begin");
        long start = System.currentTimeMillis();
        // The same start-to-end-of-day range picks the input records and removes earlier results,
        // so a second run on the same day replaces that day's rows instead of adding to them.
        DateTime now = DateTime.now();
        DateTime beginOfDay = DateUtil.beginOfDay(now);
        DateTime endOfDay = DateUtil.endOfDay(now);
        // These not-null and not-empty conditions match those in getPastWordsRecordsEarliest, so
        // the baseline is drawn from the same kind of row.
        LambdaQueryWrapper<PastWordsRecords> queryWrapper = Wrappers.lambdaQuery(PastWordsRecords.class)
                .isNotNull(PastWordsRecords::getOldScoreWords)
                .isNotNull(PastWordsRecords::getNewScoreWords)
                .ne(PastWordsRecords::getOldScoreWords, EMPTY_ARR_STR)
                .ne(PastWordsRecords::getNewScoreWords, EMPTY_ARR_STR)
                .ge(PastWordsRecords::getCreateTime, beginOfDay)
                .le(PastWordsRecords::getCreateTime, endOfDay);
        List<PastWordsRecords> pastWordsRecordsList = pastWordsRecordsMapper.selectList(queryWrapper);
        // 创建当天再重新计算删除
        wordDeviationDegreeDao.remove(Wrappers.lambdaQuery(WordDeviationDegree.class)
                .ge(WordDeviationDegree::getCreateTime, beginOfDay)
                .le(WordDeviationDegree::getCreateTime, endOfDay));

        // 构建Map<维度类型，Xx>
        Map<String, List<PastWordsRecords>> categoryCodeMap = new HashMap<>();
        for (PastWordsRecords pastWordsRecords: pastWordsRecordsList) {
            String dimensionCategories = pastWordsRecords.getDimensionCategories();
            // A record listing several categories joins the list of each of them, e.g. "a,b" goes
            // under both a and b and counts toward both averages.
            List<String> categoryCodeList = StrUtil.split(dimensionCategories, ",");
            if (CollectionUtils.isEmpty(categoryCodeList)) {
                continue;
            }
            for (String categoryCode: categoryCodeList) {
                categoryCodeMap.putIfAbsent(categoryCode, Lists.newArrayList());
                categoryCodeMap.get(categoryCode).add(pastWordsRecords);
            }
        }

        // 批量保存每个维度的偏离度到表
        this.saveBatch(categoryCodeMap, "DIMENSION_CATEGORY");

        // 保存每个任务的偏离度
        Map<String, List<PastWordsRecords>> activityIdMap = pastWordsRecordsList.stream()
                .filter(ele -> Objects.nonNull(ele.getActivityId()))
                .collect(Collectors.groupingBy(PastWordsRecords::getActivityId));
        // Null activity ids are filtered out first because Collectors.groupingBy rejects a null
        // key; data source names below are filtered for the same reason.
        this.saveBatch(activityIdMap, "TASK");

        // 保存每个API的偏离度
        Map<String, List<PastWordsRecords>> dataSourceNameMap = pastWordsRecordsList.stream()
                .filter(ele -> Objects.nonNull(ele.getDataSourceName()))
                .collect(Collectors.groupingBy(PastWordsRecords::getDataSourceName));
        this.saveBatch(dataSourceNameMap, "API");

        log.info("=== WordDeviationCalculate finish, cost: {}ms", System.currentTimeMillis() - start);
    }

    /**
     *
     * @param map
     * @param type DIMENSION_CATEGORY、TASK、API
     */
    private void saveBatch(Map<String, List<PastWordsRecords>> map, String type) {
        // One row per map key, tagged with the scope type; all rows of a type go out in a single
        // saveBatch call.
        List<WordDeviationDegree> wordDeviationDegreeList = Lists.newArrayList();
        map.forEach((k, v) -> {
            // Every list in these maps holds at least one record, so calculateDegree never divides
            // by a zero count.
            double value = this.calculateDegree(v, k, type);
            WordDeviationDegree wordDeviationDegree = new WordDeviationDegree();
            wordDeviationDegree.setType(type);
            wordDeviationDegree.setDeviationDegreeKey(k);
            wordDeviationDegree.setDeviationDegreeValue(value);
            wordDeviationDegreeList.add(wordDeviationDegree);
        });
        wordDeviationDegreeDao.saveBatch(wordDeviationDegreeList);
    }

    /**
     * 以维度、任务、API为范围查找最早一次执行记录
     * @param key
     * @param type
     * @return
     */
    private PastWordsRecords getPastWordsRecordsEarliest(String key, String type) {
        // Base conditions for TASK and API lookups: ascending create time with limit 1 returns the
        // oldest qualifying row over all dates, not only today.
        LambdaQueryWrapper<PastWordsRecords> queryWrapper = Wrappers.lambdaQuery(PastWordsRecords.class)
                .isNotNull(PastWordsRecords::getOldScoreWords)
                .isNotNull(PastWordsRecords::getNewScoreWords)
                .ne(PastWordsRecords::getOldScoreWords, EMPTY_ARR_STR)
                .ne(PastWordsRecords::getNewScoreWords, EMPTY_ARR_STR)
                .orderByAsc(PastWordsRecords::getCreateTime)
                .last("limit 1");

        PastWordsRecords earliestRecord = null;
        switch (type) {
            case "DIMENSION_CATEGORY":
                // Wrapping both key and stored column in commas limits the LIKE match to a whole
                // category, e.g. key ab becomes ",ab," and matches stored "ab,cd" but not
                // "xab,cd"; the CONCAT expression needs string column names, hence a separate
                // wrapper.
                key = ',' + key + ',';
                earliestRecord = pastWordsRecordsMapper.selectOne(new QueryWrapper<PastWordsRecords>()
                        .like("CONCAT(',',dimension_categories,',')", key)
                        .isNotNull("old_score_words")
                        .isNotNull("new_score_words")
                        .ne("old_score_words", EMPTY_ARR_STR)
                        .ne("new_score_words", EMPTY_ARR_STR)
                        .orderByAsc("create_time")
                        .last("limit 1"));
                break;
            case "TASK":
                queryWrapper.eq(PastWordsRecords::getActivityId, key);
                earliestRecord = pastWordsRecordsMapper.selectOne(queryWrapper);
                break;
            case "API":
            // Any type other than the two above is treated as API and matched by data source name.
            default:
                queryWrapper.eq(PastWordsRecords::getDataSourceName, key);
                earliestRecord = pastWordsRecordsMapper.selectOne(queryWrapper);
                break;
        }
        return earliestRecord;
    }

    /**
     *
     * @param pastWordsRecordsList 过去的一段时间在某个执行范围内的执行记录
     * @param key 执行范围的key
     * @param type 执行范围的类型
     * @return
     */
    private double calculateDegree(List<PastWordsRecords> pastWordsRecordsList, String key, String type) {
        double degreeAll = 0.0;
        // count is the full list size, skipped records included, so skips lower the average: two
        // records, one scoring 2.0 and one skipped, average to 1.0.
        int count = pastWordsRecordsList.size();
        Map<String, String> localCache = new HashMap<>();
        for (PastWordsRecords pastWordsRecords: pastWordsRecordsList) {
            String newScoreWords = pastWordsRecords.getNewScoreWords();
            String oldScoreWords = pastWordsRecords.getOldScoreWords();
            oldScoreWords = this.getEarliestOldScoreWords(key, type, localCache, oldScoreWords);
            if (StringUtils.isEmpty(oldScoreWords)) {
                continue;
            }

            // The new list comes from this record and the old list from the scope's earliest
            // record, so each record's new ranking is compared with one shared baseline.
            List<TaskWordResponse.NewWordScore> newWordScoreList = JSONUtil.toList(newScoreWords, TaskWordResponse.NewWordScore.class);
            List<TaskWordResponse.OldWordScore> oldWordScoreList = JSONUtil.toList(oldScoreWords, TaskWordResponse.OldWordScore.class);
            if (CollectionUtils.isEmpty(newWordScoreList) || CollectionUtils.isEmpty(oldWordScoreList)) {
                continue;
            }

            List<String> newWordCodeList = Lists.newArrayList();
            for (TaskWordResponse.NewWordScore newWordScore: newWordScoreList) {
                List<TaskWordResponse.WordScoreField> fields = newWordScore.getFields();
                // New word codes keep their order across entries, duplicates included; a word's
                // rank is its first position in this list.
                newWordCodeList.addAll(fields.stream().map(TaskWordResponse.WordScoreField::getFieldName).collect(Collectors.toList()));
            }

            List<String> oldWordCodeList = Lists.newArrayList();
            for (TaskWordResponse.OldWordScore oldWordScore: oldWordScoreList) {
                TaskWordResponse.OldWordFeature feature = oldWordScore.getFeature();
                List<TaskWordResponse.OtherFeature> others = feature.getOthers();
                // Old word codes come from each old entry's feature others list, in order.
                oldWordCodeList.addAll(others.stream().map(TaskWordResponse.OtherFeature::getWord).collect(Collectors.toList()));
            }

            Collection<String> union = CollUtil.union(newWordCodeList, oldWordCodeList);
            // Score entries without any word leave nothing to compare. Fields whose names are all
            // missing are still counted.
            if (union.isEmpty()) {
                continue;
            }
            // The squared rank differences are averaged over the union's size, so words found in
            // only one ranking still count.
            int denominator = union.size();
            BigDecimal powAll = new BigDecimal(0);
            for (String wordCode: union) {
                // indexOf returns -1 for a missing word, which the order step below turns into 0.
                int newWordIndex = newWordCodeList.indexOf(wordCode);
                int oldWordIndex = oldWordCodeList.indexOf(wordCode);
                // 排序从1开始，词不存在时为0
                int newWordOrder = newWordIndex + 1;
                int oldWordOrder = oldWordIndex + 1;
                // Example: new [a, b] and old [b, c] give union [a, b, c]; a scores (0-1)^2=1, b
                // (1-2)^2=1, c (2-0)^2=4, so the sum is 6 and the record's degree is 6/3=2.0.
                powAll = powAll.add(NumberUtil.pow(oldWordOrder - newWordOrder, 2));
            }
            // Each record's degree is rounded to four decimals before being added to the total.
            degreeAll += NumberUtil.round(NumberUtil.div(powAll, denominator), 4).doubleValue();
        }

        // 过去某个范围偏离度总和除以次数得到平均值
        return NumberUtil.round(NumberUtil.div(degreeAll, count), 4).doubleValue();
    }

    // PastWordsRecords 避免重复查询
    private String getEarliestOldScoreWords(String key, String type, Map<String, String> localCache, String oldScoreWords) {
        // calculateDegree creates this map fresh on each call with the same key and type for every
        // record, so the earliest-record query runs once per scope.
        String cacheKey = key + '_' + type;
        // On the first record of a scope, the earliest record's old words are stored in the cache;
        // every record of the scope, the first included, gets that cached earliest value. If no
        // earliest record exists, the empty string is cached, so every record gets "" and is
        // skipped by the caller.
        if (localCache.get(cacheKey) == null) {
            PastWordsRecords pastWordsRecordsEarliest = this.getPastWordsRecordsEarliest(key, type);
            if (pastWordsRecordsEarliest != null) {
                localCache.put(cacheKey, pastWordsRecordsEarliest.getOldScoreWords());
            } else {
                localCache.put(cacheKey, "");
            }
        }
        oldScoreWords = localCache.get(cacheKey);
        return oldScoreWords;
    }
}
