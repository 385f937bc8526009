package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclProductVersion;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 产品版本表 Mapper 接口
 * </p>
 *
 */
public interface SclProductVersionMapper extends BaseMapper<SclProductVersion> {

    /**
     * 根据产品id和版本号查询产品版本
     * @param productId 产品id
     * @param version 版本号
     * @return 产品版本
     */
    SclProductVersion selectByProductIdAndVersion(
            @Param("productId") Long productId, 
            @Param("version") String version
    );
}
