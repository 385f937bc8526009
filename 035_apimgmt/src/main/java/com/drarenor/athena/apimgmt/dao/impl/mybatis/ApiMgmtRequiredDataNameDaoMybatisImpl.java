/*
 * Exposes the generic MyBatis-Plus data access from GenericDaoMybatisImpl for required-data-name
 * records, which use an Integer key instead of Long; @Primary makes this the bean Spring injects
 * for that interface.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtRequiredDataNameDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtRequiredDataNameMapper;
import com.drarenor.athena.apimgmt.model.RequiredDataName;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtRequiredDataNameDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtRequiredDataNameMapper, RequiredDataName, Integer>
        implements ApiMgmtRequiredDataNameDao {
}
