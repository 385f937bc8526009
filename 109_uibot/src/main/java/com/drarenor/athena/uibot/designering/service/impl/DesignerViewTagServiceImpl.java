/*
 * Recommends a display component tag for each requested field by majority vote over that field's
 * historical task tags. markRecommendTag loads history rows whose data type matches the request,
 * keeps one component tag per field per activity, and skips a field when at least half of its
 * votes carry the "null" code. Otherwise it takes the most frequent code and writes that code's
 * last tag, enriched from a JSON file, into the matching WordOtherResponse. The response list is
 * changed in place, and nothing is returned.
 */
package com.drarenor.athena.uibot.designering.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.text.NamingCase;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.uibot.constant.TagConstant;
import com.drarenor.athena.uibot.dao.WordTaskTagDao;
import com.drarenor.athena.uibot.designering.service.DesignerViewTagService;
import com.drarenor.athena.uibot.designering.service.convert.WordConvert;
import com.drarenor.athena.uibot.domain.word.WordTaskTag;
import com.drarenor.athena.uibot.param.req.WordRequestV2;
import com.drarenor.athena.uibot.param.resp.WordOtherResponse;
import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;
import com.drarenor.athena.uibot.util.TagUtil;
import com.drarenor.athena.uibot.util.UiBotUtils;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 设计器方案 根据历史执行记录，获取字段的推荐标签
 */
@Service
public class DesignerViewTagServiceImpl implements DesignerViewTagService {

    private static final Logger log = LoggerFactory.getLogger(DesignerViewTagServiceImpl.class);

    @Resource
    private WordTaskTagDao wordTaskTagDao;

    @Override
    public void markRecommendTag(WordRequestV2 wordRequest, List<WordOtherResponse> wordOtherResponseList) {
        // No requested fields or no responses to mark means there is no work to do.
        if(CollectionUtils.isEmpty(wordRequest.getFields()) || CollectionUtils.isEmpty(wordOtherResponseList)){
            return;
        }
        long start = System.currentTimeMillis();
        // 获取该案例所有的字段元数据的标签
        List<WordTaskTag> taskTagList = getWordAllTagList(wordRequest);
        // Without any matching history, every response keeps its existing tags.
        if(CollectionUtils.isEmpty(taskTagList)){
            log.info("=== No history tags, markRecommendTag finish");
            return;
        }
        // 按照word code 分组
        Map<String, List<ThemeMapTag>> wordTagsHistoryMap = groupByWord(wordRequest, taskTagList);
        // 分组，方便O(1)时间获取对应的元素
        Map<String, WordOtherResponse> wordOtherMap = groupByWord(wordOtherResponseList);
        // 推荐标签的核心处理方法
        markRecommendTagInner(wordTagsHistoryMap, wordOtherMap);

        log.info("=== markRecommendTag cost: {} ms", System.currentTimeMillis() - start);
    }

    /**
     * Each activity casts one vote per word; for example, word "qty" with two rows from activity
     * a1 and one row from a2 yields a list of two tags.
     */
    private Map<String, List<ThemeMapTag>> groupByWord(WordRequestV2 wordRequest, List<WordTaskTag> taskTagList) {
        List<String> fieldList = wordRequest.getFields();
        Map<String, List<ThemeMapTag>> wordTagsHistoryMap = new HashMap<>();
        // 按照wordCode分组
        taskTagList
                .stream()
                // 过滤掉非本配置字段的标签
                .filter(new TagPredicate(fieldList))
                .collect(Collectors.groupingBy(new MetadataTagKeyFunction()))
                .forEach((word, wordTagList) -> {
                    // The word entry is created before the activity loop, so every word that has
                    // history gets a list.
                    wordTagsHistoryMap.putIfAbsent(word, Lists.newArrayList());
                    wordTagList.stream().collect(Collectors.groupingBy(WordTaskTag::getActivityId))
                            .forEach((activityId, activityTagList) -> {
                                List<ThemeMapTag> wordTagListInner = WordConvert.convertTaskTag(activityTagList);
                                // Out of one activity's tags for this word, only its component tag
                                // is kept as that activity's vote.
                                ThemeMapTag componentTag = TagUtil.getComponentTagOrNull(wordTagListInner);
                                wordTagsHistoryMap.get(word).add(componentTag);

                            });
                });
        return wordTagsHistoryMap;
    }

    /**
     * When two responses share a word, the later one wins and is the one that gets marked.
     */
    private Map<String, WordOtherResponse> groupByWord(List<WordOtherResponse> wordOtherResponseList) {
        return wordOtherResponseList
                .stream()
                .collect(Collectors.toMap(WordOtherResponse::getWord, Function.identity(), (first, second) -> second));
    }

