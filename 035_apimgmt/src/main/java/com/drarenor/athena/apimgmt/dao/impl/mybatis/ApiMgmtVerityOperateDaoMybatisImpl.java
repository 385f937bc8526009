/*
 * Exposes the generic MyBatis-Plus CRUD operations for VerityOperate rows keyed by Long, with no
 * queries of its own.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtVerityOperateDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtVerityOperateMapper;
import com.drarenor.athena.apimgmt.model.VerityOperate;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtVerityOperateDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtVerityOperateMapper, VerityOperate, Long>
        implements ApiMgmtVerityOperateDao {
}
