/*
 * Adds table-row access keyed by business object ids or product version id to BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 表 Mapper 接口
 * </p>
 *
 */
public interface SclTableMapper extends BaseMapper<SclTable> {

    /**
     * The int result is the number of rows deleted.
     */
    int deleteByBusinessObjectIds(@Param("businessObjectIds") List<Long> businessObjectIds);

    /**
     * Fetches rows for the whole id list in one statement.
     */
    List<SclTable> selectByBusinessObjectIds(@Param("businessObjectIds") List<Long> businessObjectIds);

    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
