/*
 * Ranks requested field codes: getDisplayableWords keeps the codes that match every non-empty
 * dimension filter, and getSortedWords scores the survivors by where they appear in field lists
 * gathered per activity ID. Those lists come, in this order, from the theme map service, stored
 * order tags matched by request category, user-defined fields, and order tags looked up by
 * activity ID for activities still without fields. Each step writes into one shared map, and the
 * order matters: putAll calls overwrite earlier entries while the category step only adds missing
 * ones. Both recommend entry points fall back to the request's fields, unscored, when ranking
 * throws or comes back empty. The class also rebuilds the order tag table from an Excel upload,
 * sets category codes on stored tags from a second sheet, and reads and saves categories through
 * the word DAO.
 */
package com.drarenor.athena.uibot.designering.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.PageUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.uibot.dao.WordDao;
import com.drarenor.athena.uibot.dao.WordOrderTagDao;
import com.drarenor.athena.uibot.designering.service.DesignerViewTagService;
import com.drarenor.athena.uibot.designering.service.DesignerViewWordsService;
import com.drarenor.athena.uibot.designering.service.convert.WordConvert;
import com.drarenor.athena.uibot.domain.word.RotCategory;
import com.drarenor.athena.uibot.domain.word.WordOrderTag;
import com.drarenor.athena.uibot.mapper.WordOrderTagMapper;
import com.drarenor.athena.uibot.param.req.DimensionRequest;
import com.drarenor.athena.uibot.param.req.WordAndDimensionSaveRequest;
import com.drarenor.athena.uibot.param.req.WordCategoryDimensionRequest;
import com.drarenor.athena.uibot.param.req.WordDimensionRequest;
import com.drarenor.athena.uibot.param.req.WordRequest;
import com.drarenor.athena.uibot.param.req.WordRequestV2;
import com.drarenor.athena.uibot.param.resp.UserDefinedFieldsResponse;
import com.drarenor.athena.uibot.param.resp.WordCategoryResponse;
import com.drarenor.athena.uibot.param.resp.WordDimensionResponse;
import com.drarenor.athena.uibot.param.resp.WordOtherResponse;
import com.drarenor.athena.uibot.param.resp.WordResponse;
import com.drarenor.athena.uibot.support.audc.AudcService;
import com.drarenor.athena.uibot.support.thememap.param.req.TaskWordsRequest;
import com.drarenor.athena.uibot.support.thememap.param.resp.TaskWordResponse;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.CommonUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.SneakyThrows;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DesignerViewWordsServiceImpl implements DesignerViewWordsService {
    private static final Logger log = LoggerFactory.getLogger(DesignerViewWordsServiceImpl.class);

    @Resource
    private ThemeMapService themeMapService;
    @Resource
    private AudcService audcService;
    @Resource
    private WordDao wordDao;
    @Resource
    private WordOrderTagDao wordOrderTagDao;
    /**
     * Used for table truncation, bulk updates and category selects, while wordOrderTagDao handles
     * batch saves and listing by activity ID.
     */
    @Resource
    private WordOrderTagMapper wordOrderTagMapper;

    @Resource
    private DesignerViewTagService designerViewTagService;


    @Override
    public WordResponse recommendWords(WordRequest wordRequest) {
        // Any exception from the DAO, the remote services or scoring is logged and answered with
        // the request's fields in their original order at score 0, so the caller gets a response
        // instead of an error.
        try {
            //根据条件，过去满足条件的数据字段（过滤）
            List<String> displayableWords = getDisplayableWords(wordRequest);
            //根据条件，数据字段的展示顺序（排序）
            List<WordOtherResponse> sortedWords = getSortedWords(displayableWords, wordRequest);
            // An empty ranking, for example when no field passes the dimension filters, also falls
            // back to all requested fields, unfiltered.
            return wrapperWordResponse(sortedWords, wordRequest);
        } catch (Exception e) {
            log.error("Recommend words fail", e);
            //fail open strategy
            return wrapperWordResponse(wordRequest);
        }
    }

    @Override
    public WordResponse recommendWordsV2(WordRequestV2 wordRequestV2) {
        // Conversion runs outside the try, so a failure here reaches the caller instead of taking
        // the fail-open path.
        WordRequest wordRequest = WordConvert.convertFromV2(wordRequestV2);
        try {
            //根据条件，过去满足条件的数据字段（过滤）
            List<String> displayableWords = getDisplayableWords(wordRequest);
            //根据条件，数据字段的展示顺序（排序）
            List<WordOtherResponse> sortedWords = getSortedWords(displayableWords, wordRequest);
            // Tags are marked on the ranked list before wrapping; because this is inside the try,
            // a failure here also discards the ranking and returns the unranked fallback.
            designerViewTagService.markRecommendTag(wordRequestV2, sortedWords);
            return wrapperWordResponse(sortedWords, wordRequest);
        } catch (Exception e) {
            log.error("Recommend words fail", e);
            //fail open strategy
            return wrapperWordResponse(wordRequest);
        }
    }


    @Override
    public List<WordCategoryResponse> queryCategoryList() {
        List<RotCategory> rotCategoryList = wordDao.queryRotCategoryList();
        // Ignored top-level categories and their direct children are removed in place before
        // conversion.
        removeIgnoreCategory(rotCategoryList);
        return WordConvert.convertCategory(rotCategoryList);
    }

    /**
     * Names hold zh_CN and en_US keys; the substring runs from the quote before zh_CN to two
     * characters before en_US, so text laid out as {"zh_CN": "X","en_US": ...} yields "zh_CN":
     * "X", which is compared with the formatted ignore names. A parentless category that matches
     * has its code recorded and is removed, and any later category whose parent code was recorded
     * is removed too, so a child is caught only when its parent comes earlier in the list, and
     * only one level deep.
     */
    private void removeIgnoreCategory(List<RotCategory> rotCategoryList) {
        String nameFormat = "\"zh_CN\": \"%s\"";
        List<String> ignoreParentCategoryName = Lists.newArrayList("基础资料", "通用", "项目", "报表");
        List<String> ignoreParentCategoryCode = Lists.newArrayList();
        ignoreParentCategoryName = ignoreParentCategoryName.stream().map(category -> String.format(nameFormat, category)).collect(Collectors.toList());
        // A separate effectively final reference lets the lambda read the reassigned list.
        List<String> finalIgnoreParentCategoryName = ignoreParentCategoryName;
        rotCategoryList.removeIf(category -> {
            String code = category.getCode();
            String parentCode = category.getParentCode();
            String name = category.getName();
            name = name.substring(name.indexOf("zh_CN") - 1, name.indexOf("en_US") - 2);
            if (StringUtils.isEmpty(parentCode) && finalIgnoreParentCategoryName.contains(name)) {
                ignoreParentCategoryCode.add(code);
                return Boolean.TRUE;
            }
            return ignoreParentCategoryCode.contains(parentCode);
        });
    }

    @Override
    @Transactional
    public Boolean saveWordAndDimensionRelation(WordAndDimensionSaveRequest saveRequest) {
        // Each category entry is saved or updated in turn inside one transaction, so a runtime
        // exception from any entry rolls back the earlier ones; TRUE is returned whenever no
        // exception escapes.
        List<WordCategoryDimensionRequest> wordCategories = saveRequest.getWordCategories();
        for (WordCategoryDimensionRequest wordCategory : wordCategories) {
            wordDao.saveOrUpdateWordAndDimensionRelation(wordCategory);
        }
        return Boolean.TRUE;
    }

    @Override
    @SneakyThrows
    public Integer importWordOrderTag(MultipartFile excel) {
        long start = System.currentTimeMillis();
        // The whole sheet is parsed, grouped and sorted before the table is touched, so a parse
        // failure leaves the existing rows in place.
        InputStream inputStream = excel.getInputStream();
        Map<String, List<WordOrderTag>> apiFieldsForOrderTag = getApiFieldsForOrderTag(inputStream);
        log.info("Parse file cost {} ms", System.currentTimeMillis() - start);
        start = System.currentTimeMillis();
        //先清库，再存
        wordOrderTagMapper.truncateTable();
        // No transaction annotation covers this method, so a failure in a later batch leaves the
        // table holding only the groups saved before it.
        int count = 0;
        for (Map.Entry<String, List<WordOrderTag>> entry : apiFieldsForOrderTag.entrySet()) {
            String key = entry.getKey();
            List<WordOrderTag> wordOrderTagList = entry.getValue();
            for (WordOrderTag wordOrderTag : wordOrderTagList) {
                // Ids are cleared so no tag carries a preset key into saveBatch.
                wordOrderTag.setId(null);
            }
            // count sums the rows handed to saveBatch across all groups; groups of 3 and 5 tags
            // return 8.
            count += wordOrderTagList.size();
            wordOrderTagDao.saveBatch(wordOrderTagList);
            log.info("=== Save success: {}", key);
        }
        log.info("Batch save cost {} ms", System.currentTimeMillis() - start);
        return count;
    }

    @Override
    @SneakyThrows
    public Integer importWordOrderTagCategory(MultipartFile excel) {
        ExcelReader readerTaskCategory = ExcelUtil.getReader(excel.getInputStream());
        List<Sheet> sheets = readerTaskCategory.getSheets();
        // Only the second sheet is read, and starting i at 1 skips its header row; column 1 holds
        // the activity ID and column 5 the category code.
        Sheet secondSheet = sheets.get(1);
        // getLastRowNum is zero-based, so adding 1 makes the bound include the last row; a last
        // index of 10 visits rows 1 to 10.
        int lastRowNum = secondSheet.getLastRowNum() + 1;
        int count = 0;
        for (int i = 1; i < lastRowNum; i++) {
            Row row = secondSheet.getRow(i);
            // Rows missing from the sheet come back null and are skipped, as are rows lacking
            // either value.
            if (row == null) {
                continue;
            }
            String activityId = row.getCell(1).getStringCellValue();
            String categoryCode = row.getCell(5).getStringCellValue();
            if (StringUtils.isEmpty(activityId) || StringUtils.isEmpty(categoryCode)) {
                continue;
            }
            // Only categoryCode is set on the entity, so under MyBatis-Plus's default non-null
            // strategy the update writes just that column on every stored tag with this activity
            // ID; count adds up the affected row counts.
            WordOrderTag wordOrderTag = new WordOrderTag();
            wordOrderTag.setCategoryCode(categoryCode);
            count += wordOrderTagMapper.update(wordOrderTag, Wrappers.lambdaQuery(WordOrderTag.class)
                    .eq(WordOrderTag::getActivityId, activityId));
        }
        return count;
    }

    @Override
    public List<WordDimensionResponse> queryWordDimension(WordDimensionRequest wordDimensionRequest) {
        List<WordDimensionResponse> responseList = Lists.newArrayList();
        List<String> words = wordDimensionRequest.getWords();
        // One DAO query per code; the result keeps request order and repeats entries for duplicate
        // codes.
        for (String wordCode : words) {
            List<RotCategory> rotCategoryList = wordDao.queryRotCategoryList(wordCode);
            responseList.add(WordDimensionResponse.builder()
                    .wordCode(wordCode)
                    .wordCategories(WordConvert.convertCategorySimplify(rotCategoryList))
                    .build()
            );
        }
        return responseList;
    }

    @Override
    public String saveDimension(DimensionRequest dimensionRequest) {
        String type = dimensionRequest.getType();
        String code = StringUtils.EMPTY;
        switch (type) {
            case "DUTY":
                break;
            case "TIME":
                break;
            case "PLACE":
                break;
            case "CATEGORY":
            default:
                code = wordDao.saveOrUpdateCategory(dimensionRequest);
                break;
        }
        return code;
    }

    @Override
    public Boolean wordTranslate(String type) {
        switch (type) {
            case "DUTY":
                break;
            case "TIME":
                break;
            case "PLACE":
                break;
            case "CATEGORY":
            default:
                break;
        }
        return true;
    }


    /**
     * Fallback form used by the fail-open paths: a null ranking makes the overload below use the
     * request fields.
     */
    private WordResponse wrapperWordResponse(WordRequest wordRequest) {
        return wrapperWordResponse(null, wordRequest);
    }

    private WordResponse wrapperWordResponse(List<WordOtherResponse> sortedWords, WordRequest wordRequest) {
        // A null or empty ranking is replaced by the request's fields in request order, each
        // scored 0, because wrapper(List) looks scores up in an empty map.
        if (CollectionUtils.isEmpty(sortedWords)) {
            sortedWords = wrapper(wordRequest.getFields());
        }
        return WordResponse.builder().others(sortedWords).build();
    }

    private List<String> getDisplayableWords(WordRequest wordRequest) {
        List<String> wordCodeList = wordRequest.getFields();
        List<String> categories = wordRequest.getCategories();
        List<String> duty = wordRequest.getDuty();
        List<String> time = wordRequest.getTime();
        List<String> place = wordRequest.getPlace();
        // With no fields, or with all four dimension lists empty, the fields are returned
        // unchanged and no DAO calls are made.
        if (CollectionUtils.isEmpty(wordCodeList)
                || (CollectionUtils.isEmpty(categories)
                && CollectionUtils.isEmpty(duty)
                && CollectionUtils.isEmpty(time)
                && CollectionUtils.isEmpty(place))) {
            return wordCodeList;
        }
        //根据条件，过去满足条件的数据字段（过滤）
        List<String> displayableWords = Lists.newArrayList();
        for (String wordCode : wordCodeList) {
            // A code is kept only if the DAO reports a match for each non-empty dimension, while
            // an empty dimension sets no condition. Checks short-circuit, so a code rejected on
            // category triggers no duty, time or place query.
            if ((CollectionUtils.isNotEmpty(categories) && !wordDao.existWordCategory(wordCode, categories))
                    || (CollectionUtils.isNotEmpty(duty) && !wordDao.existWordDuty(wordCode, duty))
                    || (CollectionUtils.isNotEmpty(time) && !wordDao.existWordTime(wordCode, time))
                    || (CollectionUtils.isNotEmpty(place) && !wordDao.existWordPlace(wordCode, place))) {
                continue;
            }
            displayableWords.add(wordCode);
        }
        log.debug("====== DisplayableWords: {}", displayableWords);
        return displayableWords;
    }

    private List<WordOtherResponse> getSortedWords(List<String> displayableWords, WordRequest wordRequest) {
        // No displayable words means no remote calls and an empty result, which the caller turns
        // into the unranked fallback.
        if (CollectionUtils.isEmpty(displayableWords)) {
            return Lists.newArrayList();
        }
        long start = System.currentTimeMillis();
        // Each value is a list of ordered field lists; one activity can contribute several lists.
        Map<String, List<List<String>>> taskIdWordsMap = referenceDesigner(wordRequest);
        log.info("=== referenceDesigner cost: {} ms", (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        // Category-matched order tags are added only for activities the theme map did not return,
        // so designer fields win for shared IDs.
        referenceHistoryOrderTag(wordRequest, taskIdWordsMap);
        log.info("=== referenceHistoryOrderTag by dimension, cost: {} ms", (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        // User-defined fields replace the whole entry of any activity that has them, whichever
        // step added it.
        referenceUserDefine(taskIdWordsMap);
        log.info("=== referenceUserDefine cost: {} ms", (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        // Runs last so it sees the merged map, and only fills activities whose lists are all still
        // empty.
        referenceHistoryOrderTag(taskIdWordsMap);
        log.info("=== referenceHistoryOrderTag by activityId, cost: {} ms", (System.currentTimeMillis() - start));

        // Activity IDs are dropped here: every field list weighs the same in scoring, whichever
        // activity it came from.
        List<List<String>> wordConfigListList = Lists.newArrayList();
        taskIdWordsMap.values().forEach(wordConfigListList::addAll);
        return getSortedWords(displayableWords, wordConfigListList);
    }

    private Map<String, List<List<String>>> referenceDesigner(WordRequest wordRequest) {
        // Each returned task contributes one field list, and tasks sharing an activity ID add
        // further lists under it; a task without data states or show metadata adds an empty list,
        // which later marks the activity for the order tag lookup.
        List<TaskWordResponse> taskWordResponseList = themeMapService.getTasksForWord(TaskWordsRequest.builder().build().copy(wordRequest));
        Map<String, List<List<String>>> taskIdWordsMap = new HashMap<>();
        for (TaskWordResponse taskWordResponse : taskWordResponseList) {
            String activityId = taskWordResponse.getActivityId();
            List<String> words = getNewWordList(taskWordResponse);
            taskIdWordsMap.computeIfAbsent(activityId, k -> Lists.newArrayList()).add(words);
        }
        return taskIdWordsMap;
    }

    private void referenceUserDefine(Map<String, List<List<String>>> taskIdWordsMap) {
        if (MapUtil.isEmpty(taskIdWordsMap)) {
            return;
        }
        // IDs go to the user-defined field service in pages of 100 through pageHandle.
        Set<String> taskIdSet = taskIdWordsMap.keySet();
        List<String> taskIdList = Lists.newArrayList(taskIdSet);
        Function<List<String>, Map<String, List<List<String>>>> function = taskIdListPage -> {
            Map<String, List<List<String>>> taskIdWordsMapInner = new HashMap<>();
            List<UserDefinedFieldsResponse> fieldsByTaskId = audcService.getFieldsByTaskId(taskIdListPage);
            // Collectors.toMap throws IllegalStateException if two responses share an activity ID.
            Map<String, UserDefinedFieldsResponse> taskIdFieldListMap = fieldsByTaskId.stream()
                    .collect(Collectors.toMap(UserDefinedFieldsResponse::getActivityId, Function.identity()));
            for (Map.Entry<String, UserDefinedFieldsResponse> entry : taskIdFieldListMap.entrySet()) {
                String taskId = entry.getKey();
                UserDefinedFieldsResponse fieldsResponse = entry.getValue();
                // Activities whose user-defined list is empty are left out, so their existing
                // entry survives the putAll below.
                List<List<String>> userDefinedFieldList = fieldsResponse == null ? Lists.newArrayList() : fieldsResponse.getUserDefinedFieldList();
                if (CollectionUtils.isNotEmpty(userDefinedFieldList)) {
                    taskIdWordsMapInner.put(taskId, userDefinedFieldList);
                }
            }
            return taskIdWordsMapInner;
        };
        taskIdWordsMap.putAll(pageHandle(taskIdList, function));
    }

    private void referenceHistoryOrderTag(Map<String, List<List<String>>> taskIdWordsMap) {
        if (MapUtil.isEmpty(taskIdWordsMap)) {
            return;
        }
        Set<String> taskIdSetNoneWords = new HashSet<>();
        // An activity qualifies when it has no lists at all or every list is empty.
        for (Map.Entry<String, List<List<String>>> taskIdWordsMapEntry : taskIdWordsMap.entrySet()) {
            String activityId = taskIdWordsMapEntry.getKey();
            List<List<String>> wordListList = taskIdWordsMapEntry.getValue();
            if (isAllEmpty(wordListList)) {
                taskIdSetNoneWords.add(activityId);
            }
        }
        if (CollectionUtils.isEmpty(taskIdSetNoneWords)) {
            return;
        }
        List<String> taskIdSetNoneWordList = Lists.newArrayList(taskIdSetNoneWords);
        Function<List<String>, Map<String, List<List<String>>>> function = taskIdListPage -> {
            List<WordOrderTag> wordOrderTagList = wordOrderTagDao.list(Wrappers.lambdaQuery(WordOrderTag.class)
                    .in(WordOrderTag::getActivityId, taskIdListPage));
            // Each page of up to 100 IDs is queried with an IN clause and regrouped; putAll then
            // replaces the empty entries of activities that have stored tags, and the rest stay
            // empty.
            return getActivityIdMap(wordOrderTagList);
        };
        taskIdWordsMap.putAll(pageHandle(taskIdSetNoneWordList, function));
    }

    private void referenceHistoryOrderTag(WordRequest wordRequest, Map<String, List<List<String>>> taskIdWordsMap) {
        List<String> categories = wordRequest.getCategories();
        // Without request categories no order tags are read.
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        LambdaQueryWrapper<WordOrderTag> queryWrapper = Wrappers.lambdaQuery(WordOrderTag.class)
                .in(WordOrderTag::getCategoryCode, categories);
        // Every tag whose category code is among the request's categories is loaded in one query,
        // with no paging.
        List<WordOrderTag> wordOrderTagList = wordOrderTagMapper.selectList(queryWrapper);
        Map<String, List<List<String>>> activityIdMapFromOrderTag = getActivityIdMap(wordOrderTagList);
        for (Map.Entry<String, List<List<String>>> entry : activityIdMapFromOrderTag.entrySet()) {
            String activityIdFromOrderTag = entry.getKey();
            List<List<String>> wordListFromOrderTag = entry.getValue();
            taskIdWordsMap.putIfAbsent(activityIdFromOrderTag, wordListFromOrderTag);
        }
    }

    private Map<String, List<List<String>>> getActivityIdMap(List<WordOrderTag> wordOrderTagList) {
        Map<String, List<List<String>>> taskIdWordsMapInner = new HashMap<>();
        // Tags are grouped by activity ID and then by data source name, and each data source group
        // becomes one list of word codes in input order; tags (A,src1,x), (A,src2,y), (A,src1,z)
        // give A mapped to [x,z] and [y].
        Map<String, List<WordOrderTag>> activitIdyMap = wordOrderTagList.stream()
                .collect(Collectors.groupingBy(WordOrderTag::getActivityId));
        for (Map.Entry<String, List<WordOrderTag>> activitIdyMapEntry : activitIdyMap.entrySet()) {
            String activityId = activitIdyMapEntry.getKey();
            List<WordOrderTag> wordOrderTagListInner = activitIdyMapEntry.getValue();
            Map<String, List<WordOrderTag>> dataSourceNameMap = wordOrderTagListInner.stream()
                    .collect(Collectors.groupingBy(WordOrderTag::getDataSourceName));

            List<List<String>> wordListList = Lists.newArrayList();
            for (List<WordOrderTag> value : dataSourceNameMap.values()) {
                wordListList.add(value.stream().map(WordOrderTag::getWordCode).collect(Collectors.toList()));
            }
            taskIdWordsMapInner.put(activityId, wordListList);
        }
        return taskIdWordsMapInner;
    }

    private List<String> getNewWordList(TaskWordResponse taskWordResponse) {
        // Only the first data state's show metadata is read; the fields of all its scored word
        // entries are flattened into one list of field names, with duplicates removed and
        // first-seen order kept.
        List<TaskWordResponse.DataState> dataStates = taskWordResponse.getDataStates();
        if (CollectionUtils.isEmpty(dataStates)) {
            return Lists.newArrayList();
        }
        TaskWordResponse.ShowMetadata showMetadatas = dataStates.get(0).getShowMetadatas();
        if (showMetadatas == null) {
            return Lists.newArrayList();
        }

        return showMetadatas.getNewScoreWords().stream()
                .map(TaskWordResponse.NewWordScore::getFields)
                .flatMap(Collection::stream)
                .map(TaskWordResponse.WordScoreField::getFieldName)
                .distinct()
                .collect(Collectors.toList());
    }

    private List<WordOtherResponse> getSortedWords(List<String> wordRequestList, List<List<String>> wordConfigListList) {
        // With no field lists from any source, the words keep request order and all score 0.
        if (CollectionUtils.isEmpty(wordConfigListList)) {
            return wrapper(wordRequestList);
        }
        Map<String, Double> wordScoreMap = new LinkedHashMap<>();
        // A word's score is the sum, over all field lists, of a per-list average of
        // CommonUtil.calculateScore taken with the list size, the 1-based position and totalCount.
        // The LinkedHashMap keeps request order as the starting order for the sort.
        for (String word : wordRequestList) {
            // totalCount is the combined size of every list containing the word; lists [a,b,c] and
            // [b,d] give 5 for b and 3 for a.
            int totalCount = 0;
            for (List<String> wordConfigList : wordConfigListList) {
                if (wordConfigList.contains(word)) {
                    totalCount += wordConfigList.size();
                }
            }
            for (List<String> wordConfigList : wordConfigListList) {
                int count = wordConfigList.size();
                //考虑一个字段重复出现多次的情况
                int[] indexOfAll = ListUtil.indexOfAll(wordConfigList, apiWord -> CharSequenceUtil.equals(apiWord, word));
                // A list without the word gives an empty index array, so scoreTotal stays 0 and
                // repeatCount is set to 1 to avoid dividing by zero; that list adds nothing.
                int repeatCount = indexOfAll.length;
                repeatCount = repeatCount == 0 ? 1 : repeatCount;
                double scoreTotal = 0D;
                for (int index : indexOfAll) {
                    // Positions become 1-based before scoring, so b at index 1 of [a,b,c] is
                    // scored with count 3 and index 2.
                    index++;
                    scoreTotal = scoreTotal + CommonUtil.calculateScore(count, index, totalCount);
                }
                //除以重复次数，防止对结果排名有过度影响
                double averageScore = NumberUtil.div(scoreTotal, repeatCount);
                // Each list's average is rounded to 4 decimal places before it is added, so
                // rounding applies per list, not to the total.
                averageScore = NumberUtil.round(averageScore, 4).doubleValue();
                double scoreOri = wordScoreMap.getOrDefault(word, 0D);
                //需要累加，相同字段使用频度高才能排在前面
                wordScoreMap.put(word, NumberUtil.add(scoreOri, averageScore));
            }
        }
        // Sorted by total score in descending order, highest first.
        Set<String> wordsSorted = MapUtil.sortByValue(wordScoreMap, true).keySet();
        return wrapper(wordScoreMap, wordsSorted);
    }

    private List<WordOtherResponse> wrapper(List<String> wordList) {
        // An empty score map gives every word 0 and keeps the given order, duplicates included.
        return wrapper(Maps.newHashMap(), wordList);
    }

    private List<WordOtherResponse> wrapper(Map<String, Double> wordScoreMap, Collection<String> wordsSorted) {
        List<WordOtherResponse> wordOtherResponseList = Lists.newArrayList();
        // Output follows the iteration order of wordsSorted; a word missing from the map scores 0.
        for (String word : wordsSorted) {
            wordOtherResponseList.add(WordOtherResponse.builder()
                    .word(word)
                    .score(wordScoreMap.getOrDefault(word, 0D))
                    .build()
            );
        }
        return wordOtherResponseList;
    }

    private Map<String, List<List<String>>> pageHandle(List<String> idList, Function<List<String>, Map<String, List<List<String>>>> function) {
        Map<String, List<List<String>>> taskIdWordsMap = new HashMap<>();
        // Splits idList into pages of 100 and merges each page's result; 250 IDs give pages of
        // 100, 100 and 50, and an empty list gives zero pages and an empty map.
        int totalCount = idList.size();
        int pageSize = 100;
        int totalPage = PageUtil.totalPage(totalCount, pageSize);
        for (int pageNo = 0; pageNo < totalPage; pageNo++) {
            List<String> idListPage = CollUtil.page(pageNo, pageSize, idList);
            taskIdWordsMap.putAll(function.apply(idListPage));
        }
        return taskIdWordsMap;
    }

    /**
     * True for an empty outer list as well as for one whose inner lists are all null or empty.
     */
    private boolean isAllEmpty(List<List<String>> wordListList) {
        for (List<String> wordList : wordListList) {
            if (CollectionUtils.isNotEmpty(wordList)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解析excel，生成api字段排序表
     *
     * @param inputStream 输入流
     * @return key：任务ID@数据源名称@字段类型; value: api对应的字段
     */
    private Map<String, List<WordOrderTag>> getApiFieldsForOrderTag(InputStream inputStream) {
        ExcelReader reader = ExcelUtil.getReader(inputStream);
        // Row 0 is a header; each later row has the tag code in column 1, the API ID in column 2
        // and a JSON field description in column 3.
        int rowCount = reader.getRowCount();
        int notTaskIdCount = 0;
        List<WordOrderTag> wordOrderTagList = Lists.newArrayList();
        String publicTagTaskId = "publicTag";
        for (int i = 1; i < rowCount; i++) {
            List<Object> row = reader.readRow(i);
            String tagCode = (String) row.get(1);
            // The tag code is split on double underscores: one or two parts mean a public tag with
            // the order tag in the last part, and three parts carry the task ID in the middle, so
            // x__T1__ord_5 gives task T1 and order tag ord_5; any other count is logged and the
            // row skipped.
            List<String> split = StrUtil.split(tagCode, "__");
            String taskId = publicTagTaskId;
            String orderTag;
            if (split.size() == 1) {
                notTaskIdCount++;
                orderTag = split.get(0);
            } else if (split.size() == 2) {
                notTaskIdCount++;
                orderTag = split.get(1);

            } else if (split.size() == 3) {
                taskId = split.get(1);
                orderTag = split.get(2);
            } else {
                log.info("Tag code cell value: {}", tagCode);
                continue;
            }
            List<String> orderTagSplitList = StrUtil.split(orderTag, "_");
            // The order value is the part after the last single underscore, ord_5 giving 5; if it
            // is not numeric, Long.valueOf below throws and the import stops before the table is
            // cleared.
            String orderValue = orderTagSplitList.get(orderTagSplitList.size() - 1);
            String apiId = (String) row.get(2);
            // The data source name is the part of the API ID after its last underscore;
            // get_order_list gives list.
            String dataSourceName = StringUtils.substringAfterLast(apiId, "_");

            String fieldJson = (String) row.get(3);
            // The field path comes from the response key of the JSON cell, and paths containing a
            // double underscore are skipped.
            String field = JSONUtil.parseObj(fieldJson).getStr("response");
            if (field.contains("__")) {
                continue;
            }
            // Everything up to and including the last .request. or .response. marker is cut off; 9
            // and 10 are the markers' lengths.
            if (field.contains(".request.")) {
                field = field.substring(field.lastIndexOf(".request.") + 9);
            } else if (field.contains(".response.")) {
                field = field.substring(field.lastIndexOf(".response.") + 10);
            }
            // The dot-separated depth that remains sets the word type, and only the last segment
            // is kept as the word code; a.b.c has three segments, giving DF and code c, and a
            // depth above four is logged and skipped.
            int segCount = CharSequenceUtil.split(field, ".").size();
            field = field.substring(field.lastIndexOf(".") + 1);
            String wordType;
            if (segCount == 1) {
                wordType = "P";
            } else if (segCount == 2) {
                wordType = "MF";
            } else if (segCount == 3) {
                wordType = "DF";
            } else if (segCount == 4) {
                wordType = "SDF";
            } else {
                log.info("field error: {}", JSONUtil.parseObj(fieldJson).getStr("response"));
                continue;
            }
            //(公用任务填入任务ID publicTaskId)数据源名称+wordType相同，顺序一致
            WordOrderTag wordOrderTag = new WordOrderTag();
            wordOrderTag.setActivityId(taskId);
            wordOrderTag.setDataSourceName(dataSourceName);
            wordOrderTag.setWordCode(field);
            wordOrderTag.setWordType(wordType);
            wordOrderTag.setOrderValue(Long.valueOf(orderValue));
            wordOrderTagList.add(wordOrderTag);
        }
        reader.close();
        log.info("Public tab count: {}", notTaskIdCount);
        // Public tags are grouped by data source name plus word type, and task tags by task ID,
        // data source name and word type joined with @.
        Map<String, List<WordOrderTag>> dataSourceNameMap = wordOrderTagList.stream()
                .filter(k -> publicTagTaskId.equals(k.getActivityId()))
                .collect(Collectors.groupingBy(k -> k.getDataSourceName() + k.getWordType()));
        Map<String, List<WordOrderTag>> taskIdMap = wordOrderTagList.stream()
                .filter(k -> !publicTagTaskId.equals(k.getActivityId()))
                .collect(Collectors.groupingBy(k -> k.getActivityId() + "@" + k.getDataSourceName() + "@" + k.getWordType()));

        //sort
        Map<String, List<WordOrderTag>> result = new HashMap<>();
        // For each task group, public tags with the same data source and type whose word codes the
        // task lacks are copied under the task's ID and appended; the group is then de-duplicated
        // and sorted by ascending order value.
        taskIdMap.forEach((k, v) -> {
            String[] split1 = k.split("@");
            String taskId1 = split1[0];
            String dataSourceName1 = split1[1] + split1[2];
            List<WordOrderTag> wordOrderTagsPublic = dataSourceNameMap.getOrDefault(dataSourceName1, Lists.newArrayList()).stream()
                    .distinct().collect(Collectors.toList());
            Set<String> wordCodeSet = v.stream().map(WordOrderTag::getWordCode).collect(Collectors.toSet());
            wordOrderTagsPublic.removeIf(ele -> wordCodeSet.contains(ele.getWordCode()));
            // Copies are made before the activity ID changes, so the shared public lists used by
            // other tasks keep publicTag.
            List<WordOrderTag> wordOrderTagsPublicCopy = BeanUtil.copyToList(wordOrderTagsPublic, WordOrderTag.class);
            for (WordOrderTag wordOrderTag1 : wordOrderTagsPublicCopy) {
                //替换为具体的任务ID
                wordOrderTag1.setActivityId(taskId1);
            }
            v.addAll(wordOrderTagsPublicCopy);
            // Task and public tags are merged by order value; task orders 1 and 3 plus a public
            // order 2 come out 1, 2, 3.
            List<WordOrderTag> allWord = v.stream().distinct().sorted(Comparator.comparing(WordOrderTag::getOrderValue)).collect(Collectors.toList());
            result.put(k, allWord);
        });
        // Only task groups are returned, so public tags matching no task's data source and type
        // are not saved on their own.
        return result;
    }
}
