/*
 * Implements the publish-assistant strategy: publishing fetches assistant details from remote
 * agents, rewrites the assistant, per-version sub and plugin records in MongoDB, caches them in
 * Redis and rebuilds the app-assistant relations. Unpublishing disables assistants and evicts
 * their cache entry. Reads check Redis first and fall back to MongoDB. The version is taken from
 * the stored list when it holds exactly one entry; otherwise the remote agent is asked. The Redis
 * key formats are shared between the cache writers and the readers, so any change must be made on
 * both sides.
 */
package com.drarenor.athena.ania.service.assistant.strategy.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.AssistantType;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantInfoDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantPublishDto;
import com.drarenor.athena.ania.dto.dialogue.FusionAssistantVo;
import com.drarenor.athena.ania.helper.CacHelper;
import com.drarenor.athena.ania.helper.FusionAgentHelper;
import com.drarenor.athena.ania.helper.dto.GetPublishedInfoDto;
import com.drarenor.athena.ania.mongo.domain.ApplicationAssistantRelation;
import com.drarenor.athena.ania.mongo.domain.FusionAssistant;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantPlugin;
import com.drarenor.athena.ania.mongo.domain.FusionAssistantSub;
import com.drarenor.athena.ania.mongo.repository.AppAssistantRelationDao;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantMgDao;
import com.drarenor.athena.ania.mongo.repository.FusionAssistantSubMgDao;
import com.drarenor.athena.ania.service.assistant.FusionAssistantPluginService;
import com.drarenor.athena.ania.service.assistant.FusionAssistantRecordService;
import com.drarenor.athena.ania.service.assistant.strategy.PublishAssistantService;
import com.drarenor.athena.ania.service.conversation.ConversationService;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class PublishAssistantServiceImpl implements PublishAssistantService {

    private static final Logger log = LoggerFactory.getLogger(PublishAssistantServiceImpl.class);

    @Autowired
    private CacHelper cacHelper;

    /**
     * Raw template: values are written as JSON strings via JSONUtil and read back through
     * toString, so writers and readers must both keep string values.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private FusionAgentHelper fusionAgentHelper;

    @Autowired
    private FusionAssistantMgDao fusionAssistantMgDao;

    @Autowired
    private FusionAssistantSubMgDao fusionAssistantSubMgDao;

    @Autowired
    private ConversationService conversationService;

    @Autowired
    private FusionAssistantRecordService fusionAssistantRecordService;

    @Resource
    private AppAssistantRelationDao appAssistantRelationDao;

    @Autowired
    private FusionAssistantPluginService fusionAssistantPluginService;

    /**
     * Identifies the assistant type this strategy handles.
     */
    @Override
    public Integer getAssistantType() {
        return AssistantType.PUBLISH_ASSISTANT.getType();
    }

    @Override
    public void publish(FusionAssistantPublishDto dto) {
        // Read once here so its token can be used inside the lambda below.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        // The request is recorded before any remote call or write, so it is saved even if a later
        // step throws.
        fusionAssistantRecordService.save(dto);
        // Entries are grouped; each group makes one remote call using the base URL of its first
        // entry.
        Map<String, List<GetPublishedInfoDto>> publishedInfoDtoList = GetPublishedInfoDto.getPublishedInfoDtoList(dto);
        JSONArray assistantsArray = new JSONArray();
        publishedInfoDtoList.forEach((k, v) -> {
            JSONArray assistants = fusionAgentHelper.getPublishedInfo(v.get(0).getBaseURL(), authoredUser.getToken(), v);
            // Empty replies are skipped, and all other replies are merged into one array that
            // feeds every later step.
            if (!assistants.isEmpty()) {
                assistantsArray.addAll(assistants);
            }
        });
        // Runs on the merged details before any MongoDB write below.
        FusionAssistantSub.publicAssistantDetailCheck(assistantsArray, dto);
        // Existing assistant documents are loaded so they can be merged with the request and the
        // fetched details before the upsert.
        List<FusionAssistant> fusionAssistants = fusionAssistantMgDao.findByAssistantIds(dto.getAssistantIds());
        List<FusionAssistant> fusionAssistantList = FusionAssistant.publish(fusionAssistants, dto, assistantsArray);
        fusionAssistantMgDao.upsert(fusionAssistantList);
        List<FusionAssistantSub> fusionAssistantSubs = FusionAssistantSub.publish(assistantsArray);
        // Old subs for the same assistants are deleted before the insert, so a republish replaces
        // them instead of duplicating; between the two calls readers find none in MongoDB.
        fusionAssistantSubMgDao.deleteByAssistantIds(fusionAssistantSubs);
        fusionAssistantSubMgDao.insertAll(fusionAssistantSubs);

        // Plugin records are derived from the freshly built subs.
        List<FusionAssistantPlugin> fusionAssistantPlugins = FusionAssistantPlugin.map(fusionAssistantSubs);
        fusionAssistantPluginService.insertAll(fusionAssistantPlugins);
        // Caches are filled only after MongoDB is written, so a cache miss falls back to the same
        // data.
        addAssistantCache(fusionAssistantList);
        addAssistantSubCache(fusionAssistantSubs);

        publishAppAssistantRelation(fusionAssistantList);
    }

    /**
     * For each distinct assistant id, removes all its existing relations and inserts one whose
     * appCode equals the assistant id. For example, assistants A, A, B give ids [A, B] and two
     * relations (A, A) and (B, B). An empty or null list changes nothing.
     */
    private void publishAppAssistantRelation(List<FusionAssistant> fusionAssistantList) {
        if(CollectionUtils.isNotEmpty(fusionAssistantList)){
            List<String> collect = fusionAssistantList.stream().map(FusionAssistant::getAssistantId).distinct().collect(Collectors.toList());

            appAssistantRelationDao.delete(new Query(Criteria.where("assistantId").in(collect)));

            appAssistantRelationDao.insertAll(collect.stream()
                    .map( assistantId ->  ApplicationAssistantRelation.builder()
                                    .appCode(assistantId)
                                    .assistantId(assistantId)
                                    .assistantType(AssistantType.PUBLISH_ASSISTANT.getType())
                                    .build()
                    ).collect(Collectors.toList()));
        }
    }

    private void addAssistantSubCache(List<FusionAssistantSub> assistantList) {
        CollUtil.emptyIfNull(assistantList).forEach( assistant -> {
            // Version and id are joined without a separator; for example, version "1.0" and id "x"
            // give ANIA:ASSISTANT:SUB:1.0x. findFusionAssistantSub builds the same key.
            String key = "ANIA:ASSISTANT:SUB:" + assistant.getVersion() + assistant.getAssistantId();
            redisTemplate.opsForValue().set(key, JSONUtil.toJsonStr(assistant));
        });
    }

    private void addAssistantCache(List<FusionAssistant> assistantList) {
        CollUtil.emptyIfNull(assistantList).forEach( assistant -> {
            // Set without expiry; unPublish is what removes it.
            String key = "ANIA:PUBLISH:ASSISTANT:" + assistant.getAssistantId();
            redisTemplate.opsForValue().set(key, JSONUtil.toJsonStr(assistant));
        });
    }

    @Override
    public void unPublish(FusionAssistantPublishDto dto) {

        fusionAssistantRecordService.save(dto);
        List<JSONObject> events = dto.getEvent();
        // Each event's "assistantId" selects one assistant. The assistant is marked unavailable
        // rather than deleted, and its subs, plugins and relations are left in place. A null event
        // list throws here.
        for (int i=0; i< events.size(); i++){
            JSONObject assistant = events.get(i);
            Query query = new Query();
            query.addCriteria(Criteria.where("assistantId").is(assistant.getString("assistantId")));
            fusionAssistantMgDao.update(query, new Update().set("isAvailable", false));
            // Only the assistant key is evicted; cached subs for the assistant remain.
            redisTemplate.delete("ANIA:PUBLISH:ASSISTANT:" + assistant.getString("assistantId"));
        }
    }

    @Override
    public FusionAssistantSub findFusionAssistantSub(String assistantId, String version) {
        // Cache-first lookup: a hit is deserialized into a new object without touching MongoDB,
        // and a miss reads MongoDB without filling the cache.
        Object fusionAssistantSubStr = redisTemplate.opsForValue().get("ANIA:ASSISTANT:SUB:" + version + assistantId);
        if (Objects.nonNull(fusionAssistantSubStr)) {
            return JSONUtil.toBean(fusionAssistantSubStr.toString(), FusionAssistantSub.class);
        }
        return fusionAssistantSubMgDao.findByAssistantIdAndVersion(assistantId, version);
    }

    /**
     * With simple false, the sub is enriched with inspiration phrases and plugins fetched by a
     * remote call and a plugin lookup. Returns null when no sub exists for the version.
     */
    private FusionAssistantVo findFusionAssistantVo(FusionAssistant fusionAssistant, String version, Boolean simple) {
        AuthoredUser authoredUser=AppAuthContextHolder.getContext().getAuthoredUser();
        FusionAssistantSub fusionAssistantSub = findFusionAssistantSub(fusionAssistant.getAssistantId(), version);

        // simple is unboxed here, so a null Boolean throws.
        if(!simple && Objects.nonNull(fusionAssistantSub)){
            JSONObject inspirationPhrases = fusionAgentHelper.getInspirationPhrases(fusionAssistant.getBaseURL(),authoredUser.getToken(),fusionAssistant.getAssistantId());
            if (null != inspirationPhrases && !inspirationPhrases.isEmpty()) {
                // The remote "inspirationPhrases" array is rewrapped under the key "intents".
                fusionAssistantSub.setInspirationPhrases(new JSONObject().fluentPut("intents",inspirationPhrases.getJSONArray("inspirationPhrases")));
            }
            fusionAssistantSub.setPluginCustoms(fusionAssistantPluginService.findPlugins(fusionAssistant.getAssistantId(), version));
        }
        if (Objects.nonNull(fusionAssistantSub)) {
            // The view is built for the language resolved for the current request.
            return FusionAssistantVo.covertFusionAssistantVo(fusionAssistant, fusionAssistantSub, LanguageUtils.processLanguage());
        }
        return null;
    }


    @Override
    public FusionAssistant findFusionAssistant(String assistantId) {
        // Same cache-first pattern as the sub lookup, keyed by assistant id only.
        Object fusionAssistantStr = redisTemplate.opsForValue().get("ANIA:PUBLISH:ASSISTANT:" + assistantId);
        if (Objects.nonNull(fusionAssistantStr)) {
             return JSONUtil.toBean(fusionAssistantStr.toString(), FusionAssistant.class);
        }
        return fusionAssistantMgDao.findByAssistantId(assistantId);
    }

    @Override
    public FusionAssistantVo assistantBaseInfo(FusionAssistantInfoDto param ,AuthoredUser authoredUser) {
        return queryFusionAssistantVo(param,authoredUser,true);
    }

    @Override
    public FusionAssistantVo assistantDetailsInfo(FusionAssistantInfoDto param,AuthoredUser authoredUser) {
        return queryFusionAssistantVo(param,authoredUser,false);
    }

    private FusionAssistantVo queryFusionAssistantVo(FusionAssistantInfoDto param ,AuthoredUser authoredUser,boolean simple) {
        // The permission check runs only when the request asks for auth. A denied caller gets
        // null, the same result as an unknown assistant.
        if ((BooleanUtils.isTrue(param.getAuth()) && !cacHelper.hasApplicationAuth(authoredUser, param.getAssistantId()))) {
            return null;
        }
        FusionAssistant fusionAssistant = findFusionAssistant(param.getAssistantId());
        if (Objects.isNull(fusionAssistant)) {
            return null;
        }
        String assistantVersion = param.getVersion();
        // A blank version is resolved here. If exactly one version is stored it is used without a
        // remote call; with zero or several, the agent is asked. For example, ["v1"] gives "v1",
        // while ["v1", "v2"] triggers the remote lookup.
        if (StringUtils.isBlank(assistantVersion)) {
            if (CollectionUtils.isNotEmpty(fusionAssistant.getVersions()) && fusionAssistant.getVersions().size() == 1) {
                assistantVersion = fusionAssistant.getVersions().stream().findFirst().get();
            } else {
                assistantVersion = fusionAgentHelper.getAssistantVersion(fusionAssistant.getBaseURL(), authoredUser.getToken(),fusionAssistant.getAssistantId());
            }
        }
        return findFusionAssistantVo(fusionAssistant, assistantVersion, simple);
    }

    @Override
    public List<FusionAssistantVo> assistantList(AuthoredUser authoredUser,  List<String> currentAppCodes, String clientType, Boolean simple) {
        // The APP client type always gets an empty list before any lookup.
        if("APP".equals(clientType)) {
            return new ArrayList<>();
        }

        if(CollectionUtils.isEmpty(currentAppCodes)){
            return Collections.emptyList();
        }
        // Relations map the caller's app codes to published assistant ids; if there are none, the
        // list is empty.
        List<String> publishAssistants = appAssistantRelationDao.queryAssistant(currentAppCodes, AssistantType.PUBLISH_ASSISTANT.getType());
        if (CollectionUtils.isEmpty(publishAssistants)) {
            return Collections.emptyList();
        }

        // Only available assistants are returned; the clientType filter is added only when the
        // value is non-blank.
        Criteria criteria = Criteria.where("assistantId").in(publishAssistants).and("isAvailable").is(true);
        if (StringUtils.isNotBlank(clientType)){
            criteria.and("clientType").in(clientType);
        }
        List<FusionAssistant> assistants = fusionAssistantMgDao.findList(new Query(criteria));
        if (CollectionUtils.isEmpty(assistants)) {
            return Collections.emptyList();
        }

        List<FusionAssistantVo> assistantList = new ArrayList<>();
        for (FusionAssistant fusionAssistant : assistants) {
            String assistantVersion;
            // Same version rule as queryFusionAssistantVo, so each assistant without exactly one
            // stored version costs one remote call in this loop.
            if(CollectionUtils.isNotEmpty(fusionAssistant.getVersions()) && fusionAssistant.getVersions().size() == 1){
                assistantVersion = fusionAssistant.getVersions().stream().findFirst().get();
            }else{
                assistantVersion = fusionAgentHelper.getAssistantVersion(fusionAssistant.getBaseURL(), authoredUser.getToken(),fusionAssistant.getAssistantId());
            }
            FusionAssistantVo fusionAssistantVo = findFusionAssistantVo(fusionAssistant, assistantVersion, simple);
            // Assistants with no sub for the resolved version are silently dropped from the
            // result.
            if(Objects.nonNull(fusionAssistantVo)){
                assistantList.add(fusionAssistantVo);
            }
        }
        return assistantList;
    }
}
