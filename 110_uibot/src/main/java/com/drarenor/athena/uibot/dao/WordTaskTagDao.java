/*
 * Reads the action-word-activity tag table to answer four lookups: activities for a set of action
 * IDs, activities for a word, the application of an activity and the action IDs of an activity.
 * Each method runs a single query, projects one column and removes duplicates in first-seen order.
 * WordTaskMetadataDao calls queryActionIdList to get from an activity to its words.
 */
package com.drarenor.athena.uibot.dao;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.uibot.domain.word.WordTaskTag;
import com.drarenor.athena.uibot.mapper.WordTaskTagMapper;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * 行为-词汇提供的活动
 */
@Repository
public class WordTaskTagDao extends ServiceImpl<WordTaskTagMapper, WordTaskTag> {

    /**
     * 根据行为ID查询活动ID
     *
     * @param actionIdList 行为ID
     * @return 查询结果
     */
    public List<String> queryActivityIdList(List<String> actionIdList) {
        // Null or empty input returns a new empty list without touching the database.
        if (CollectionUtils.isEmpty(actionIdList)) {
            return Lists.newArrayList();
        }
        return list(Wrappers.lambdaQuery(WordTaskTag.class)
                .in(WordTaskTag::getActionId, actionIdList))
                .stream().map(WordTaskTag::getActivityId)
                .distinct().collect(Collectors.toList());
    }

    /**
     * 根据词汇查询活动
     *
     * @param wordCode 词汇
     * @return 查询数据
     */
    public List<String> queryActivityIdByWord(String wordCode) {
        // A null, empty or whitespace-only word returns an empty list instead of being sent as a
        // condition.
        if (StringUtils.isBlank(wordCode)) {
            return Lists.newArrayList();
        }
        // The explicit select fills only activity_id on each returned WordTaskTag, so every other
        // field on these objects stays unset.
        List<WordTaskTag> list = list(new QueryWrapper<WordTaskTag>()
                .select("DISTINCT activity_id")
                .lambda()
                .eq(WordTaskTag::getWordCode, wordCode));

        return list.stream().map(WordTaskTag::getActivityId)
                .distinct().collect(Collectors.toList());
    }

    public String queryApplication(String activityId) {
        List<String> applicationList = list(Wrappers.lambdaQuery(WordTaskTag.class)
                .eq(WordTaskTag::getActivityId, activityId))
                .stream().map(WordTaskTag::getApplication)
                .distinct().collect(Collectors.toList());

        // When an activity's rows carry several applications, only the first distinct one is
        // returned; no rows gives an empty string, never null.
        String first = CollUtil.getFirst(applicationList);
        return first == null ? "" : first;
    }

    /**
     * Unlike queryActivityIdByWord, there is no blank check here, so the activityId goes into the
     * equality condition as given.
     */
    public List<String> queryActionIdList(String activityId) {
        return list(Wrappers.lambdaQuery(WordTaskTag.class)
                .eq(WordTaskTag::getActivityId, activityId))
                .stream().map(WordTaskTag::getActionId)
                .distinct().collect(Collectors.toList());
    }
}
