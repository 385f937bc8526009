/*
 * Mapper for labels, adding a status update and an id lookup by label key to BaseMapper.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.Label;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 标签表信息表 Mapper 接口
 * </p>
 */
public interface LabelMapper extends BaseMapper<Label> {

    /**
     * Returns the number of affected rows, as MyBatis does for update statements.
     */
    int updateLabelStatus(@Param("labelId") Long labelId, @Param("status") Integer status, @Param("userId") String userId);

    Long getByLabelKey(@Param("labelKey") String labelKey);

}
