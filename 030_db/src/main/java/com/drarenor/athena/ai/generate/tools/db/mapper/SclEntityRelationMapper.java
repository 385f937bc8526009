/*
 * Adds one delete of entity relation rows by product version id to the generic CRUD inherited from
 * BaseMapper.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclEntityRelation;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 实体关联数据 Mapper 接口
 * </p>
 *
 */
public interface SclEntityRelationMapper extends BaseMapper<SclEntityRelation> {

    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
