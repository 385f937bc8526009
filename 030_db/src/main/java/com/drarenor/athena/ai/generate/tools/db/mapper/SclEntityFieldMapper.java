/*
 * MyBatis-Plus mapper for SclEntityField rows, inheriting generic CRUD from BaseMapper and adding
 * bulk deletes keyed by entity ids or product version.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclEntityField;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SclEntityFieldMapper extends BaseMapper<SclEntityField> {

	void deleteByEntitiesIds(@Param("entitiesIds") List<Long> entitiesIds);

	void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

}
