/*
 * Adds bulk deletes of dict item rows, by dict ids or by product version, to BaseMapper CRUD.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclDictItem;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SclDictItemMapper extends BaseMapper<SclDictItem> {
    /**
     * Void return: no count of removed rows comes back.
     */
    void deleteByDictIds(@Param("dictIds") List<Long> dictIds);
    void deleteByProductVersionId(@Param("productVersionId") Long productVersionId);
}
