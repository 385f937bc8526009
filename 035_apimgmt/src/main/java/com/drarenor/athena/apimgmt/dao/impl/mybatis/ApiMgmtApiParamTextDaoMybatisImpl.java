/*
 * Reads parameter-text records through the inherited MyBatis-Plus mapper, either one by primary
 * key or many by a list of ids. The class-level transaction annotation makes Spring run each
 * public method in a transaction.
 */
package com.drarenor.athena.apimgmt.dao.impl.mybatis;

import com.drarenor.athena.apimgmt.dao.ApiMgmtApiParamTextDao;
import com.drarenor.athena.apimgmt.dao.impl.mybatis.mapper.ApiMgmtApiParamTextMapper;
import com.drarenor.athena.apimgmt.model.ApiParamText;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ApiMgmtApiParamTextDaoMybatisImpl
        extends GenericDaoMybatisImpl<ApiMgmtApiParamTextMapper, ApiParamText, Long>
        implements ApiMgmtApiParamTextDao {
    @Override
    public ApiParamText get(Long id) {
        return baseMapper.selectById(id);
    }

    @Override
    public List<ApiParamText> selectByTextIds(List<Long> textIds) {
        // A null or empty id list returns a new mutable empty list and issues no query.
        if (textIds == null || textIds.isEmpty()) {
            return new ArrayList<>();
        }
        return baseMapper.selectBatchIds(textIds);
    }
}
