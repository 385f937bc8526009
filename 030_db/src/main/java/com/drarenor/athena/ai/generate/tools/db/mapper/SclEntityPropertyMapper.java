/*
 * Adds entity property access to BaseMapper CRUD; a product version's rows can be deleted all at
 * once, with a row limit, or with a batch size, and can also be counted.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclEntityProperty;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
public interface SclEntityPropertyMapper extends BaseMapper<SclEntityProperty> {

    void deleteByEntitiesIds(@Param("entitiesIds") List<Long> entitiesIds);
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

    Integer queryCountByProductVersionId(@Param("productVersionId") Long productVersionId);

    void deleteByProductVersionIdLimit(@Param("productVersionId") Long productVersionId,@Param("limit") Long limit);

    void proDelete(@Param("productVersionId") Long productVersionId,@Param("batchSize") Long batchSize);

    List<SclEntityProperty> selectByEntityId(Long entityId);
}
