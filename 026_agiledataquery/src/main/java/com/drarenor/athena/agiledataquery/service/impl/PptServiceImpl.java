/*
 * Stores and queries PPT template records in one tenant MongoDB collection. It tells apart
 * user-level records (dataType "user", null or absent, keyed by tenant and user) from system
 * records, whose default status is shared through a defaultOwners list of tenant/user pairs.
 * saveOrUpdate first removes the caller's default status from other records, then inserts or
 * replaces the given record. list merges matching system and user records, adjusts each default
 * flag for the caller, and sorts them newest first using a lenient date parser. delete removes the
 * record and then asks DMC to delete the stored file, reporting that outcome instead of failing.
 */
package com.drarenor.athena.agiledataquery.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.clients.DMCUtils;
import com.drarenor.athena.agiledataquery.model.ppt.PptDefaultOwner;
import com.drarenor.athena.agiledataquery.model.ppt.PptDocument;
import com.drarenor.athena.agiledataquery.service.IPptService;
import com.drarenor.athena.agiledataquery.utils.AthenaUtils;
import com.drarenor.athena.agiledataquery.utils.DWBusinessException;
import com.mongodb.BasicDBObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class PptServiceImpl implements IPptService {

    private static final Logger log = LoggerFactory.getLogger(PptServiceImpl.class);
    
    /**
     * Tenant-scoped template picked by qualifier; every read and write below goes through it
     * together with COLLECTION.
     */
    @Autowired
    @Qualifier("mongoTemplateTenant")
    private MongoTemplate mongoTemplateTenant;

    @Autowired
    private DMCUtils dmcUtils;

    /**
     * Every query passes this name explicitly, so the mapping of PptDocument does not decide which
     * collection is used.
     */
    private static final String COLLECTION = "agiledata_ppt_doc";

    @Override
    public Object saveOrUpdate(PptDocument ppt) throws DWBusinessException {
        if (ppt == null) {
            throw new DWBusinessException("500", "PPT信息不能为空");
        }
        // A blank id marks a new record: the id becomes "ppt_" plus the 32 hex characters of a
        // random UUID without dashes, so the lookup further down finds nothing and the insert
        // branch runs.
        if (StringUtils.isBlank(ppt.getPptId())) {
            ppt.setPptId("ppt_" + UUID.randomUUID().toString().replace("-", ""));
        }

        // Taken from the request context; this pair is the owner written into defaultOwners and
        // the key for the caller's user-level records.
        String tenantId = AthenaUtils.getTenantId();
        String userId = AthenaUtils.getUserId();

        // 1. 新default ppt处理
        if(ppt.getDefaultPpt() != null && ppt.getDefaultPpt()) {
            // The caller's entry as it is matched against elements of defaultOwners by the $pull
            // below.
            BasicDBObject owner = new BasicDBObject("tenantId", tenantId).append("userId", userId);
            //所有有此owner的system default ppt，移除此owner（仅移除有此owner的文档，其他主人不影响）
            Query pullFromOthers = Query.query(
                Criteria.where("defaultOwners")
                    .elemMatch(Criteria.where("tenantId").is(tenantId).and("userId").is(userId))
                    .and("dataType").is("system")
                    .and("defaultPpt").is(true)
            );
            Update pullUpdate = new Update().pull("defaultOwners", owner);
            // Must run before the empty-owner query so that a system record whose only owner was
            // the caller is left with an empty array and gets caught next.
            mongoTemplateTenant.updateMulti(pullFromOthers, pullUpdate, PptDocument.class, COLLECTION);

            // defaultOwners为空且defaultPpt=true的system文档，置为非默认
            Query emptyQuery = Query.query(
                Criteria.where("dataType").is("system").and("defaultPpt").is(true).and("defaultOwners").size(0)
            );
            Update setFalse = new Update().set("defaultPpt", false);
            // Example: a system default with owners [{t1,u1}] saved again as default by t1/u1
            // first becomes [] and then defaultPpt false; a record also owned by t2/u2 keeps
            // defaultPpt true.
            mongoTemplateTenant.updateMulti(emptyQuery, setFalse, COLLECTION);

            // 2. 取消当前用户user级的旧default ppt
            Update unsetDefaultPptUpdate = new Update().set("defaultPpt", false);
            // User-level records may carry dataType "user", null, or no field at all, so all three
            // are matched; only the caller's own records are touched.
            Query unsetDefaultPptQuery = Query.query(
                new Criteria().andOperator(
                    Criteria.where("userId").is(userId),
                    Criteria.where("tenantId").is(tenantId),
                    Criteria.where("defaultPpt").is(true),
                    new Criteria().orOperator(
                        Criteria.where("dataType").is("user"),
                        Criteria.where("dataType").is(null),
                        Criteria.where("dataType").exists(false)
                    )
                )
            );
            mongoTemplateTenant.updateMulti(unsetDefaultPptQuery, unsetDefaultPptUpdate, PptDocument.class, COLLECTION);
        }

        // 3. 新建/覆盖当前PPT
        Query query = Query.query(Criteria.where("pptId").is(ppt.getPptId()));
        // The lookup by pptId decides between inserting and replacing.
        PptDocument exists = mongoTemplateTenant.findOne(query, PptDocument.class, COLLECTION);
        if (exists == null) {
            if (StringUtils.isBlank(ppt.getCreateDate())) {
                // ISO-8601 with offset, which is the first format parseDate tries.
                ppt.setCreateDate(ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            }
            // system类型：初始化defaultOwners
            if("system".equalsIgnoreCase(ppt.getDataType())) {
                if(ppt.getDefaultPpt() != null && ppt.getDefaultPpt()) {
                    // 只有本人才是默认主人
                    PptDefaultOwner owner = new PptDefaultOwner();
                    owner.setTenantId(tenantId);
                    owner.setUserId(userId);
                    ppt.setDefaultOwners(Collections.singletonList(owner));
                }else{
                    ppt.setDefaultOwners(new ArrayList<>());
                }
            }
            mongoTemplateTenant.insert(ppt, COLLECTION);
        } else {
            // 更新：system类型且defaultPpt=true时追加当前用户为owner，否则沿用原有owners
            if("system".equalsIgnoreCase(ppt.getDataType())) {
                if(ppt.getDefaultPpt() != null && ppt.getDefaultPpt()) {
                    PptDefaultOwner owner = new PptDefaultOwner();
                    owner.setTenantId(tenantId);
                    owner.setUserId(userId);
                    // The pull above has already removed the caller from stored owners, so adding
                    // the caller here does not duplicate it; distinct relies on PptDefaultOwner
                    // equality as a second guard.
                    List<PptDefaultOwner> owners = exists.getDefaultOwners();
                    if (CollectionUtils.isEmpty(owners)) {
                        owners = new ArrayList<>();
                    }
                    owners.add(owner);
                    ppt.setDefaultOwners(owners.stream().distinct().collect(Collectors.toList()));
                } else {
                    // A non-default save of a system record keeps the stored owners and flag, so
                    // it cannot clear other users' defaults.
                    ppt.setDefaultOwners(exists.getDefaultOwners());
                    ppt.setDefaultPpt(exists.getDefaultPpt());
                }
            }
            // 更新时只保留原createDate，其余直接用新对象
            ppt.setCreateDate(exists.getCreateDate());
            // Replacement is a remove followed by an insert of the whole request object, so stored
            // fields are kept only where copied above.
            mongoTemplateTenant.remove(query, PptDocument.class, COLLECTION);
            mongoTemplateTenant.insert(ppt, COLLECTION);
        }
        Map<String, Object> result = new HashMap<>();
        // The saved object, including a generated id, is returned under "data".
        result.put("data", ppt);
        return result;
    }

    @Override
    public PptDocument getById(String pptId) throws DWBusinessException {
        if (StringUtils.isBlank(pptId)) {
            throw new DWBusinessException("500", "pptId不能为空");
        }
        // Returns null when no record has this pptId.
        return mongoTemplateTenant.findOne(Query.query(Criteria.where("pptId").is(pptId)), PptDocument.class, COLLECTION);
    }

    /**
     * 统一列表查询，查询系统级文档(dataType=system)+user级文档，支持是否默认PPT筛选
     * 结果按createDate从新到旧排序
     */
    @Override
    public List<PptDocument> list(PptDocument ppt) throws DWBusinessException {
        // Tenant and user given in the request take precedence over the request context.
        String tenantId = StringUtils.isBlank(ppt.getTenantId()) ? AthenaUtils.getTenantId() : ppt.getTenantId();
        String userId = StringUtils.isBlank(ppt.getUserId()) ? AthenaUtils.getUserId() : ppt.getUserId();

        // 查user级私有文档
        Criteria userCriteria = new Criteria().orOperator(
                Criteria.where("dataType").is("user"),
                Criteria.where("dataType").is(null),
                Criteria.where("dataType").exists(false)
        );
        userCriteria = userCriteria.and("tenantId").is(tenantId);
        // With a blank userId the user query is not limited to one user and returns every
        // user-level record of the tenant.
        if(StringUtils.isNotBlank(userId)) {
            userCriteria = userCriteria.and("userId").is(userId);
        }
        // System records are not filtered by tenant.
        Criteria systemCriteria = Criteria.where("dataType").is("system");
        if (StringUtils.isNotBlank(ppt.getPptType())) {
            userCriteria = userCriteria.and("pptType").is(ppt.getPptType());
            systemCriteria = systemCriteria.and("pptType").is(ppt.getPptType());
        }
        if (StringUtils.isNotBlank(ppt.getPptName())) {
            userCriteria = userCriteria.and("pptName").is(ppt.getPptName());
            systemCriteria = systemCriteria.and("pptName").is(ppt.getPptName());
        }
        if (StringUtils.isNotBlank(ppt.getPptUrl())) {
            userCriteria = userCriteria.and("pptUrl").is(ppt.getPptUrl());
            systemCriteria = systemCriteria.and("pptUrl").is(ppt.getPptUrl());
        }
        // For user records the flag is matched as stored; for system records a true filter instead
        // requires the caller to appear in defaultOwners, and a false filter adds no query
        // condition.
        if (ppt.getDefaultPpt() != null) {
            userCriteria = userCriteria.and("defaultPpt").is(ppt.getDefaultPpt());
            if(Boolean.TRUE.equals(ppt.getDefaultPpt()) && StringUtils.isNotBlank(tenantId) && StringUtils.isNotBlank(userId)) {
                Criteria ownerMatch = Criteria.where("defaultOwners").elemMatch(Criteria.where("tenantId").is(tenantId).and("userId").is(userId));
                systemCriteria = systemCriteria.andOperator(ownerMatch);
            }
        }
        List<PptDocument> userList = mongoTemplateTenant.find(Query.query(userCriteria), PptDocument.class, COLLECTION);
        List<PptDocument> systemList = mongoTemplateTenant.find(Query.query(systemCriteria), PptDocument.class, COLLECTION);

        // 非当前用户默认的system文档，标记为非默认
        if (StringUtils.isNotBlank(tenantId) && StringUtils.isNotBlank(userId)) {
            // Only the returned objects change: a stored true means some user owns the default, so
            // it is shown as false to callers not in defaultOwners.
            for (PptDocument doc : systemList) {
                if (Boolean.TRUE.equals(doc.getDefaultPpt()) && !isOwner(doc, tenantId, userId)) {
                    doc.setDefaultPpt(false);
                }
            }
        }
        // 本地过滤：排除当前用户为默认主人的文档
        if(ppt.getDefaultPpt() != null && Boolean.FALSE.equals(ppt.getDefaultPpt()) && StringUtils.isNotBlank(tenantId) && StringUtils.isNotBlank(userId)) {
            userList = userList.stream().filter(d -> !isOwner(d, tenantId, userId)).collect(Collectors.toList());
            systemList = systemList.stream().filter(d -> !isOwner(d, tenantId, userId)).collect(Collectors.toList());
        }

        List<PptDocument> result = new ArrayList<>();
        // System records go first; List.sort is stable, so records with equal dates keep that
        // order.
        result.addAll(systemList);
        result.addAll(userList);

        // 始终按createDate降序排序
        Comparator<PptDocument> byCreateDesc = (a, b) -> {
            ZonedDateTime da = parseDate(a.getCreateDate());
            ZonedDateTime db = parseDate(b.getCreateDate());
            if (da == null && db == null) return 0;
            if (da == null) return 1;
            if (db == null) return -1;
            return db.compareTo(da); // 降序
        };
        result.sort(byCreateDesc);
        return result;
    }

    /**
     * 判断指定用户是否为PPT文档的默认主人
     */
    private boolean isOwner(PptDocument doc, String tenantId, String userId) {
        // Null or empty owners mean nobody owns the default.
        if (doc == null || doc.getDefaultOwners() == null || doc.getDefaultOwners().isEmpty()) {
            return false;
        }
        // Elements may arrive as PptDefaultOwner or as a plain Map depending on how they were
        // read; both are matched on tenantId and userId, which callers have checked as non-blank.
        for (Object o : doc.getDefaultOwners()) {
            if (o instanceof PptDefaultOwner) {
                PptDefaultOwner owner = (PptDefaultOwner) o;
                if (tenantId.equals(owner.getTenantId()) && userId.equals(owner.getUserId())) {
                    return true;
                }
            } else if (o instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) o;
                Object t = m.get("tenantId");
                Object u = m.get("userId");
                if (tenantId.equals(t) && userId.equals(u)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 兼容多种类型的时间解析
     */
    private ZonedDateTime parseDate(String iso) {
        // Tries in order: ISO with zone or offset (as written by saveOrUpdate), "yyyy-MM-dd
        // HH:mm:ss", ISO local date-time, and ISO date at start of day; the last three use the JVM
        // default zone.
        if (StringUtils.isBlank(iso)) return null;
        try {
            return ZonedDateTime.parse(iso);
        } catch (Exception e) {
            try {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                return LocalDateTime.parse(iso, formatter).atZone(ZoneId.systemDefault());
            } catch (Exception ex) {
                try {
                    return LocalDateTime.parse(iso).atZone(ZoneId.systemDefault());
                } catch (Exception ex2) {
                    try {
                        return LocalDate.parse(iso).atStartOfDay(ZoneId.systemDefault());
                    } catch (Exception ex3) {
                        // Null sends the record to the end of the list sort.
                        log.warn("无法解析日期字符串: {}", iso);
                        return null;
                    }
                }
            }
        }
    }

    @Override
    public Object delete(String pptId, String docId) throws DWBusinessException {
        // Both ids are required, although the message names only pptId.
        if (StringUtils.isBlank(pptId) || StringUtils.isBlank(docId)) {
            throw new DWBusinessException("500", "pptId不能为空");
        }
        // The record is removed before the DMC call and stays removed whatever DMC returns.
        mongoTemplateTenant.remove(Query.query(Criteria.where("pptId").is(pptId)), PptDocument.class, COLLECTION);
        Map<String, Object> result = new HashMap<>();
        try {
            JSONObject res = dmcUtils.deleteDmcFile(docId, AthenaUtils.getHeaderToken());
            // The Integer code is unboxed for the comparison, so a response without a code throws
            // and ends in the catch below with dmcDeleted false.
            if(res.getInteger("code") == 200){
                result.put("dmcDeleted", true);
            }else {
                result.put("dmcDeleted", false);
            }
        }catch (Exception e){
            log.error("删除文件失败",e);
            result.put("dmcDeleted", false);
        }
        return result;
    }

    @Override
    public PptDocument setDefaultSystemPpt(String tenantId, String userId) throws DWBusinessException {
        // Picks the system record with the smallest createDate; since dates are stored as strings,
        // Mongo orders them as text rather than as times.
        Criteria systemCriteria = Criteria.where("dataType").is("system");
        Query systemQuery = new Query(systemCriteria);
        systemQuery.with(Sort.by(Sort.Direction.ASC, "createDate"));
        systemQuery.limit(1);
        PptDocument systemPpt = mongoTemplateTenant.findOne(systemQuery, PptDocument.class, COLLECTION);
        if (systemPpt == null) {
            throw new DWBusinessException("500", "未找到可用的系统级PPT文档");
        }
        // The flag is set only on the returned object; nothing is written back to the collection.
        systemPpt.setDefaultPpt(true);
        return systemPpt;
    }
}
