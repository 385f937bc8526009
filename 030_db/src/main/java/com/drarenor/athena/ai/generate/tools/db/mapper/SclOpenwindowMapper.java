/*
 * Serves open-window configuration rows: BaseMapper supplies CRUD and a version-scoped delete
 * clears them. Two lookups find the one configuration for a code and property name within a
 * version, returning SclOpenwindowEntityPtyBO rather than the row type. @Mapper marks the
 * interface for MyBatis mapper scanning.
 */
package com.drarenor.athena.ai.generate.tools.db.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.ai.generate.tools.db.bo.SclEntity;
import com.drarenor.athena.ai.generate.tools.db.bo.SclOpenwindow;
import com.drarenor.athena.ai.generate.tools.db.bo.SclOpenwindowEntityPtyBO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * sql数据表，用于存储开窗配置相关信息 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SclOpenwindowMapper extends BaseMapper<SclOpenwindow> {
    /**
     * The int result is the number of rows the delete affected.
     */
    int deleteByProductVersionId(@Param("productVersionId") Long productVersionId);

    /**
     * 根据业务对象编码与字段名称确认唯一性开窗配置
     *
     * @param businessObjectCode 业务对象编码
     * @param propertyName       字段名称
     * @param productVersionId   版本id
     * @return
     */
    SclOpenwindowEntityPtyBO selectByBusinessObjectCodeAndPropertyName(@Param("businessObjectCode") String businessObjectCode,
                                                                       @Param("propertyName") String propertyName,
                                                                       @Param("productVersionId") Long productVersionId);

    /**
     * 根据实体编码与字段名称确认唯一性开窗配置
     *
     * @param businessObjectCode 实体编码
     * @param propertyName       字段名称
     * @param productVersionId   版本id
     * @return
     */
    SclOpenwindowEntityPtyBO selectByEntityCodeAndPropertyName(@Param("businessObjectCode") String businessObjectCode,
                                                               @Param("propertyName") String propertyName,
                                                               @Param("productVersionId") Long productVersionId);

    /**
     * Returns SclEntity, not SclOpenwindow; as a single-row result, MyBatis gives null on no match
     * and throws when more than one row comes back.
     */
    SclEntity selectEntityByBusinessId(@Param("businessObjectId") Long businessObjectId,@Param("productVersionId") Long productVersionId);
}
