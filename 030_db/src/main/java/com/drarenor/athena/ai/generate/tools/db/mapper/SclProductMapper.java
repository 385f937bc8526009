package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProduct;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 产品表 Mapper 接口
 * </p>
 *
 */
public interface SclProductMapper extends BaseMapper<SclProduct> {
    
    /**
     * 根据产品名称查询产品
     * @param name 产品名称
     * @return 产品
     */
    SclProduct selectByName(@Param("name") String name);
}
