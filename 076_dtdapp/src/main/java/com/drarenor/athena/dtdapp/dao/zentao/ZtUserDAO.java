/*
 * Spring service bean with inherited MyBatis-Plus operations for ZtUser records, plus a user-list
 * query filtered by department that is forwarded to the mapper's custom method.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtUserMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtUser;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZtUserDAO extends ServiceImpl<ZtUserMapper, ZtUser> {

    @Autowired
    private ZtUserMapper ztUserMapper;

    /**
     * Passes dept unchanged to the mapper and returns its list directly, so null or unknown
     * department ids behave as the mapper's query decides.
     */
    public List<ZtUser> queryUserList(Integer dept) {
        return ztUserMapper.queryUserList(dept);
    }
}
