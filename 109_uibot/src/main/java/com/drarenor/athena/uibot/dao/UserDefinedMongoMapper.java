/*
 * Stores designer forms in the MongoDB collection user_designer_center, one document per version,
 * page code, project and activity; tenant version documents are also keyed by tenant. save and
 * releaseStandardVersionToTenant both look up the current document through getDynamicForm. Each
 * then either inserts a new document with a fresh Snowflake uniqueId or updates the found document
 * by its uniqueId.
 */
package com.drarenor.athena.uibot.dao;

import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.uibot.domain.UserDesignerCenterDTO;

import java.time.LocalDateTime;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Repository;

@Repository
public class UserDefinedMongoMapper {

    @Resource
    private MongoTemplate userdefinedMongoTemplate;

    private final String COLLECTION_NAME = "user_designer_center";

    /**
     * Saving sets isRelease to false on the given object, but only the insert path stores it; an
     * update changes just dynamicForm and the update audit fields. A found document with a null
     * dynamicForm counts as absent, so the insert path runs.
     */
    public void save(UserDesignerCenterDTO userDesigner) {
        UserDesignerCenterDTO getOneCheck = getDynamicForm(userDesigner);
        userDesigner.setIsRelease(false);
        if (null == getOneCheck || null == getOneCheck.getDynamicForm()) {

            userDesigner.setCreateDate(LocalDateTime.now());
            userDesigner.setCreateUserId(userDesigner.getUserId());
            userDesigner.setUniqueId(SnowflakeIdWorker.getInstance().newId());
            // An unordered bulk operation that holds a single insert.
            BulkOperations operations = userdefinedMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, COLLECTION_NAME);
            operations.insert(userDesigner);
            operations.execute();
        } else {
            Query query = new Query();
            query.addCriteria(Criteria.where("uniqueId").is(getOneCheck.getUniqueId()));
            Update update = new Update();
            update.set("dynamicForm", userDesigner.getDynamicForm());
            update.set("updateDate", LocalDateTime.now());
            update.set("updateUserId", userDesigner.getUserId());
            userdefinedMongoTemplate.upsert(query, update, COLLECTION_NAME);
        }
    }

    public UserDesignerCenterDTO getDynamicForm(UserDesignerCenterDTO userDesigner) {
        Query query = getQuery(userDesigner);
        // findOne returns the first match, or null when nothing matches.
        UserDesignerCenterDTO one = userdefinedMongoTemplate.findOne(query, UserDesignerCenterDTO.class, COLLECTION_NAME);
        return one;
    }

    /**
     * tenantId is a criterion only for version 'tenant_version'; any other version matches across
     * tenants. A criterion with a null value matches documents where that field is null or
     * missing.
     */
    private Query getQuery(UserDesignerCenterDTO userDesigner) {
        Query query = new Query();
        if (StringUtils.isNotEmpty(userDesigner.getVersion()) && "tenant_version".equals(userDesigner.getVersion())) {
            query.addCriteria(Criteria.where("tenantId").is(userDesigner.getTenantId()));
        }
        query.addCriteria(Criteria.where("version").is(userDesigner.getVersion()));
        query.addCriteria(Criteria.where("pageCode").is(userDesigner.getPageCode()));
        query.addCriteria(Criteria.where("tmProjectId").is(userDesigner.getTmProjectId()));
        query.addCriteria(Criteria.where("tmActivityId").is(userDesigner.getTmActivityId()));
        return query;
    }

    /**
     * Upserts by uniqueId: if no document has that id, MongoDB inserts one that holds only the
     * uniqueId and the fields set here.
     */
    public void releaseTenantVersion(UserDesignerCenterDTO userDesigner) {
        Query query = new Query();
        query.addCriteria(Criteria.where("uniqueId").is(userDesigner.getUniqueId()));
        Update update = new Update();
        update.set("dynamicForm", userDesigner.getDynamicForm());
        update.set("releaseDynamicForm", userDesigner.getReleaseDynamicForm());
        update.set("releaseDate", LocalDateTime.now());
        update.set("releaseUserId", userDesigner.getUserId());
        update.set("isRelease", userDesigner.getIsRelease());
        userdefinedMongoTemplate.upsert(query, update, COLLECTION_NAME);
    }

    /**
     * Changes the caller's object: version becomes 'tenant_version' and isRelease becomes true
     * before the lookup. The lookup is therefore scoped to the object's tenantId, and the stored
     * document is marked as released.
     */
    public void releaseStandardVersionToTenant(UserDesignerCenterDTO userDesigner) {
        userDesigner.setVersion("tenant_version");
        userDesigner.setIsRelease(true);
        UserDesignerCenterDTO getOneCheck = getDynamicForm(userDesigner);
        if (null == getOneCheck || null == getOneCheck.getDynamicForm()) {
            userDesigner.setUniqueId(SnowflakeIdWorker.getInstance().newId());
            userDesigner.setCreateDate(LocalDateTime.now());
            userDesigner.setCreateUserId(userDesigner.getUserId());
            userDesigner.setReleaseUserId(userDesigner.getUserId());
            userDesigner.setReleaseDate(LocalDateTime.now());
            BulkOperations operations = userdefinedMongoTemplate.bulkOps(BulkOperations.BulkMode.UNORDERED, COLLECTION_NAME);
            operations.insert(userDesigner);
            operations.execute();
        } else {
            // Reusing the found uniqueId makes releaseTenantVersion overwrite the existing tenant
            // copy instead of adding another one.
            userDesigner.setUniqueId(getOneCheck.getUniqueId());
            releaseTenantVersion(userDesigner);
        }
    }
}
