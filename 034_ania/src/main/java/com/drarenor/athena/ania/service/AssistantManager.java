/*
 * Builds the list of assistants the logged-in user may see, along with helpers for per-user Redis
 * state and for refreshing caches when an assistant is deployed. The user's authorized apps come
 * either from a caller-supplied map or from the CacHelper current-apps call. Those app ids, and
 * their entries carrying expiredTime, drive every later filter. queryAssistantList loads assistant
 * records, either one by id through AssistantService or as a Mongo list. It maps them to localized
 * AssistantConfig objects through generateAssistantConfig and drops assistants that are
 * unauthorized or expired. aggAssistant then attaches scenes, last-message timestamps and web
 * URLs, and classifies the result. The public query methods read the user from
 * AppAuthContextHolder, so they need an auth context on the calling thread.
 */
package com.drarenor.athena.ania.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.ania.common.ResultBean;
import com.drarenor.athena.ania.common.enums.AssistantSceneTypeEnum;
import com.drarenor.athena.ania.common.enums.AssistantSubTypeEnum;
import com.drarenor.athena.ania.common.enums.LocalsEnum;
import com.drarenor.athena.ania.dto.AssistantConfig;
import com.drarenor.athena.ania.dto.AssistantDeployerDto;
import com.drarenor.athena.ania.dto.AssistantMongoDto;
import com.drarenor.athena.ania.dto.LanguageTemplateBO;
import com.drarenor.athena.ania.helper.CacHelper;
import com.drarenor.athena.ania.helper.KmHelper;
import com.drarenor.athena.ania.mongo.domain.Assistant;
import com.drarenor.athena.ania.mongo.repository.AssistantMgDao;
import com.drarenor.athena.ania.service.assistant.AssistantSceneService;
import com.drarenor.athena.ania.service.assistant.AssistantService;
import com.drarenor.athena.ania.service.assistant.strategy.HistoryAssistantService;
import com.drarenor.athena.ania.util.LanguageUtils;
import com.drarenor.athena.ania.util.RedisUtils;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * 业务逻辑【服务层】
 */
@Component
public class AssistantManager{

    private static final Logger log = LoggerFactory.getLogger(AssistantManager.class);

    /**
     * Appended to the history-assistant Redis key prefix in deployerCache for a non-CNa deploy.
     * Changing it changes which key gets deleted.
     */
    public static final String DEPLOY_VERSION = "1.0";

    /**
     * Supplies the tenant version, skill web URLs and the command intentions used to build
     * data-assistant scenes.
     */
    @Autowired
    private KmHelper kmHelper;
    /**
     * Supplies the user's current apps when the caller passes no authorization map.
     */
    @Autowired
    private CacHelper cacHelper ;
    /**
     * Mongo access for the assistant list query and for rebuilding the history cache on a CNa
     * deploy.
     */
    @Autowired
    private AssistantMgDao assistantMgDao;
    /**
     * String-to-string Redis access for last-message timestamps, cached web URLs, the accid list
     * and history assistant keys.
     */
    @Resource
    private RedisTemplate<String,String> redisTemplate;
    
    /**
     * Single and batch assistant lookups, both keyed by tenant version.
     */
    @Resource
    private AssistantService assistantService;

    /**
     * Required property with no default. When this app id and customLegworkCode are both
     * authorized, the custom one is hidden.
     */
    @Value("${assistant.designerLegworkCode}")
    private String legworkCode;

    /**
     * Falls back to "asaca" when the property is absent.
     */
    @Value("${assistant.customLegworkCode:asaca}")
    private String customLegworkCode;

    /**
     * Loads scenes per assistant code and removes scenes the user may not use.
     */
    @Autowired
    private AssistantSceneService assistantSceneService;
    @Lazy
    @Resource
    private HistoryAssistantService historyAssistantService;


