/*
 * Exposes the generic MyBatis-Plus data access from GenericDaoMybatisImpl for approved-status
 * records keyed by Long; @Primary makes Spring pick this bean when several beans implement the
 * same DAO interface.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtApprovedStatusMapper;
import com.drarenor.athena.apimgmt.model.ApprovedStatus;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtApprovedStatusDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtApprovedStatusMapper, ApprovedStatus, Long>
        implements ApiMgmtApprovedStatusDao {
}