    private void markRecommendTagInner(Map<String, List<ThemeMapTag>> wordTagsHistoryMap, Map<String, WordOtherResponse> wordOtherMap) {
        for(Map.Entry<String, List<ThemeMapTag>> wordTagEntry : wordTagsHistoryMap.entrySet()){
            String word = wordTagEntry.getKey();
            List<ThemeMapTag> tagList = wordTagEntry.getValue();
            if(CollectionUtils.isEmpty(tagList)){
                continue;
            }
            // 同一个字段，历史执行记录的总数
            int totalTagCount = tagList.size();
            // 计算 特殊值null 的标签占比
            long nullTagCount = tagList.stream().filter(ele -> "null".equals(ele.getCode())).count();
            // Example: votes null, A, A, B give 1/4 = 0.25, so the field continues; two null votes
            // out of four give 0.5, so it is skipped.
            double div = NumberUtil.div(nullTagCount, totalTagCount);
            // 若 null已经占半数，则推荐标签不需要再处理
            if(div >= 0.5){
                continue;
            }
            // 推荐标签占有半数以上
            // 按照tag code分组
            Map<String, List<ThemeMapTag>> tagCodeMap = tagList.stream()
                    .filter(ele -> StringUtils.isNotEmpty(ele.getCode()))
                    .collect(Collectors.groupingBy(ThemeMapTag::getCode));
            // stream取出标签占比最多的 tag code 的标签列表
            List<ThemeMapTag> maxTagList = tagCodeMap.entrySet().stream()
                    .max(Comparator.comparingInt(entry -> entry.getValue().size()))
                    .orElse(MapUtil.entry("null", Lists.newArrayList(ThemeMapTag.empty()))).getValue();
            // 提取最新的一个标签，返回的仍是列表，WordOther中的是列表
            ThemeMapTag lastTag = CollUtil.getLast(maxTagList);
            //map.get集合中O(1)的时间复杂度
            WordOtherResponse wordOther = wordOtherMap.get(word);
            // 匹配到本组件定义的组件类型时才标记
            markTagFinal(lastTag, wordOther);
        }
    }

    private void markTagFinal(ThemeMapTag lastTag, WordOtherResponse wordOther) {
        // The tag is applied only when its code is a known component tag code, and it replaces the
        // response's whole tag list with that one tag.
        if(TagConstant.ComponentTagCodeEnum.isContain(lastTag.getCode()) && wordOther != null){
            // 读取json配置，添加拓展信息
            setStandardExtendedInfo(lastTag);
            // 重置 id、code、category
            resetBeforeRecommend(lastTag);
            wordOther.setTagList(Lists.newArrayList(lastTag));
        }
    }

    /**
     * Clearing the id detaches the recommended tag from the stored history row it came from.
     */
    private void resetBeforeRecommend(ThemeMapTag lastTag) {
        lastTag.setId(null);
        // code保持不变
        lastTag.setCode(lastTag.getCode());
        // Recommended tags are always given the DISPLAY category.
        lastTag.setCategory("DISPLAY");
    }

    /**
     * Extended info comes from a classpath-style JSON file named after the tag code; for example,
     * code "input_number" maps to "tag/extendedinfo/inputNumber.json".
     */
    private void setStandardExtendedInfo(ThemeMapTag tag) {
        String tagCode = tag.getCode();
        // Empty or "null" codes have no file and keep their current extended info.
        if(StringUtils.isEmpty(tagCode) || "null".equals(tagCode)){
            return;
        }
        String fileName = NamingCase.toCamelCase(tagCode);
        String fileRelativePath = StrUtil.format("tag/extendedinfo/{}.json", fileName);
        Map<String, Object> extendedInfo = UiBotUtils.toBean(fileRelativePath, new TypeReference<Map<String, Object>>() {});
        tag.setExtendedInfo(extendedInfo);
    }

    /**
     * Grouping key for history rows: the word code each tag was recorded for.
     */
    public static class MetadataTagKeyFunction implements Function<WordTaskTag, String> {
        @Override
        public String apply(WordTaskTag wordTaskTag) {
            return wordTaskTag.getWordCode();
        }
    }

    /**
     * Keeps only rows whose word code is one of the requested fields; each test scans the list
     * linearly.
     */
    public static class TagPredicate implements Predicate<WordTaskTag> {
        private final List<String> fieldList;

        public TagPredicate(List<String> fieldList) {
            this.fieldList = fieldList;
        }

        @Override
        public boolean test(WordTaskTag taskTag) {
            return fieldList.contains(taskTag.getWordCode());
        }
    }

    /**
     * 查询字段的历史标签
     * @param wordRequest
     * @return List<WordTaskTag>
     * 仅当标签元数据的wordDataType与请求中该字段的类型一致时，该条标签数据才有效
     */
    public List<WordTaskTag> getWordAllTagList(WordRequestV2 wordRequest) {
        // With no categories, no query runs and an empty list is returned.
        if(CollectionUtils.isEmpty(wordRequest.getCategories())){
            return Lists.newArrayList();
        }

        // The database narrows rows to the requested word codes and categories; the data type
        // check is done in memory below.
        LambdaQueryWrapper<WordTaskTag> queryWrapper =
                Wrappers.lambdaQuery(WordTaskTag.class)
                        .in(WordTaskTag::getWordCode, wordRequest.getFields())
                        .in(WordTaskTag::getCategoryCode, wordRequest.getCategories());

        Map<String, String> fieldMap = wordRequest.getFieldMap();

        List<WordTaskTag> wordTaskTags = wordTaskTagDao.list(queryWrapper);

        return wordTaskTags.stream().filter(taskTag -> {
                            String wordCode = taskTag.getWordCode();
                            String wordDataType = taskTag.getWordDataType();
                            // A word code that is missing from fieldMap is compared against the
                            // literal "null", so only rows stored with that data type survive.
                            return StringUtils.equals(fieldMap.getOrDefault(wordCode, "null"), wordDataType);
                        }
                ).collect(Collectors.toList());
    }

}
