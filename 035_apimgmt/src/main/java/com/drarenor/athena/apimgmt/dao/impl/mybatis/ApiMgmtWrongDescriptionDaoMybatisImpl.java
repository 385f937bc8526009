/*
 * Exposes the generic MyBatis-Plus CRUD operations for WrongDescription rows keyed by Long, adding
 * no queries of its own.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtWrongDescriptionDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtWrongDescriptionMapper;
import com.drarenor.athena.apimgmt.model.WrongDescription;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtWrongDescriptionDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtWrongDescriptionMapper, WrongDescription, Long>
        implements ApiMgmtWrongDescriptionDao {
}
