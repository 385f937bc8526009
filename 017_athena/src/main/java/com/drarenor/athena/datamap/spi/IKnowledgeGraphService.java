/*
 * Contract for knowledge-graph access. It offers Bson-level reads and writes against the database
 * named by KnowledgeGraphDb, application and relation lookups resolved for the current tenant, and
 * BasicQuery finds. The tenant-aware methods declare DWBusinessException.
 */
package com.drarenor.athena.datamap.spi;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.common.ITenantObject;
import com.drarenor.athena.domain.core.app.Application;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kmservice.constants.KnowledgeGraphDb;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;

import org.bson.conversions.Bson;

public interface IKnowledgeGraphService {

    <T> T findOne(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db);

    <T> T findOne(Bson filter, Bson projection, Class<T> entityClass, String collectionName, KnowledgeGraphDb db);

    <T extends ITenantObject> T findOneWithTenant(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db) throws DWBusinessException;

    <T> List<T> find(Bson filter, Class<T> entityClass, String collectionName, KnowledgeGraphDb db);

    <T> List<T> find(Bson filter, Bson projection, Class<T> entityClass, String collectionName, KnowledgeGraphDb db);

    UpdateResult upsert(Bson filter, Bson update, String collectionName, KnowledgeGraphDb db);

    DeleteResult remove(Bson filter, String collectionName, KnowledgeGraphDb db);

    List<ApplicationRelation> relations(String app, String type) throws DWBusinessException;

    /**
     * The shown implementation returns null, not an empty list, when apps is null or empty.
     */
    List<ApplicationRelation> relations(List<String> apps, String type) throws DWBusinessException;

    /**
     * A null subType applies no subType condition; the rows returned depend on each app's tenant
     * settings and on the subType.
     */
    List<ApplicationRelation> applicationRelations(List<String> appCodes, String type,String subType) throws DWBusinessException;

    List<Application> applications(List<String> appCodes) throws DWBusinessException;

    Application application(String app) throws DWBusinessException;

    /**
     * type may be null, in which case only code is matched.
     */
    ApplicationRelation relation(String code, String type) throws DWBusinessException;

    /**
     * 按BasicQuery查询，实现已标记废弃，可直接使用DataMapKgDataPickService调用
     */
    <T> List<T> find(BasicQuery basicQuery, Class<T> entityClass, KnowledgeGraphDb kg, String collectionName);

    <T> T findOne(BasicQuery basicQuery, Class<T> entityClass, KnowledgeGraphDb kg, String collectionName);

}
