/*
 * Adds a delete of share data relation rows by product version id, returning the affected row
 * count, to BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclShareDataRelation;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * sql数据表，存储取数条件数据来源与共享数据变量之间的关系数据 Mapper 接口
 * </p>
 *
 */
public interface SclShareDataRelationMapper extends BaseMapper<SclShareDataRelation> {

    int deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

}
