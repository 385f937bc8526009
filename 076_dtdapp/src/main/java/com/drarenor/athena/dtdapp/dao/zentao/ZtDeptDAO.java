/*
 * Spring service bean with inherited MyBatis-Plus operations for ZtDept records, plus one
 * department-list query that passes straight through to the mapper's own method.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtDeptMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtDept;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZtDeptDAO extends ServiceImpl<ZtDeptMapper, ZtDept> {

    /**
     * This is the same mapper type that ServiceImpl already holds as baseMapper; it is injected
     * under this name for the custom query below.
     */
    @Autowired
    private ZtDeptMapper ztDeptMapper;

    /**
     * Passes pid to the mapper unchanged and returns its list as is, so a null pid or an empty
     * result is handled only by the mapper's query.
     */
    public List<ZtDept> queryDeptList(Integer pid) {
        return ztDeptMapper.queryDeptList(pid);
    }
}