    /**
     * Passes no version and no authorization map, so the full overload looks up the tenant version
     * and fetches the user's apps itself.
     */
    public Map queryAssistantConfigList(String clientType, String language) {
        return queryAssistantConfigList(clientType,language,null,null);
    }
    /**
     * 获取当前用户加载的 的助理配置信息
     *
     * @return
     */
    public Map queryAssistantConfigList(String clientType, String language,
                                        String version, Map<String, Map> hasAuthMap) {
        // Every early exit returns this map with an empty list and a count of 0. None of them adds
        // the "type" key, which only aggAssistant sets.
        Map<Object, Object> assistantConfigListMap = new HashMap<>();
        // The tenant comes from the authenticated user on the current request, not from a
        // parameter.
        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        String tenantId = authoredUser.getTenantId();


        Set<String> appIdList;
        Map<String,Map> appIdMapList;

        // A non-empty caller map is used as the authorization set as is, and the remote app call
        // is skipped. Later steps may remove the custom legwork entry from this same map, so the
        // caller's map can change.
        if(Objects.nonNull(hasAuthMap)&&!hasAuthMap.isEmpty()){
            appIdMapList = hasAuthMap;
            appIdList = hasAuthMap.keySet().stream().collect(Collectors.toSet());
        }else{
            appIdList = new HashSet<>();
            log.info("AssistantManager.queryAssistantConfigList userId:{},tenantId:{}", authoredUser.getUserId(), authoredUser.getTenantId());
            // The user's token is forwarded so the app service returns only that user's apps.
            ResponseEntity<JSONObject> currentAppsResponse = cacHelper.getCurrentAppsJsonObject(authoredUser.getToken());
            // A missing body or a non-2xx status yields an empty result rather than an exception.
            if (Objects.isNull(currentAppsResponse.getBody()) || !currentAppsResponse.getStatusCode().is2xxSuccessful()) {
                assistantConfigListMap.put("assistantConfigList", Collections.emptyList());
                assistantConfigListMap.put("assistantCount", 0);
                return assistantConfigListMap;
            }
            JSONObject bodyJsonObject = currentAppsResponse.getBody();
            JSONArray currentListMap = bodyJsonObject.getJSONArray("data");
            if (Objects.isNull(currentListMap) || currentListMap.isEmpty()) {
                assistantConfigListMap.put("assistantConfigList", Collections.emptyList());
                assistantConfigListMap.put("assistantCount", 0);
                return assistantConfigListMap;
            }


            // Each "data" element is cast to a map, and the "Athena" entry is dropped. peek fills
            // appIdList as a side effect of the collect, so the set and the map end up with the
            // same keys. Duplicate ids make Collectors.toMap throw IllegalStateException.
            appIdMapList = currentListMap.stream().map(app -> (Map) app)
                    .filter(app -> !"Athena".equals(MapUtils.getString(app,"id")))
                    .peek(app -> appIdList.add(app.get("id").toString()))
                    .collect(Collectors.toMap(app -> app.get("id").toString(), Function.identity()));

        }

        // 判断是否存在原生助理且没有关闭原生助理，禁用customLegworkCode
        if(StringUtils.isNotBlank(legworkCode)
                &&appIdList.contains(legworkCode)
                &&appIdList.contains(customLegworkCode)){
            // Both structures must lose the custom id so later filters and the type check never
            // see it. For example, ids {legworkCode, asaca, X} become {legworkCode, X}. If only
            // one of the two codes is present, nothing changes.
            appIdList.remove(customLegworkCode);
            appIdMapList.remove(customLegworkCode);
        }
        // A caller-given version wins. Otherwise KmHelper supplies the tenant's version, which
        // selects which assistant records are read.
        String tenantVersion=version;
        if(StrUtil.isBlank(version)){
            // 获取当前租户的版本标识
             tenantVersion = kmHelper.getTenantVersion(authoredUser.getTenantId());
        }

        // queryAssistantList has already removed non-composite assistants that are unauthorized or
        // expired. An empty result therefore means there is nothing to show.
        List<AssistantConfig> assistantConfigList = queryAssistantList(tenantId, language, appIdMapList, clientType, appIdList, tenantVersion);
        if (CollUtil.isEmpty(assistantConfigList)) {
            assistantConfigListMap.put("assistantConfigList", Collections.emptyList());
            assistantConfigListMap.put("assistantCount", 0);
            return assistantConfigListMap;
        }
      // aggAssistant reads the auth context again instead of receiving the user as a parameter.
      return   aggAssistant(assistantConfigList,appIdList,appIdMapList,tenantVersion);




    }


