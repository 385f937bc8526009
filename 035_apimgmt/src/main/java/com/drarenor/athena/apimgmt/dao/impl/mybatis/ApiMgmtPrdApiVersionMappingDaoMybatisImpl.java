/*
 * Exposes the generic MyBatis-Plus data access from GenericDaoMybatisImpl for product/API version
 * mapping records keyed by Long; @Primary makes Spring inject this bean when several implement the
 * same DAO interface.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtPrdApiVersionMappingDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtPrdApiVersionMappingMapper;
import com.drarenor.athena.apimgmt.model.PrdApiVersionMapping;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtPrdApiVersionMappingDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtPrdApiVersionMappingMapper, PrdApiVersionMapping, Long>
        implements ApiMgmtPrdApiVersionMappingDao {
}
