/*
 * Exposes the generic MyBatis-Plus CRUD operations of GenericDaoMybatisImpl for StandardApiPaging
 * rows keyed by Long, adding no queries of its own; @Primary makes it the preferred bean for its
 * DAO interface.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiPagingMapper;
import com.drarenor.athena.apimgmt.model.StandardApiPaging;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtStandardApiPagingDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtStandardApiPagingMapper, StandardApiPaging, Long>
        implements ApiMgmtStandardApiPagingDao {
}
