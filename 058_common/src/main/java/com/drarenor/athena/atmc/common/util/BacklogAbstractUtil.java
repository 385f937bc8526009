/*
 * Stores and reads per-card business field values in the MongoDB collection "backlogCardField",
 * each document matched by card id, page code and tenant id. Values come from the agile service's
 * card business message; buildBacklogCardField groups them by the alias taken from each key into a
 * single row. Every save first removes the stored documents for the same cards, page and tenant
 * and then inserts, so each card keeps one current row. Reads turn that row into
 * alias-to-string-list maps keyed by card id.
 */
package com.drarenor.athena.atmc.common.util;

import cn.hutool.core.exceptions.ExceptionUtil;
import cn.hutool.core.text.CharSequenceUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.http.domain.BacklogCardField;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

@Component
public class BacklogAbstractUtil {

    private static final Logger log = LoggerFactory.getLogger(BacklogAbstractUtil.class);

    @Resource
    private AglieService aglieService;

    @Resource(name = "atmcCardBusinessMessageMongoTemplate")
    private MongoTemplate atmcCardBusinessMessageMongoTemplate;


    /**
     * Collection name used by every find, insert and remove in this class.
     */
    public static final String BACKLOG_CARD_FIELD = "backlogCardField";

    /**
     * 删除卡片字段信息
     *
     * @param cardIds     卡片ids
     * @param tenantId 租户id
     * @param pageCode 卡片
     */
    public void removeBusinessMessage(Collection<Long> cardIds, String tenantId, String pageCode) {
        // Any blank filter returns without touching MongoDB, so a missing filter never turns into
        // a wider delete.
        if (CollectionUtils.isEmpty(cardIds) || StringUtils.isBlank(tenantId) || StringUtils.isBlank(pageCode)) {
            log.debug("RemoveBusinessMessage fail, cardId: {}, tenantId: {}, pageCode: {}", null, tenantId, pageCode);
            return;
        }
        Criteria criteria = Criteria.where("cardId").in(cardIds).and("pageCode").is(pageCode).and("tenantId").is(tenantId);
        atmcCardBusinessMessageMongoTemplate.remove(Query.query(criteria), BACKLOG_CARD_FIELD);
    }

    /**
     * 批量查询业务消息，并转为map
     *
     * @param cardIdList 卡片id集合
     * @param tenantId 租户id
     * @param pageCode 卡片页面
     * @return {@link Map<Long, Map < String, List < String>>>} key：卡片id，value：map<别名,值list>
     */
    public Map<Long, Map<String, List<String>>> getAndBuildBusinessMessage(List<Long> cardIdList, String pageCode, String tenantId) {
        // On any failure the result stays null, not an empty map, so callers must check for null.
        Map<Long, Map<String, List<String>>> businessMessage = null;
        try {
            long start = System.currentTimeMillis();
            businessMessage = getAndBuildBusinessMessageInner(cardIdList, pageCode, tenantId);
            log.debug("Get batch businessMessage cost: {}ms, batchSize: {}", System.currentTimeMillis() - start, cardIdList.size());
        } catch (Exception e) {
            log.warn("Get batch businessMessage failed: {}", ExceptionUtil.getSimpleMessage(e));
        }
        return businessMessage;
    }

    /**
     * 批量查询业务消息，并返回map
     *
     * @param cardIdList 卡片id集合
     * @param pageCode 卡片页面
     * @param tenantId 租户ID
     * @return {@link Map < Long, Map < String, List < String>>>} key：卡片id，value：map<别名,值List>
     */
    public Map<Long, Map<String, List<String>>> getAndBuildBusinessMessageInner(List<Long> cardIdList, String pageCode, String tenantId) {
        if (StringUtils.isBlank(tenantId)) {
            // A blank tenant falls back to the tenant of the authorised user in the current auth
            // context.
            tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
        }
        Criteria criteria = Criteria.where("cardId").in(cardIdList).and("pageCode").is(pageCode).and("tenantId").is(tenantId);
        List<BacklogCardField> backlogCardFieldList = atmcCardBusinessMessageMongoTemplate.find(new Query(criteria), BacklogCardField.class, BACKLOG_CARD_FIELD);
        // Cards with no stored row or an empty value list get no entry, so a missing key means no
        // data.
        Map<Long, Map<String, List<String>>> map = Maps.newHashMapWithExpectedSize(backlogCardFieldList.size());
        for (BacklogCardField backlogCardField : backlogCardFieldList) {
            List<Map<String, LinkedHashSet<Object>>> valueList = backlogCardField.getValueList();
            if (CollectionUtils.isNotEmpty(valueList)) {
                // Only the first row is read; buildBacklogCardField always writes exactly one.
                Map<String, LinkedHashSet<Object>> row = valueList.get(0);
                Map<String, List<String>> firstRow = Maps.newHashMapWithExpectedSize(row.size());
                row.forEach((k, v) -> {
                    // Aliases with empty sets are dropped. Each value becomes text, so
                    // {"amount":[100,200]} gives ["100","200"] and a null element gives "null".
                    if (CollectionUtils.isNotEmpty(v)) {
                        // 获取所有值，转为String格式
                        firstRow.put(k, v.stream().map(String::valueOf).collect(Collectors.toList()));
                    }
                });
                map.put(backlogCardField.getCardId(), firstRow);
            }
        }
        return map;
    }

