/*
 * Mapper for label systems, adding a lookup by label id and system name to BaseMapper's CRUD.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystem;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 标签系统表 Mapper 接口
 * </p>
 */
public interface LabelSystemMapper extends BaseMapper<LabelSystem> {

    List<LabelSystem> selectByLabelId(@Param("labelId") Long labelId, @Param("systemName") String systemName);
}
