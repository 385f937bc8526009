/*
 * Binds StandardApiGroup to its mapper with Long ids and takes every operation from
 * GenericDaoMybatisImpl; @Primary makes it the preferred ApiMgmtStandardApiGroupDao bean.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiGroupDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtStandardApiGroupMapper;
import com.drarenor.athena.apimgmt.model.StandardApiGroup;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtStandardApiGroupDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtStandardApiGroupMapper, StandardApiGroup, Long>
        implements ApiMgmtStandardApiGroupDao {
}
