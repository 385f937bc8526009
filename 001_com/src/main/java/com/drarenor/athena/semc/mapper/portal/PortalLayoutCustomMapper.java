/*
 * Stores customised portal layouts. Beyond BaseMapper CRUD it lists preset and custom layouts for
 * a given tenant, inserts many rows in one call and updates by a condition, all with SQL defined
 * outside these annotations.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PortalLayoutCustom;
import com.drarenor.athena.semc.vo.portal.PortalLayoutCustomCustomQueryVO;
import com.drarenor.athena.semc.vo.portal.PortalLayoutCustomPreQueryVO;
import com.drarenor.athena.semc.vo.portal.PortalLayoutCustomVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface PortalLayoutCustomMapper extends BaseMapper<PortalLayoutCustom> {
    List<PortalLayoutCustomPreQueryVO> listPre(@Param("tenantId") String tenantId);

    List<PortalLayoutCustomCustomQueryVO> listCustom(@Param("tenantId") String tenantId);

    void insertBatch(@Param("list") List<PortalLayoutCustomVO> list);

    void updateByCondition(PortalLayoutCustom portalLayoutCustom);
}