    /**
     * Makes two passes over the list and mutates it in place. The first pass decides
     * private-knowledge assistants by the KCF app and collects the codes of all others. The second
     * pass attaches scenes, timestamps and web URLs and may remove composite assistants. The
     * returned map holds the same list object.
     */
    public Map<Object, Object> aggAssistant(List<AssistantConfig> assistantConfigList,Set<String> appIdList,Map<String,Map> appIdMapList,String tenantVersion){

        AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        Map<Object, Object> assistantConfigListMap = new HashMap<>();
        if (CollUtil.isEmpty(assistantConfigList)) {
            assistantConfigListMap.put("assistantConfigList", Collections.emptyList());
            assistantConfigListMap.put("assistantCount", 0);
            return assistantConfigListMap;
        }
        List<String> assistantCodes = new ArrayList<>();
        // An explicit iterator allows removal during the loop without
        // ConcurrentModificationException.
        Iterator<AssistantConfig> iterator = assistantConfigList.iterator();
        while(iterator.hasNext()){
            AssistantConfig assistantConfig = iterator.next();
            // 查询没有权限情况下的场景权限KCF
            if(StringUtils.isNotBlank(assistantConfig.getKnowledgeType())
                    &&"private".equals(assistantConfig.getKnowledgeType())){
                // Private-knowledge assistants stay only when "KCF" is an authorized app. If KCF's
                // expiredTime has passed, they still stay but get no timestamp. Their codes never
                // reach assistantCodes, so they get no scenes.
                if(appIdList.contains("KCF")){
                    Map<String, Object> appMap = appIdMapList.get("KCF");
                    DateTime expiredTime = DateUtil.parseDate(MapUtils.getString(appMap, "expiredTime"));
                    if(expiredTime.after(new Date())){
                        assistantConfig.setLastAssistantMsgTimestamp(getLastAssistantMsgTimestamp(authoredUser.getUserId(), assistantConfig.getAssistantCode()));
                    }

                }else{
                    //删除不具备KCF权限的KCF助理
                    iterator.remove();
                }
                // Skips adding the code, which keeps private-knowledge assistants out of scene
                // loading and out of the type comparison below.
                continue;
            }
            assistantCodes.add(assistantConfig.getAssistantCode());
        }

        // Scene loading is skipped when every remaining assistant is private-knowledge or the list
        // was emptied.
        if (CollectionUtils.isNotEmpty(assistantCodes)) {
            // 获取所有的助理场景
            List<LanguageTemplateBO> assistantScenesList = assistantSceneService.querySkillsByAssistantCode(assistantCodes, appIdList,tenantVersion, 4);

            // 查询出的assistantScenesList肯定是大于等于assistantConfigList
            if (CollUtil.isNotEmpty(assistantScenesList)) {
               //每个助理的权限须放在每个助理中过滤，因为不能一刀切
                Map<String, List<LanguageTemplateBO>> assistantSceneMap = assistantScenesList.stream().collect(Collectors.groupingBy(LanguageTemplateBO::getAssistantCode));
                // Scenes are grouped by assistant code so each assistant filters only its own. An
                // assistant with no scenes gets null from the map, and that null is what
                // filterAuthScene receives.
                iterator = assistantConfigList.iterator();
                while(iterator.hasNext()){
                    AssistantConfig assistantConfig = iterator.next();
                    // Private-knowledge assistants were fully handled in the first pass.
                    if(StringUtils.isNotBlank(assistantConfig.getKnowledgeType())
                            &&"private".equals(assistantConfig.getKnowledgeType())){
                        continue;
                    }
                    List<LanguageTemplateBO> assistantScenes = assistantSceneMap.get(assistantConfig.getAssistantCode());
                    // 过滤无权限场景（Scene）
                    List<LanguageTemplateBO> filterAuthScene = assistantSceneService.filterAuthScene(assistantConfig, assistantScenes, appIdMapList,appIdList);
                    // 判断资产类组装场景
                    if (AssistantSubTypeEnum.COMPOSITE.getType().equals(assistantConfig.getAssistantSubType())) {
                        // Composite assistants were not checked against apps in
                        // queryAssistantList. Here they survive only with at least one authorized
                        // scene. If that single scene is a private knowledge scene, the
                        // assistant's own code must also be an authorized app.
                        if (CollectionUtils.isEmpty(filterAuthScene)) {
                            iterator.remove();
                        }else{
                            if (filterAuthScene.size() == 1  && this.isPrivateScene(filterAuthScene.get(0))) {
                                if (!appIdList.contains(assistantConfig.getAssistantCode())) {
                                    iterator.remove();
                                }
                            }
                        }
                    } else if (AssistantSubTypeEnum.DATA.getType().equals(assistantConfig.getAssistantSubType())) {
                        //场景数据
                        filterAuthScene = this.buildAgileDataLanguageTemplate(assistantConfig, authoredUser);
                    }
                    // For data assistants this list holds the scenes built from command
                    // intentions, not the auth-filtered ones. Composite assistants removed above
                    // still run these setters, which only touch the removed object.
                    assistantConfig.setLanguageTemplate(filterAuthScene);
                    // A non-private assistant never messaged gets "0" here.
                    assistantConfig.setLastAssistantMsgTimestamp(getLastAssistantMsgTimestamp(authoredUser.getUserId(), assistantConfig.getAssistantCode()));
                    // Only subtype 5 with a skill id gets a web URL. The URL is cached for 30
                    // minutes under the prefix plus userId, tenantId and skillId with no
                    // separators, e.g. user u1, tenant t1, skill s9 give "last_webUrl_key:u1t1s9".
                    // A blank URL from KmHelper is not cached, so the next call asks again.
                    if(Objects.nonNull(assistantConfig.getAssistantSubType())
                            && assistantConfig.getAssistantSubType().intValue() == 5
                            && StringUtils.isNotBlank(assistantConfig.getSkillId())){
                        String webUrl = redisTemplate.opsForValue().get("last_webUrl_key:" + authoredUser.getUserId()+authoredUser.getTenantId() + assistantConfig.getSkillId());
                        if(StringUtils.isBlank(webUrl)){
                            webUrl = kmHelper.getWebUrl(assistantConfig.getSkillId(),authoredUser.getToken());
                            if(StringUtils.isNotBlank(webUrl)){
                                redisTemplate.opsForValue().set("last_webUrl_key:" + authoredUser.getUserId()+authoredUser.getTenantId() + assistantConfig.getSkillId(),webUrl,30,TimeUnit.MINUTES);
                            }
                        }
                        assistantConfig.setWebUrl(webUrl);
                    }
                };
            }
        }

        if(CollectionUtils.isNotEmpty(assistantConfigList)){
            // 助理类型（OTHER、ONLY_ASSISTANT 、 MULTIPLE_ASSISTANTS ）
            String type;
            // Returns "OTHER" when any authorized app id is missing from the codes gathered in the
            // first pass. For example, apps {A,B,C} with non-private codes {A,B} give OTHER.
            // Otherwise the result is ONLY_ASSISTANT for one config and MULTIPLE_ASSISTANTS for
            // more. The codes come from before the second-pass removals, while the size is taken
            // after them.
            boolean hasDifference = appIdList.stream().anyMatch(appId -> !assistantCodes.contains(appId));
            if(hasDifference){
                type = "OTHER";
            }else {
                type = assistantConfigList.size() == 1 ? "ONLY_ASSISTANT" : "MULTIPLE_ASSISTANTS";
            }
            assistantConfigListMap.put("type", type);
            assistantConfigListMap.put("assistantConfigList", assistantConfigList);
            assistantConfigListMap.put("assistantCount", assistantConfigList.size());
        }else{
            // Reached when the second pass removed every entry. As in the early exits, no "type"
            // key is set.
            assistantConfigListMap.put("assistantConfigList", assistantConfigList);
            assistantConfigListMap.put("assistantCount", 0);
        }
        return assistantConfigListMap;
    }

