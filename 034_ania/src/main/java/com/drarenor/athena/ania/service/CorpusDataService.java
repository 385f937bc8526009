/*
 * Builds corpus language templates for an assistant. It looks up the assistant's skills for the
 * current user's tenant, language and tenant version, then keeps only those returned by
 * SkillService.filterNoAuthScene for the caller's app list. Each kept skill becomes a
 * LanguageTemplateBO with its skill code as intent, skill name, pin flag and recommended phrases
 * in the requested language. A phrase list longer than the requested count is shuffled and cut to
 * that count, and hasMore is set.
 */
package com.drarenor.athena.ania.service;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.ania.dto.AssistantSkillDto;
import com.drarenor.athena.ania.dto.LanguageTemplateBO;
import com.drarenor.athena.ania.service.assistant.SkillService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 语料数据相关 服务
 */
@Service
public class CorpusDataService {

  private static final Logger log = LoggerFactory.getLogger(CorpusDataService.class);

  @Resource
  private SkillService skillService;

  /**
   * 根据助手code获取语料库中技能的语料模版
   *
   * @param assistantCode         助理code
   * @param inspirationPhraseNum 推荐语个数
   * @param langCode              语言
   * @param tenantVersion         租户版本
   * @return 语料模版
   */
  public List<LanguageTemplateBO> getLanguageTemplate(String assistantCode,
      Integer inspirationPhraseNum,
      String langCode,
      String tenantVersion,
      List<String> curentAppList) {
    // A null or blank assistant code returns an empty list without calling the skill service or
    // reading the auth context.
    if (StringUtils.isNotBlank(assistantCode)) {
      return getAssistantLanguageTemplate(assistantCode, inspirationPhraseNum, langCode,
              tenantVersion, curentAppList);
    }
    return Collections.emptyList();
  }

  /**
   * 助理code作为条件，获取助理、技能的语料模版
   *
   * @param assistantCode    助理code
   * @param langCode         语言
   * @param tenantVersion    租户版本
   * @return 语料模版
   */
  private List<LanguageTemplateBO> getAssistantLanguageTemplate(String assistantCode,
      Integer inspirationPhraseNum,
      String langCode,
      String tenantVersion,
      List<String> curentAppList) {

    // The tenant comes from the request's auth context, so this needs an authenticated context on
    // the calling thread.
    AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
    List<AssistantSkillDto> assistantScenes = skillService.querySkillsByAssistantCode(assistantCode,
        langCode, authoredUser.getTenantId(), tenantVersion);

    List<AssistantSkillDto> authorizedSceneList = skillService.filterNoAuthScene(assistantCode,assistantScenes,tenantVersion,curentAppList);

    // emptyIfNull turns a null filter result into an empty template list instead of failing.
    return CollUtil.emptyIfNull(authorizedSceneList).stream().map(assistantScene -> {
      LanguageTemplateBO languageTemplateBO = new LanguageTemplateBO();
      languageTemplateBO.setAssistantCode(assistantCode);
      languageTemplateBO.setIntent(assistantScene.getSkillCode());
      languageTemplateBO.setIntentName(assistantScene.getSkillName());
      // A null top flag maps to false, so the BO never carries null here.
      languageTemplateBO.setTop(Objects.isNull(assistantScene.getTop()) ? false : assistantScene.getTop());
      Map lang = assistantScene.getLang();
      //查询推荐语
      Object inspirationPhrase = lang.getOrDefault("inspirationPhrase", null);
      if (Objects.nonNull(inspirationPhrase)) {
        Map inspirationPhraseMap = (Map) inspirationPhrase;
        List<String> inspirationPhraseTexts = (List<String>) inspirationPhraseMap.getOrDefault(langCode, new ArrayList<>());
        List<String> returnTexts = inspirationPhraseTexts;
        //如果数量限制
        if(Objects.nonNull(inspirationPhraseNum) && inspirationPhraseNum!=0 && inspirationPhraseTexts.size() > inspirationPhraseNum){
          //置条件 还有更多
          languageTemplateBO.setHasMore(true);
          //随机取数量为inspirationPhraseNum的推荐语
          Collections.shuffle(inspirationPhraseTexts);
          // Example: with 5 phrases and inspirationPhraseNum 3, hasMore is true and 3 phrases in
          // shuffled order are returned as a subList view. A limit of null or 0, or a list of 3 or
          // fewer, returns the whole list and leaves hasMore untouched.
          returnTexts = inspirationPhraseTexts.subList(0,inspirationPhraseNum);
        }
        languageTemplateBO.setTexts(returnTexts);
      }
      return languageTemplateBO;
    }).collect(Collectors.toList());
  }

}
