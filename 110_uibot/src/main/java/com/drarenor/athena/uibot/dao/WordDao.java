/*
 * Persists words, categories and word-to-category relations, and answers whether a word is linked
 * to given category, duty, time or place codes. It inherits MyBatis-Plus ServiceImpl over
 * RotWordMapper for getById and saveBatch, and also calls the injected mappers directly. Bulk
 * import goes through saveBatchOrSkipWord, which shares a caller-owned cache of known words.
 * Designer saves go through saveOrUpdateWordAndDimensionRelation, which checks category levels,
 * then writes the word, then writes one relation per category. An existing row is left alone when
 * the request status is published; otherwise it is inserted or updated by key.
 */
package com.drarenor.athena.uibot.dao;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.constant.WordsConstants;
import com.drarenor.athena.uibot.domain.word.RotCategory;
import com.drarenor.athena.uibot.domain.word.RotWord;
import com.drarenor.athena.uibot.domain.word.WordCategory;
import com.drarenor.athena.uibot.domain.word.WordDuty;
import com.drarenor.athena.uibot.domain.word.WordPlace;
import com.drarenor.athena.uibot.domain.word.WordTime;
import com.drarenor.athena.uibot.mapper.RotCategoryMapper;
import com.drarenor.athena.uibot.mapper.RotWordMapper;
import com.drarenor.athena.uibot.mapper.WordCategoryMapper;
import com.drarenor.athena.uibot.mapper.WordDutyMapper;
import com.drarenor.athena.uibot.mapper.WordPlaceMapper;
import com.drarenor.athena.uibot.mapper.WordTimeMapper;
import com.drarenor.athena.uibot.param.req.DimensionRequest;
import com.drarenor.athena.uibot.param.req.WordCategoryDimensionRequest;
import com.drarenor.athena.uibot.util.CommonUtil;
import com.drarenor.athena.uibot.util.ExceptionMessageUtils;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class WordDao extends ServiceImpl<RotWordMapper, RotWord> {

    @Resource
    private WordCategoryMapper wordCategoryMapper;

    @Resource
    private WordDutyMapper wordDutyMapper;

    @Resource
    private WordTimeMapper wordTimeMapper;

    @Resource
    private WordPlaceMapper wordPlaceMapper;

    @Resource
    private RotCategoryMapper rotCategoryMapper;

    @Resource
    private RotWordMapper rotWordMapper;

    @Resource
    private ExceptionMessageUtils exceptionMessageUtils;

    /**
     * Queues a new RotWord, with code and name both set to the word and purpose API, for each word
     * that is not in the cache, not seen earlier in this call and not found by getById. It then
     * batch-saves them and returns how many were queued. The cache set is mutated, so it must be
     * modifiable. Example: words [a, b, a, c], cache {c}, b already stored: a is queued, b is
     * added to the cache, and the second a and c are skipped; the result is 1 and the cache
     * becomes {c, b}.
     */
    public int saveBatchOrSkipWord(List<String> words,Set<String> existWordListLocalCache) {
        List<RotWord> rotWordList = Lists.newArrayList();
        Set<String> seenWords = new HashSet<>();
        int count = 0;
        for(String word : words) {
            if(existWordListLocalCache.contains(word)){
                continue;
            }
            // Repeats within words are handled once.
            if(!seenWords.add(word)){
                continue;
            }
            // One primary-key lookup for each distinct word not already in the cache.
            final RotWord rotWordDb = getById(word);
            if (Objects.nonNull(rotWordDb)) {
                // 已经存在的文字，加入到缓存中，跳过
                existWordListLocalCache.add(word);
                continue;
            }
            RotWord rotWord = new RotWord();
            rotWord.setCode(word);
            rotWord.setName(word);
            rotWord.setPurpose(WordsConstants.Purpose.API);
            rotWordList.add(rotWord);
            count++;
        }
        // Called even when nothing is new; each new word is queued once, and the cache is not
        // updated for new words.
        this.saveBatch(rotWordList);
        return count;
    }

    /**
     * saveOrUpdate 维度
     */
    public String saveOrUpdateCategory(DimensionRequest dimensionRequest) {
        // Copies same-named properties from the request, then replaces the code with one built by
        // CommonUtil from the "cate" prefix and the request level.
        RotCategory rotCategory = BeanUtil.copyProperties(dimensionRequest, RotCategory.class);
        String code = CommonUtil.buildWordDimensionCode("cate", dimensionRequest.getLevel());
        rotCategory.setCode(code);
        // Each call inserts one row; the code returned is the one assigned above.
        rotCategoryMapper.insert(rotCategory);
        return rotCategory.getCode();
    }

    /**
     * Order matters: the level check runs first, so a level-1 category aborts with a
     * BusinessException before the word or any relation is written. Then the word is saved, then
     * one relation per category code.
     */
    public void saveOrUpdateWordAndDimensionRelation(WordCategoryDimensionRequest wordCategoryDimensionRequest) {
        this.checkCategoryLevel(wordCategoryDimensionRequest);
        this.saveOrUpdateWord(wordCategoryDimensionRequest);
        this.saveOrUpdateWordCategoryRelation(wordCategoryDimensionRequest);
    }

    /**
     * Throws WORD_CATEGORY_LEVEL_ERROR, with its message in the default locale, when any listed
     * category exists with level 1. Blank codes are dropped and repeats removed so each code is
     * queried once, for example [c1, c1, c2] queries c1 and c2. Codes with no category row are
     * ignored, and a null level does not match.
     */
    private void checkCategoryLevel(WordCategoryDimensionRequest wordCategoryDimensionRequest) {
        List<String> categoryCodes = wordCategoryDimensionRequest.getCategoryCodes();
        categoryCodes = categoryCodes.stream().filter(StringUtils::isNotEmpty).distinct().collect(Collectors.toList());
        for (String categoryCode : categoryCodes) {
            final RotCategory rotCategory = rotCategoryMapper.selectById(categoryCode);
            if (!Objects.isNull(rotCategory) && Long.valueOf(1L).equals(rotCategory.getLevel())) {
                String errorMessage = exceptionMessageUtils.getMessageWithDefaultLocale(ErrorCodeEnum.WORD_CATEGORY_LEVEL_ERROR.getErrCode());
                throw BusinessException.create(ErrorCodeEnum.WORD_CATEGORY_LEVEL_ERROR.getErrCode(),errorMessage);
            }
        }
    }

    /**
     * Iterates the unfiltered list, so a repeated code is processed twice: the first call inserts
     * the relation, and the second finds it and either updates it or returns if the status is
     * published.
     */
    private void saveOrUpdateWordCategoryRelation(WordCategoryDimensionRequest wordCategoryDimensionRequest) {
        List<String> categoryCodes = wordCategoryDimensionRequest.getCategoryCodes();
        categoryCodes.forEach(categoryCode -> {
            this.saveOrUpdateWordCategory(wordCategoryDimensionRequest, categoryCode);
        });
    }

    /**
     * The relation id is wordCode and categoryCode joined with "_", so W1 and cate01 give
     * W1_cate01. An existing relation with published status is left unchanged; otherwise the row
     * is inserted when absent or updated by id when present.
     */
    private void saveOrUpdateWordCategory(WordCategoryDimensionRequest wordCategoryDimensionRequest, String categoryCode) {
        Long status = wordCategoryDimensionRequest.getStatus();
        String wordCode = wordCategoryDimensionRequest.getWordCode();
        String wordCategoryId = CollUtil.join(Lists.newArrayList(wordCode, categoryCode), "_");
        // The same composed id is passed to convertWordCategory, so the row inserted or updated
        // carries exactly the key tested here.
        boolean exists = wordCategoryMapper.exists(Wrappers.<WordCategory>lambdaQuery().eq(WordCategory::getWordCategoryId, wordCategoryId));

        if (exists && WordsConstants.Status.PUBLISHED.equals(status)) {
            return;
        }
        WordCategory rotCategory = convertWordCategory(wordCategoryDimensionRequest, categoryCode, wordCategoryId);
        if (!exists) {
            wordCategoryMapper.insert(rotCategory);
        } else {
            wordCategoryMapper.updateById(rotCategory);
        }
    }

    /**
     * Public, so it can also run on its own without the category-level check. A word found by code
     * is kept as is when the request status is published; any other status, including null,
     * inserts the word when absent or overwrites it through updateById.
     */
    public void saveOrUpdateWord(WordCategoryDimensionRequest wordCategoryDimensionRequest) {
        Long status = wordCategoryDimensionRequest.getStatus();
        String wordCode = wordCategoryDimensionRequest.getWordCode();
        boolean exists = rotWordMapper.exists(Wrappers.<RotWord>lambdaQuery().eq(RotWord::getCode, wordCode));

        if (exists && WordsConstants.Status.PUBLISHED.equals(status)) {
            return;
        }
        RotWord rotWord = convertWord(wordCategoryDimensionRequest);
        if (!exists) {
            rotWordMapper.insert(rotWord);
        } else {
            rotWordMapper.updateById(rotWord);
        }
    }

    /**
     * Builds the relation row from the request's word code and status, the given category code and
     * id, and source DESIGNER.
     */
    private WordCategory convertWordCategory(WordCategoryDimensionRequest wordCategoryDimensionRequest, String categoryCode, String wordCategoryId) {
        Long status = wordCategoryDimensionRequest.getStatus();
        String wordCode = wordCategoryDimensionRequest.getWordCode();
        WordCategory rotCategory = new WordCategory();
        rotCategory.setWordCategoryId(wordCategoryId);
        rotCategory.setWordCode(wordCode);
        rotCategory.setCategoryCode(categoryCode);
        rotCategory.setStatus(status);
        rotCategory.setSource(WordsConstants.Source.DESIGNER);
        return rotCategory;
    }

    /**
     * Builds the word row from the request's code, name and status, with purpose API and source
     * DESIGNER; the same object serves for both insert and updateById.
     */
    private RotWord convertWord(WordCategoryDimensionRequest wordCategoryDimensionRequest) {
        Long status = wordCategoryDimensionRequest.getStatus();
        String wordCode = wordCategoryDimensionRequest.getWordCode();
        String wordName = wordCategoryDimensionRequest.getWordName();
        RotWord rotWord = new RotWord();
        rotWord.setCode(wordCode);
        rotWord.setName(wordName);
        rotWord.setStatus(status);
        rotWord.setPurpose(WordsConstants.Purpose.API);
        rotWord.setSource(WordsConstants.Source.DESIGNER);
        return rotWord;
    }

    public List<RotCategory> queryRotCategoryList() {
        // A null wrapper applies no condition, so every category row is loaded.
        final List<RotCategory> rotCategoryList = rotCategoryMapper.selectList(null);
        return rotCategoryList;
    }

    /**
     * Returns the categories linked to the word through its relation rows, with one selectById per
     * relation. A null or empty code returns an empty modifiable list without querying.
     */
    public List<RotCategory> queryRotCategoryList(String wordCode) {
        if(StringUtils.isEmpty(wordCode)){
            return Lists.newArrayList();
        }
        List<RotCategory> rotCategoryList = Lists.newArrayList();
        LambdaQueryWrapper<WordCategory> wrapper = Wrappers.<WordCategory>lambdaQuery()
                .eq(WordCategory::getWordCode, wordCode);
        final List<WordCategory> wordCategories = wordCategoryMapper.selectList(wrapper);
        for (WordCategory wordCategory : wordCategories) {
            String categoryCode = wordCategory.getCategoryCode();
            final RotCategory rotCategory = rotCategoryMapper.selectById(categoryCode);
            rotCategoryList.add(rotCategory);
        }
        // Drops the nulls left by relations whose category row is missing; removeAll removes every
        // null, not just the first.
        rotCategoryList.removeAll(Collections.singleton(null));
        return rotCategoryList;
    }

    /**
     * True when at least one category relation links the word to any listed code. A null or empty
     * word code or code list returns false before querying, so the IN clause is never built from
     * an empty list.
     */
    public boolean existWordCategory(String wordCode, List<String> dimCodeList) {
        if(StringUtils.isEmpty(wordCode) || CollectionUtils.isEmpty(dimCodeList)){
            return false;
        }
        LambdaQueryWrapper<WordCategory> wrapper = Wrappers.<WordCategory>lambdaQuery()
                .eq(WordCategory::getWordCode, wordCode)
                .in(WordCategory::getCategoryCode, dimCodeList);
        return wordCategoryMapper.exists(wrapper);
    }

    /**
     * Same contract as existWordCategory, checked against duty relations.
     */
    public boolean existWordDuty(String wordCode, List<String> dimCodeList) {
        if(StringUtils.isEmpty(wordCode) || CollectionUtils.isEmpty(dimCodeList)){
            return false;
        }
        LambdaQueryWrapper<WordDuty> wrapper = Wrappers.<WordDuty>lambdaQuery()
                .eq(WordDuty::getWordCode, wordCode)
                .in(WordDuty::getDutyCode, dimCodeList);
        return wordDutyMapper.exists(wrapper);
    }

    /**
     * Same contract as existWordCategory, checked against time relations.
     */
    public boolean existWordTime(String wordCode, List<String> dimCodeList) {
        if(StringUtils.isEmpty(wordCode) || CollectionUtils.isEmpty(dimCodeList)){
            return false;
        }
        LambdaQueryWrapper<WordTime> wrapper = Wrappers.<WordTime>lambdaQuery()
                .eq(WordTime::getWordCode, wordCode)
                .in(WordTime::getTimeCode, dimCodeList);
        return wordTimeMapper.exists(wrapper);
    }

    /**
     * Same contract as existWordCategory, checked against place relations.
     */
    public boolean existWordPlace(String wordCode, List<String> dimCodeList) {
        if(StringUtils.isEmpty(wordCode) || CollectionUtils.isEmpty(dimCodeList)){
            return false;
        }
        LambdaQueryWrapper<WordPlace> wrapper = Wrappers.<WordPlace>lambdaQuery()
                .eq(WordPlace::getWordCode, wordCode)
                .in(WordPlace::getPlaceCode, dimCodeList);
        return wordPlaceMapper.exists(wrapper);
    }
}
