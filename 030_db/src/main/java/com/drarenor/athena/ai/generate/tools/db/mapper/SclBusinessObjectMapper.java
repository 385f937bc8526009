/*
 * Adds a version-scoped delete and a version-scoped lookup of business object rows to the generic
 * CRUD that BaseMapper supplies.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclBusinessObject;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SclBusinessObjectMapper extends BaseMapper<SclBusinessObject> {
    /**
     * The int result is the number of rows the delete affected.
     */
    int deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
    List<SclBusinessObject> selectByProductVersionId(@Param("productVersionId") Long productVersionId);
}
