/*
 * Adds one delete of layout component rows by product version id to the generic BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclLayoutComponent;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 布局组件 Mapper 接口
 * </p>
 *
 */
public interface SclLayoutComponentMapper extends BaseMapper<SclLayoutComponent> {

    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