    /**
     * Only knowledge-type scenes can be private, and the knowledge base map's "type" entry
     * decides. A null knowledge base makes MapUtils return null, which gives false.
     */
    private boolean isPrivateScene(LanguageTemplateBO assistantScene) {
        if (Objects.equals(AssistantSceneTypeEnum.SCENE_TYPE_KNOWLEDGE.getType(), assistantScene.getType())) {
            return "private".equals(MapUtils.getString(assistantScene.getKnowledgeBase(),"type"));
        }
        return false;
    }

    public Map<Object, Object> queryAssistantCount(String clientType) {
        // Runs the full query with a fixed "zh_CN" language only to obtain the count and type.
        // Scene loading and URL lookups still happen before the list is dropped.
        Map map = queryAssistantConfigList(clientType, "zh_CN");
        map.remove("assistantConfigList");
        return map;
    }

    public List<String> queryAssistantAccidList(String clientType) {
        // Reads a JSON array stored under a fixed key and parses it with a raw List type
        // reference, so the elements are whatever fastjson produces.
        String accids = redisTemplate.opsForValue().get("ASSISTANT:ALL:ACCID");
        List<String> userAccIdList = JSON.parseObject(accids, new TypeReference<List>() {
        });
        return userAccIdList;
    }

    public List<String> queryExistAssistant(Map<String,Map> mapMap,String clientType, List<String> curentAppList, String tenantVersion) {
        // Expired apps are removed from curentAppList in place, so the caller's list shrinks.
        // Every id must have a map entry with an expiredTime.
        Iterator<String> iterator = curentAppList.iterator();
        while(iterator.hasNext()){
            Map map = mapMap.get(iterator.next());
            DateTime expiredTime = DateUtil.parseDate(MapUtils.getString(map,"expiredTime"));
            if(expiredTime.before(new Date())){
                iterator.remove();
            }
        }
        List<String> assistantCodeList = new ArrayList<>();

        if(!CollectionUtils.isEmpty(curentAppList)) {
            // Batch-loads cached assistants for the remaining app ids and tenant version. Only
            // codes whose status is 1, whose client types include clientType and whose
            // assistantType is 1 are returned.
            List<Assistant> assistantList = assistantService.batchGetCacheAssistant(curentAppList,tenantVersion);
            if (CollectionUtils.isNotEmpty(assistantList)) {
                assistantList.stream().forEach(assistant -> {
                    if (assistant.getStatus() == 1 && assistant.getClientType().contains(clientType) && assistant.getAssistantType() == 1) {
                        assistantCodeList.add(assistant.getAssistantCode());
                    }
                });
            }
        }
        return assistantCodeList;
    }

