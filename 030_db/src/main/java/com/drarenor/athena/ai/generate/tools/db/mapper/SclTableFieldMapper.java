/*
 * Adds bulk deletes of table field rows, by a list of entity ids or by product version id, to
 * BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclTableField;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 表属性 Mapper 接口
 * </p>
 *
 */
public interface SclTableFieldMapper extends BaseMapper<SclTableField> {

    void deleteByEntitiesIds(@Param("entitiesIds") List<Long> entitiesIds);
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
