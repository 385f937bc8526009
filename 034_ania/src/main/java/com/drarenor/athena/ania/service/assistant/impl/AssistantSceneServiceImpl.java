/*
 * Turns stored assistant scenes into language-aware LanguageTemplateBO entries and then narrows
 * and orders them. querySkillsByAssistantCode loads scenes for the given assistant codes and
 * tenant version, then picks texts and intent names for the current request language.
 * filterAuthScene hands the built list to a BnaProcessor chosen by the assistant sub-type, which
 * fills the result list, and sortScene then orders that list by sort. The processor map is filled
 * once when the bean is injected and is only read afterwards.
 */
package com.drarenor.athena.ania.service.assistant.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.dto.AssistantConfig;
import com.drarenor.athena.ania.dto.LanguageTemplateBO;
import com.drarenor.athena.ania.mongo.domain.AssistantScene;
import com.drarenor.athena.ania.mongo.repository.AssistantSceneDao;
import com.drarenor.athena.ania.service.assistant.AssistantSceneService;
import com.drarenor.athena.ania.service.impl.bnaProcessor.BnaProcessor;
import com.drarenor.athena.ania.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AssistantSceneServiceImpl implements AssistantSceneService {

    private final static Logger log = LoggerFactory.getLogger(AssistantSceneServiceImpl.class);

    @Autowired
    private HttpServletRequest request;
    @Autowired
    private AssistantSceneDao assistantSceneDao;

    /**
     * Keyed by each processor's assistant sub-type; if two beans report the same sub-type, the one
     * put last wins, following the iteration order of the injected map.
     */
    private Map<Integer, BnaProcessor> assistantTypeStrategyMap = new HashMap<>();

    /**
     * Spring injects every BnaProcessor bean keyed by bean name; the bean names are dropped and
     * the processors are re-keyed by sub-type so filterAuthScene can look them up from
     * AssistantConfig.
     */
    @Autowired
    public void setAssistantTypeStrategyMap(Map<String, BnaProcessor> bnaProcessorMap) {
        bnaProcessorMap.forEach((k, v) -> {
            BnaProcessor processor = assistantTypeStrategyMap.put(v.getAssistantSubType(), v);
        });
    }


    @Override
    public List<LanguageTemplateBO> querySkillsByAssistantCode(List<String> assistantCodes, Set<String> appIdList,
                                                               String tenantVersion, Integer inspirationPhraseNum) {
        //语言场景
        List<LanguageTemplateBO> assistantScenesList = new ArrayList<>();
        // One LanguageTemplateBO is built per scene found, in the order the repository returns
        // them; no scenes gives an empty list.
        List<AssistantScene> assistantScenes = assistantSceneDao.findAllByAssistantCodeInAndVersion(assistantCodes, tenantVersion);
        if (CollUtil.isNotEmpty(assistantScenes)) {
            for (int i = 0; i < assistantScenes.size(); i++) {
                AssistantScene assistantScene = assistantScenes.get(i);
                LanguageTemplateBO languageTemplateBO = new LanguageTemplateBO();
                languageTemplateBO.setAssistantCode(assistantScene.getAssistantCode());
                languageTemplateBO.setIntent(assistantScene.getCode());
                // A missing top flag is treated as false.
                languageTemplateBO.setTop(null == assistantScene.getTop() ? false : assistantScene.getTop());
                languageTemplateBO.setKnowledgeBase(assistantScene.getKnowledgeBase());
                languageTemplateBO.setType(assistantScene.getType());
                languageTemplateBO.setDataMetric(assistantScene.getDataMetric());
                languageTemplateBO.setSort(assistantScene.getSort());
                // lang must be present on every scene, since it is read without a null check; it
                // holds per-field maps keyed by language code.
                Map lang = assistantScene.getLang();
                //灵感短句
                Object inspirationPhrase = lang.getOrDefault("inspirationPhrase", null);
                if (Objects.nonNull(inspirationPhrase)) {
                    Map inspirationPhraseMap = (Map) inspirationPhrase;
                    // Texts for the request language; a language with no entry yields an empty
                    // list.
                    List<String> inspirationPhraseTexts = (List<String>) inspirationPhraseMap.getOrDefault(LanguageUtils.processLanguage(), new ArrayList<>());
                    //原有兼容模式
                    String compatible = request.getParameter("compatible");
                    String clientType = request.getParameter("clientType");
                    // Limiting applies only when no compatible parameter is sent and the client is
                    // not WEB; otherwise the full list for the language is returned.
                    if (StrUtil.isBlank(compatible) && !"WEB".equals(clientType)) {
                        List<String> returnTexts = inspirationPhraseTexts;
                        //查询灵感短句指定数量的内容--开始

                        //只有查询所有灵感短句时无效
                        if (null != inspirationPhraseNum && inspirationPhraseNum != 0 &&
                                inspirationPhraseTexts.size() > inspirationPhraseNum.intValue()) {
                            // Reached only when a non-zero limit is below the number of texts: for
                            // 10 texts and a limit of 3, hasMore is set and 3 texts are returned,
                            // while a null or zero limit returns every text.
                            languageTemplateBO.setHasMore(true);
                            //只查指定数量的内容,显示移动端,兼容版逻辑
                            Collections.shuffle(inspirationPhraseTexts);
                            // The list is shuffled in place first, so each call returns a random
                            // subset of the requested size rather than the first entries.
                            returnTexts = inspirationPhraseTexts.subList(0, inspirationPhraseNum);
                        }
                        //查询灵感短句指定数量的内容--结束
                        languageTemplateBO.setTexts(returnTexts);
                    } else {
                        languageTemplateBO.setTexts(inspirationPhraseTexts);
                    }
                }
                //意图名称
                Map<String, Object> nameMap = (Map<String, Object>) lang.getOrDefault("name", null);
                if (null != nameMap && !nameMap.isEmpty()) {
                    // Uses the TW entry when the request language is TW and the CN entry for any
                    // other language; a missing entry gives an empty name.
                    languageTemplateBO.setIntentName(LocalsEnum.isTw(LanguageUtils.processLanguage()) ? nameMap.getOrDefault(LocalsEnum.TW.getCode(), "").toString() : nameMap.getOrDefault(LocalsEnum.CN.getCode(), "").toString());
                }
                assistantScenesList.add(languageTemplateBO);
            }
        }
        return assistantScenesList;
    }

    /***
     * 过滤app鉴权场景
     * @param assistantConfig 助理信息
     * @param assistantScenes app鉴权过滤前场景数据
     * @param authAppIds app是否进行了授权判定集合
     * @return app鉴权过过滤后场景数据
     */
    @Override
    public List<LanguageTemplateBO> filterAuthScene(AssistantConfig assistantConfig, List<LanguageTemplateBO> assistantScenes,
                                                    Map<String, Map> authAppIdMapList, Set<String> authAppIds) {
        // Any exception while filtering or sorting is logged with the config as JSON, and an empty
        // list is returned instead.
        try {
            List<LanguageTemplateBO> filterAssistantScenes = new ArrayList<>();
            if (CollUtil.isEmpty(assistantScenes)) {
                return filterAssistantScenes;
            }
            //为空场景,直接采用原场景信息
            if (null == assistantConfig.getAssistantSubType()) {
                // With no sub-type the scenes are copied as they are and returned without sorting.
                filterAssistantScenes.addAll(assistantScenes);
                return filterAssistantScenes;
            }

            BnaProcessor bnaProcessor = assistantTypeStrategyMap.get(assistantConfig.getAssistantSubType());
            if (Objects.nonNull(bnaProcessor)) {
                // The processor adds the scenes it keeps to filterAssistantScenes, which starts
                // empty; the auth maps are only passed through to it.
                bnaProcessor.filterAuthScene(filterAssistantScenes, assistantConfig, assistantScenes, authAppIdMapList, authAppIds);
            } else {
                // An unknown sub-type keeps all scenes, which are still sorted below.
                filterAssistantScenes.addAll(assistantScenes);
            }

            List<LanguageTemplateBO> sortedScene = sortScene(filterAssistantScenes);
            return sortedScene;
        } catch (Exception e) {
            log.error("AssistantSceneServiceImpl.filterAuthScene error assistantConfig:{}", JSONUtil.toJsonStr(assistantConfig), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据sort排序并收集结果的方法
     *
     * @param assistantScenes 输入的包含LanguageTemplateBO对象的列表
     * @return 排序后的LanguageTemplateBO列表
     */
    private List<LanguageTemplateBO> sortScene(List<LanguageTemplateBO> assistantScenes) {
        // 检查输入是否为空或null
        if (assistantScenes == null || assistantScenes.isEmpty()) {
            // An empty or null input gives an immutable empty list.
            return Collections.emptyList();
        }
        // 按是否有sort进行分区
        Map<Boolean, List<LanguageTemplateBO>> partitioned = assistantScenes.stream()
                .collect(Collectors.partitioningBy(item -> Objects.nonNull(item.getSort())));
        // partitioningBy always creates both the true and false keys; items with a sort are
        // ordered ascending, and the stable sort keeps input order among equal values.
        List<LanguageTemplateBO> sortedWithSort = partitioned.getOrDefault(true, Collections.emptyList())
                .stream()
                .sorted(Comparator.comparingInt(LanguageTemplateBO::getSort))
                .collect(Collectors.toList());

        List<LanguageTemplateBO> noSort = partitioned.getOrDefault(false, Collections.emptyList());
        // 合并两个列表，将有sort的放在前面
        List<LanguageTemplateBO> result = new ArrayList<>(sortedWithSort);
        // Items without a sort follow in input order; sorts 3, none, 1 come out as 1, 3, none.
        result.addAll(noSort);
        return result;
    }

}