    /**
     * 为演示租户定制asada助理的名称和描述
     * @param tenantId
     * @param assistantConfigList
     * @param langCode
     */
    private void customizeAssistantConfigForDrareNorNaNaDemo(String tenantId, List<AssistantConfig> assistantConfigList, String langCode) {
        // Only the "DrarenorNaNaDemo" tenant gets the replaced name and description, and only on
        // the "asada" assistant. Traditional Chinese is used for TW, and simplified Chinese for
        // every other language.
        if ("DrarenorNaNaDemo".equals(tenantId)) {
            // Both strings are picked once before the stream. Assistants other than asada keep the
            // localized text set in generateAssistantConfig.
            String assistantName = LocalsEnum.isTw(langCode) ? "年報數據發言人" : "年报数据发言人";
            String detailDescriptionTemplate = LocalsEnum.isTw(langCode) ?
                    "作為您的年報數據發言人，我會幫您從企業系統中將數據擷取、整理出來，以最合適的方式為您呈現和總結，請向我描述您需要的數據。" :
                    "作为您的年报数据发言人，我会帮您从企业系统中将数据撷取、整理出来，以最合适的方式为您呈现和总结，请向我描述您需要的数据。";
            // Mutates the configs in place. It must run after generateAssistantConfig, or the
            // generic localized name and description would overwrite the custom ones.
            assistantConfigList.stream()
                    .filter(item -> "asada".equals(item.getAssistantCode()))
                    .forEach(item -> {
                        item.setAssistantName(assistantName);
                        item.setDetailDescription(detailDescriptionTemplate);
                    });
        }
    }

    /**
     * 查询助理
     *
     * @param tenantId
     * @return
     */
    public List<AssistantConfig> queryAssistantList(String tenantId, String language, Map<String,Map> currentAppIdMapList,
                                                    String clientType, Set<String> appIdList, String tenantVersion) {
        // A null assistantId sends the full overload down the Mongo list path.
        return queryAssistantList(tenantId, language, currentAppIdMapList, clientType, appIdList, tenantVersion,null);
    }
    /**
     * With an assistantId, loads that one assistant through AssistantService. The assistant is
     * kept unless its status is 0 or it lacks the requested clientType; a blank clientType accepts
     * any. Without an id, it queries Mongo with a DTO built from the version and clientType.
     */
    public List<AssistantConfig> queryAssistantList(String tenantId, String language, Map<String,Map> currentAppIdMapList,
                                                    String clientType, Set<String> appIdList, String tenantVersion, String assistantId) {
        List<Assistant> assistantList = new ArrayList<>();
        if(StringUtils.isNotBlank(assistantId)){
            Assistant assistant = assistantService.getAssistant(assistantId,tenantVersion);
            if(Objects.nonNull(assistant)&&!Objects.equals(assistant.getStatus(), 0)){
                if(StringUtils.isNotBlank(clientType)){
                    if(CollectionUtils.isNotEmpty(assistant.getClientType())&& assistant.getClientType().contains(clientType)){
                        assistantList.add(assistant);
                    }
                }else{
                    assistantList.add(assistant);
                }
            }
        }else{
            // assistantId is always blank on this branch, so the DTO is built without one.
            AssistantMongoDto assistantMongoDto = AssistantMongoDto.constructAssistantList(tenantVersion,clientType,assistantId);
            assistantList = assistantMgDao.find(assistantMongoDto);
        }

        // The order is mapping, then demo customization, then authorization removal. The
        // customization may therefore touch entries that are removed afterwards.
        List<AssistantConfig> assistantConfigList = this.generateAssistantConfig(assistantList,language);
        //定制演示租户的助理展示
        customizeAssistantConfigForDrareNorNaNaDemo(tenantId,assistantConfigList,language);
        //确定有权限展示的助理
        assistantConfigList.removeIf(assistantConfig -> {
            // 对资产组装询问场景权限自治， 不需要在此过滤
            if (AssistantSubTypeEnum.COMPOSITE.getType().equals(assistantConfig.getAssistantSubType())) {
                return false;
            }

            // A non-composite assistant is kept only when its code is an authorized app with a map
            // entry whose expiredTime is not before now. For example, code X in appIdList with
            // yesterday's expiredTime is dropped.
            String assistantCode = assistantConfig.getAssistantCode();
            //不在权限里的，不需要
            if (!appIdList.contains(assistantCode)) return true;
            Map<String,Object> appMap = currentAppIdMapList.get(assistantCode);
            // Drops an id that is in the set but has no value in the map.
            if(appMap == null) return true;

            //已过期的，不需要
            DateTime expiredTime = DateUtil.parseDate(MapUtils.getString(appMap, "expiredTime"));
            // An expiredTime equal to the current instant is not before it, so that assistant is
            // kept.
            if(expiredTime.before(new Date())) return true;
            return false;
        });
        return assistantConfigList;
    }

