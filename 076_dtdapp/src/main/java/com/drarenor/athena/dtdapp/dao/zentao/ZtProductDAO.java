/*
 * Spring service bean with inherited MyBatis-Plus operations for ZtProduct records, plus a lookup
 * by project ids that is forwarded to the mapper's custom method.
 */
package com.drarenor.athena.dtdapp.dao.zentao;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.dtdapp.mapperzentao.ZtProductMapper;
import com.drarenor.athena.dtdapp.pojo.entity.zentao.ZtProduct;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ZtProductDAO extends ServiceImpl<ZtProductMapper, ZtProduct> {

    @Autowired
    private ZtProductMapper ztProductMapper;

    /**
     * Sends the whole id list to one mapper call rather than one call per project, and passes a
     * null or empty list through untouched.
     */
    public List<ZtProduct> getProductByProject(List<Integer> projectIds) {
        return ztProductMapper.getProductByProject(projectIds);
    }
}
