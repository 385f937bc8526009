/*
 * Maps words to action IDs and action IDs back to words using the word task metadata table, and
 * chains through WordTaskTagDao to find the words behind an activity's actions. Each lookup reads
 * the matching rows, keeps one column and drops duplicates in first-seen order.
 */
package com.drarenor.athena.uibot.dao;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.uibot.domain.word.WordTaskMetadata;
import com.drarenor.athena.uibot.mapper.WordTaskMetadataMapper;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Repository;

@Repository
public class WordTaskMetadataDao extends ServiceImpl<WordTaskMetadataMapper, WordTaskMetadata> {

    /**
     * Field-injected; only queryWordList(String) uses it, to turn an activity ID into its action
     * IDs.
     */
    @Resource
    private WordTaskTagDao wordTaskTagDao;

    /**
     * 根据词汇查询行为列表
     *
     * @param word 词汇
     * @return 行为ID列表
     */
    public List<String> queryActionIdList(String word) {
        return list(Wrappers.lambdaQuery(WordTaskMetadata.class)
                .eq(WordTaskMetadata::getWordCode, word))
                .stream().map(WordTaskMetadata::getActionId)
                .distinct().collect(Collectors.toList());
    }

    public List<String> queryWordList(List<String> actionIdList) {
        // A null or empty list returns a new empty list before any query, so no IN clause with
        // zero values is built.
        if (CollectionUtils.isEmpty(actionIdList)) {
            return Lists.newArrayList();
        }
        return list(Wrappers.lambdaQuery(WordTaskMetadata.class)
                .in(WordTaskMetadata::getActionId, actionIdList))
                .stream()
                .map(WordTaskMetadata::getWordCode)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Runs two queries: if activity A's tag rows hold actions [x, y, x], the first query gives [x,
     * y], and the second returns the distinct words linked to x or y.
     */
    public List<String> queryWordList(String activityId) {
        List<String> actionIdList = wordTaskTagDao.queryActionIdList(activityId);
        return queryWordList(actionIdList);
    }
}