    /**
     * 组装对外助理信息
     *
     * @param assistantList
     * @return
     */
    public static List<AssistantConfig> generateAssistantConfig(List<Assistant> assistantList, String langCode) {

        // Static and stateless, it returns one config per assistant in input order. For name,
        // description, brief description and prologue, TW selects zh_TW, CN selects zh_CN and any
        // other locale selects en_US. The lang map must contain "name" and "description";
        // "briefDescription" and "prologue" are optional.
        List<AssistantConfig> assistantConfigList = Lists.newArrayList();
        AssistantConfig assistantConfig;
        for (Assistant assistant : assistantList) {
            assistantConfig = new AssistantConfig();
            assistantConfig.setId(assistant.getId());
            // AsaCode receives the plain assistant code, while assistantCode below prefers the
            // record's asa code. For example, code "a1" with asa code "x1" gives asaCode "a1" and
            // assistantCode "x1".
            assistantConfig.setAssistantAsaCode(assistant.getAssistantCode());
            assistantConfig.setAssistantSubType(assistant.getAssistantSubType());
            assistantConfig.setSourceCustom(assistant.getSourceCustom());
            assistantConfig.setInputModel(assistant.getInputModel());
            assistantConfig.setTenantId(assistant.getTenantId());
            assistantConfig.setClientType(assistant.getClientType());

            Map<String, Object> name = assistant.getLang().get("name");
            if (LocalsEnum.isTw(langCode)) {
                assistantConfig.setAssistantName((String) name.get("zh_TW"));
            } else if (LocalsEnum.isCn(langCode)) {
                assistantConfig.setAssistantName((String) name.get("zh_CN"));
            } else {
                assistantConfig.setAssistantName((String) name.get("en_US"));
            }

            Map<String, Object> descriptionMap = assistant.getLang().get("description");
            if (LocalsEnum.isTw(langCode)) {
                assistantConfig.setDetailDescription((String) descriptionMap.get("zh_TW"));
            } else if (LocalsEnum.isCn(langCode)) {
                assistantConfig.setDetailDescription((String) descriptionMap.get("zh_CN"));
            } else {
                assistantConfig.setDetailDescription((String) descriptionMap.get("en_US"));
            }

            Map<String, Object> briefDescriptionMap = assistant.getLang().get("briefDescription");
            if (Objects.nonNull(briefDescriptionMap)) {
                if (LocalsEnum.isTw(langCode)) {
                    assistantConfig.setBriefDescription((String) briefDescriptionMap.get("zh_TW"));
                } else if (LocalsEnum.isCn(langCode)) {
                    assistantConfig.setBriefDescription((String) briefDescriptionMap.get("zh_CN"));
                } else {
                    assistantConfig.setBriefDescription((String) briefDescriptionMap.get("en_US"));
                }
            }

            Map<String, Object> prologueMap = assistant.getLang().get("prologue");
            if (Objects.nonNull(prologueMap)) {
                if (LocalsEnum.isTw(langCode)) {
                    assistantConfig.setPrologue((String) prologueMap.get("zh_TW"));
                } else if (LocalsEnum.isCn(langCode)) {
                    assistantConfig.setPrologue((String) prologueMap.get("zh_CN"));
                } else {
                    assistantConfig.setPrologue((String) prologueMap.get("en_US"));
                }
            } else {
                // Without prologue text, the prologue reuses the description already chosen for
                // this locale.
                assistantConfig.setPrologue(assistantConfig.getDetailDescription());
            }
            // An empty asa code falls back to the plain code. skillType also falls back to the
            // plain code when empty.
            assistantConfig.setAssistantCode(StringUtils.isEmpty(assistant.getAssistantAsaCode()) ? assistant.getAssistantCode() : assistant.getAssistantAsaCode());
            assistantConfig.setSkillType(StringUtils.isEmpty(assistant.getSkillType()) ? assistant.getAssistantCode() : assistant.getSkillType());
            assistantConfig.setIconUrl(assistant.getAssistantAvatar());
            assistantConfig.setIconType(assistant.getAvatarType());
            assistantConfig.setVersion(assistant.getVersion());
            assistantConfig.setSort(assistant.getSort());
            assistantConfig.setAccid(assistant.getAccid());
            assistantConfig.setKnowledgeType(assistant.getKnowledgeType());
            assistantConfig.setSkillId(assistant.getSkillId());
            assistantConfigList.add(assistantConfig);
        }
        return assistantConfigList;
    }

