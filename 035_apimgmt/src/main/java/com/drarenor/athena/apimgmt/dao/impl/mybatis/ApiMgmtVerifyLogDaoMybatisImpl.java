/*
 * Reads verification log rows through the generic MyBatis-Plus DAO, adding one query that lists
 * the logs of one API version.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.drarenor.athena.apimgmt.dao.ApiMgmtVerifyLogDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtVerifyLogMapper;
import com.drarenor.athena.apimgmt.model.VerifyLog;

import java.util.List;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Repository;

@Primary
@Repository
public class ApiMgmtVerifyLogDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtVerifyLogMapper, VerifyLog, Long>
        implements ApiMgmtVerifyLogDao {

    @Override
    public List<VerifyLog> getVerifyLogsByApiVerId(long apiVerId) {
        // Logs come oldest first by verifyTime; an id without logs gives an empty list.
        return baseMapper.selectList(new LambdaQueryWrapper<VerifyLog>().eq(VerifyLog::getApiVerId, apiVerId).orderByAsc(VerifyLog::getVerifyTime));
    }
}
