/*
 * Exposes the generic MyBatis-Plus CRUD operations of GenericDaoMybatisImpl for
 * StandardApiSyncType rows keyed by Long, with no queries of its own; @Primary makes Spring prefer
 * it for its DAO interface.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiSyncTypeDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiSyncTypeMapper;
import com.drarenor.athena.apimgmt.model.StandardApiSyncType;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtStandardApiSyncTypeDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtStandardApiSyncTypeMapper, StandardApiSyncType, Long>
        implements ApiMgmtStandardApiSyncTypeDao {
}