    /***
     *
     * @param assistanceCode
     * @param timestamp 毫秒级时间戳
     * @param authoredUser
     */
    public void saveUserLastAssistantMsgTime(String assistanceCode,String timestamp, AuthoredUser authoredUser) {
        // Stores {"timestamp": value} with no expiry under the prefix plus userId plus code with
        // no separator. getLastAssistantMsgTimestamp reads that same key. A blank timestamp or
        // code writes nothing.
        if (StringUtils.isNotBlank(timestamp) && StringUtils.isNotBlank(assistanceCode)) {
            String userId = authoredUser.getUserId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.fluentPut("timestamp", timestamp);
            redisTemplate.opsForValue().set("last_assistant_message_time_key:" + userId + assistanceCode, jsonObject.toJSONString());
        }
    }

    /***
     *
     * @param userId
     * @param assistantCode
     */
    private String getLastAssistantMsgTimestamp(String userId, String assistantCode) {
        // The stored string is returned without numeric parsing. "0" means no message has been
        // recorded for this user and assistant.
        String timeStampJson = redisTemplate.opsForValue().get("last_assistant_message_time_key:" + userId + assistantCode);
        if (StringUtils.isNotBlank(timeStampJson)) {
            JSONObject jsonObject = JSON.parseObject(timeStampJson);
            return jsonObject.getString("timestamp");
        }
        return "0";
    }

    /**
     * 构建敏数助理场景
     * @param assistantConfig
     * @param authoredUser
     * @return
     */
    public List<LanguageTemplateBO> buildAgileDataLanguageTemplate(AssistantConfig assistantConfig, AuthoredUser authoredUser){
        // Any exception during the fetch or parsing is logged, and the method returns whatever
        // templates were built before it, possibly none.
        List<LanguageTemplateBO> agileDataLanguageTemplates = new ArrayList<>();
        try{
            JSONArray commandIntentions = kmHelper.queryCommandIntentions(authoredUser);
            if(CollectionUtils.isNotEmpty(commandIntentions)){
                // Only TW and CN codes are used for lookups, so any non-TW language, English
                // included, gets CN text.
                String langStr = LocalsEnum.isTw(LanguageUtils.processLanguage())?LocalsEnum.TW.getCode():LocalsEnum.CN.getCode();
                for(int i = 0; i < commandIntentions.size(); i++){
                    JSONObject commandIntention = commandIntentions.getJSONObject(i);
                    String intentionGroupName = commandIntention.getString("intentionGroupName");
                    LanguageTemplateBO languageTemplateBO = new LanguageTemplateBO();
                    languageTemplateBO.setAssistantCode(assistantConfig.getAssistantCode());

                    JSONObject lang = commandIntention.getJSONObject("lang");
                    if(Objects.isNull(lang) || lang.isEmpty()){
                        // Without a lang object, the raw group name is used. With one, a missing
                        // locale entry falls back to the raw group name through MapUtils' default.
                        languageTemplateBO.setIntentName(commandIntention.getString("intentionGroupName"));
                    }else{
                        JSONObject intentLang = lang.getJSONObject("intentionGroupName");
                        languageTemplateBO.setIntentName(MapUtils.getString(intentLang,langStr,intentionGroupName));
                    }

                    JSONArray intentions = commandIntention.getJSONArray("intentions");
                    List<String> texts = new ArrayList<>();
                    if(CollectionUtils.isNotEmpty(intentions)){
                        for(int j = 0; j < intentions.size(); j++){
                            JSONObject intention = intentions.getJSONObject(j);
                            String intentionName = intention.getString("intention");
                            // Blank intention names are skipped. For example, intentions "" and
                            // "sales" give texts ["sales"].
                            if(StringUtils.isNotBlank(intentionName)){
                                JSONObject intentionLang = intention.getJSONObject("lang");
                                if(Objects.nonNull(intentionLang) && !intentionLang.isEmpty()){
                                    JSONObject intentionJSONObject = intentionLang.getJSONObject("intention");
                                    intentionName = MapUtils.getString(intentionJSONObject,langStr,intentionName);
                                }
                                texts.add(intentionName);
                            }
                        }
                    }
                    // Groups with no usable intention texts are left out, so no template in the
                    // result has empty texts.
                    if(CollectionUtils.isNotEmpty(texts)){
                        languageTemplateBO.setTexts(texts);
                        agileDataLanguageTemplates.add(languageTemplateBO);
                    }
                }
            }
        }catch (Exception e){
            log.error("queryOpeningRemarksConfig error",e);
        }
        return agileDataLanguageTemplates;
    }

