/*
 * Adds entity-row access by business object ids or product version to BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 实体 Mapper 接口
 * </p>
 *
 */
public interface SclEntityMapper extends BaseMapper<SclEntity> {

    int deleteByBusinessObjectIds(@Param("businessObjectIds") List<Long> businessObjectIds);

    List<SclEntity> selectByBusinessObjectIds(@Param("businessObjectIds") List<Long> businessObjectIds);

    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);


    /**
     * Single-row result: MyBatis returns null for no match and throws if the statement yields more
     * than one row.
     */
    SclEntity selectByBusinessObjectIdAndName(@Param("businessObjectId") Long businessObjectId,@Param("baseTypeName")String baseTypeName);

}
