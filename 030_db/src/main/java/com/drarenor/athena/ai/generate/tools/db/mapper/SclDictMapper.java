/*
 * Adds a select and a delete of dict rows scoped to one product version id, beside the inherited
 * BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclDict;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 字典主表 Mapper 接口
 * </p>
 *
 */
public interface SclDictMapper extends BaseMapper<SclDict> {
    /**
     * Both methods bind the same productVersionId parameter name.
     */
    List<SclDict> selectByProductVersionId(@Param("productVersionId") Long productVersionId);
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
