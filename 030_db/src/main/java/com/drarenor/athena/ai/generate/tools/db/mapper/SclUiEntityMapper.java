/*
 * Adds one delete of UI entity rows by product version id to the generic BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclUiEntity;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * UI实体 Mapper 接口
 * </p>
 *
 */
public interface SclUiEntityMapper extends BaseMapper<SclUiEntity> {
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
