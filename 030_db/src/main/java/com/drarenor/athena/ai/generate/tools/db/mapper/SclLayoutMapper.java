/*
 * Adds one delete of layout rows by product version id to the CRUD inherited from BaseMapper.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclLayout;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 布局 Mapper 接口
 * </p>
 *
 */
public interface SclLayoutMapper extends BaseMapper<SclLayout> {

    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

}