    private void cacheDataCommandIntentions(JSONArray commandIntentions,AuthoredUser authoredUser){
        // Null or empty input writes nothing, so any earlier entry stays until it expires.
        if(Objects.isNull(commandIntentions) || commandIntentions.isEmpty()){
            return;

        }
        //序列化
        String jsonStr = JSONUtil.toJsonStr(commandIntentions);
        // The key includes both user and tenant, separated by colons, so the same user in another
        // tenant has a separate entry.
        String key = "DATA_COMMAND_INTENTION:" + authoredUser.getUserId() + ":" + authoredUser.getTenantId();
        //缓存动态开场过期时间1天
        RedisUtils.cacheStrData(key, jsonStr, 1L, TimeUnit.DAYS);
    }
    private JSONArray getDataCommandIntentions(AuthoredUser authoredUser){
        // Reads the key written by cacheDataCommandIntentions. A blank or absent value gives a new
        // empty array instead of null.
        String key = "DATA_COMMAND_INTENTION:" + authoredUser.getUserId() + ":" + authoredUser.getTenantId();
        String cacheStrData = RedisUtils.getCacheStrData(key);
        return StrUtil.isNotBlank(cacheStrData) ? JSONArray.parseArray(cacheStrData) : new JSONArray();
    }

    public ResultBean<String> deployerCache(AssistantDeployerDto assistantDeployer) {
        try {
            // For a CNa deploy, the key "ANIA:HIS:ASSISTANT:" plus the code is deleted first and
            // then set from the first Mongo record with that code. A code with no record therefore
            // ends with no key.
            if (assistantDeployer.isCNaDeploy()) {
                List<Assistant> assistants = assistantMgDao.findList(new Query(Criteria.where("assistantCode").is(assistantDeployer.getAssistantCode())));
                redisTemplate.delete("ANIA:HIS:ASSISTANT:" + assistantDeployer.getAssistantCode());
                if (CollectionUtils.isNotEmpty(assistants)) {
                    redisTemplate.opsForValue().set("ANIA:HIS:ASSISTANT:" + assistantDeployer.getAssistantCode(), JSON.toJSONString(assistants.get(0)));
                }
            }else{
                // Otherwise both version-prefixed keys are cleared before republishing. For code
                // "a1" these are "ANIA:HIS:ASSISTANT:1.0a1" and "ANIA:HIS:ASSISTANT:2.0a1".
                redisTemplate.delete("ANIA:HIS:ASSISTANT:" + DEPLOY_VERSION + assistantDeployer.getAssistantCode());
                redisTemplate.delete("ANIA:HIS:ASSISTANT:2.0" + assistantDeployer.getAssistantCode());
                // 发布历史助理
                historyAssistantService.publish(assistantDeployer.getAssistantCode());
            }
            return ResultBean.success();
        } catch (Exception e) {
            // Any exception, from Mongo, Redis or publish, becomes a failed ResultBean carrying
            // only the exception message.
            return ResultBean.fail(e.getMessage());
        }

    }

}