    /**
     * 获取并保存业务数据
     *
     * @param activityDataDTO 附带任务实例信息的卡片数据
     */
    public void getAndSaveBusinessMessage(Map activityDataDTO) {
        try {
            String tmTaskId = MapUtils.getString(activityDataDTO, "tmTaskId");
            String tmActivityId = MapUtils.getString(activityDataDTO, "tmActivityId");

            BaseResultDTO<Map<String, Object>> cardBusinessMessageResp = aglieService.getCardBusinessMessage(tmTaskId, tmActivityId, activityDataDTO);
            Map<String, Object> cardBusinessMessage = cardBusinessMessageResp.getResponse();
            // A null or empty response saves nothing and leaves any stored row untouched.
            if (MapUtils.isNotEmpty(cardBusinessMessage)) {
                Long cardId = MapUtils.getLong(activityDataDTO, "cardId");
                String pageCode = MapUtils.getString(activityDataDTO, "pageCode");
                String tenantId = MapUtils.getString(activityDataDTO, "tenantId");
                saveBusinessMessageInner(cardId, tenantId, pageCode, cardBusinessMessage);
            } else {
                log.warn("Get businessMessage empty, tmTaskId: {}, tmActivityId: {}", tmTaskId, tmActivityId);
            }
        } catch (Exception e) {
            log.warn("Get and Save businessMessage failed: {}", ExceptionUtil.getSimpleMessage(e));
        }
    }
    /**
     * 获取业务数据
     *
     * @param activityDataDTO 附带任务实例信息的卡片数据
     */
    public Map<String, Object> getBusinessMessage(Map activityDataDTO) {
        // Fetches the same response as getAndSaveBusinessMessage but stores nothing, returning
        // null on failure.
        try {
            String tmTaskId = MapUtils.getString(activityDataDTO, "tmTaskId");
            String tmActivityId = MapUtils.getString(activityDataDTO, "tmActivityId");
            BaseResultDTO<Map<String, Object>> cardBusinessMessageResp = aglieService.getCardBusinessMessage(tmTaskId, tmActivityId, activityDataDTO);
            Map<String, Object> cardBusinessMessage = cardBusinessMessageResp.getResponse();
            return cardBusinessMessage;
        } catch (Exception e) {
            log.warn("Get and Save businessMessage failed: {}", ExceptionUtil.getSimpleMessage(e));
        }
        return null;
    }

    /**
     * 保存业务消息
     *
     * @param cardId          卡片id
     * @param tenantId        租户id
     * @param pageCode        卡片页面
     * @param businessMessage 业务消息
     */
    private void saveBusinessMessageInner(Long cardId, String tenantId, String pageCode, Map<String, Object> businessMessage) {
        // Removal and insert are separate calls, so an insert failure after the removal leaves the
        // card with no stored row.
        removeBusinessMessage(Lists.newArrayList(cardId), tenantId, pageCode);
        BacklogCardField backlogCardField = buildBacklogCardField(cardId, tenantId, pageCode, businessMessage);
        atmcCardBusinessMessageMongoTemplate.insert(backlogCardField, BACKLOG_CARD_FIELD);
    }

    /**
     * 构建 BacklogCardField
     *
     * @param cardId          卡片id
     * @param tenantId        租户id
     * @param pageCode        卡片页面
     * @param businessMessage 业务消息
     * @return {@link BacklogCardField}
     */
    public BacklogCardField buildBacklogCardField(Long cardId, String tenantId, String pageCode, Map<String, Object> businessMessage) {
        Map<String, LinkedHashSet<Object>> valueMap = Maps.newHashMap();
        for (Map.Entry<String, Object> entry : businessMessage.entrySet()) {
            String fieldPathCombine = entry.getKey();
            // Keys hold "__"-separated parts and the second one is the alias, e.g.
            // "task__order.no" gives "order.no". A key without "__" throws
            // IndexOutOfBoundsException, which aborts the whole build.
            List<String> fieldPathList = CharSequenceUtil.split(fieldPathCombine, "__");
            // 取别名
            String aliasField = fieldPathList.get(1);
            // Dots become "#" because MongoDB reads dots in field names as paths, so "order.no" is
            // stored as "order#no".
            Set<Object> aliasFieldValueSet = valueMap.computeIfAbsent(aliasField.replaceAll("\\.", "#"), v -> Sets.newLinkedHashSet());
            Object fieldValueObj = entry.getValue();
            // Collections are merged element by element into an insertion-ordered set that drops
            // repeats: "a__x"=[1,2] and "b__x"=2 give x={1,2}.
            if (fieldValueObj instanceof Collection) {
                aliasFieldValueSet.addAll((Collection<?>) fieldValueObj);
            } else {
                aliasFieldValueSet.add(fieldValueObj);
            }
        }
        BacklogCardField backlogCardField = new BacklogCardField()
                .setCardId(cardId)
                .setPageCode(pageCode)
                .setTenantId(tenantId)
                .setValueList(Lists.newArrayList(valueMap));
        return backlogCardField;
    }

    /**
     * 保存或更新业务消息
     *
     * @param tenantId  租户id
     * @param pageCode  卡片页面
     * @param cardToData 卡片信息
     */
    public void saveOrUpdateBusinessMessageInner(String tenantId, String pageCode, Map<Long, Map<String, Object>> cardToData) {
        if(MapUtils.isEmpty(cardToData)){
            return;
        }

        //先删除 再插入
        Set<Long> set  = cardToData.keySet();
        // Removal covers every key, including cards whose data map is empty, so those cards end
        // with no stored row.
        removeBusinessMessage(set, tenantId, pageCode);

        List<BacklogCardField> rows = new ArrayList<>(cardToData.size());
        cardToData.forEach((k,v)->{
            if(!MapUtils.isEmpty(v)){
                rows.add(buildBacklogCardField(k, tenantId, pageCode, v));
            }
        });

        // Inserts only when at least one card has data, as one batch.
        if (rows.size() > 0) {
            atmcCardBusinessMessageMongoTemplate.insert(rows, BACKLOG_CARD_FIELD);
        }
    }




}
