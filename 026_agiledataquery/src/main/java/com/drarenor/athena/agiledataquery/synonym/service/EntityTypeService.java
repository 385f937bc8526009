/*
 * Declares entity-type operations in two scopes. Tenant entity types support insert, delete by id
 * or by id list, full and name-only lists, and paging. System entity types carry no tenant
 * argument and support paging filtered by name, a full list, delete by code and batch insert.
 * Per-tenant counts come back as a string-to-integer map, and several tenant methods declare
 * IOException.
 */
package com.drarenor.athena.agiledataquery.synonym.service;

import com.drarenor.athena.agiledataquery.synonym.domain.EntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.SystemEntityType;
import com.drarenor.athena.agiledataquery.synonym.domain.po.PageVo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface EntityTypeService {

     void insert(EntityType entityType) throws IOException;

     void delete(String id, String tenantId);

     void deleteList(String tenantId, List<String> deleteList);

     List<EntityType> findList(String tenantId) throws IOException;

     List<String> findNameList(String tenantId) throws IOException;

     PageVo<EntityType> getPage(String tenantId, int pageNo, int pageSize) throws IOException;

     /**
      * 获取系统实体类型分页列表（带关键字查询）
      */
     PageVo<SystemEntityType> getSystemEntityTypePage(int pageNo, int pageSize, String entityTypeName);

     List<SystemEntityType> getAllSystemEntityType();

     /**
      * 根据Code删除系统实体类型
      */
     void deleteSystemEntityType(String code);

     /**
      * 批量插入工作台实体类型数据
      */
     void insertSystemEntityType(List<SystemEntityType> systemEntityTypeList);

     /**
      * 获取实体库实体数量
      * @param tenantId
      * @return
      */
     Map<String, Integer> getPerNum(String tenantId);
}
