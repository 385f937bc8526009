/*
 * Adds one delete of query case rows by product version id, returning the affected row count, to
 * BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclQueryCase;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 查询统计所需配置数据表，包含案例检索和案例统计 Mapper 接口
 * </p>
 *
 */
public interface SclQueryCaseMapper extends BaseMapper<SclQueryCase> {

    int deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
