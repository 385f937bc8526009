/*
 * Exposes the generic MyBatis-Plus data access from GenericDaoMybatisImpl for standard API
 * category records keyed by Long; @Primary makes Spring choose this bean when several implement
 * the same DAO interface.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiCategoryDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiCategoryMapper;
import com.drarenor.athena.apimgmt.model.StandardApiCategory;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtStandardApiCategoryDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtStandardApiCategoryMapper, StandardApiCategory, Long>
        implements ApiMgmtStandardApiCategoryDao {
}
