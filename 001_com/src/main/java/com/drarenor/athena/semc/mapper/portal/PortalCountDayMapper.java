/*
 * Mapper for daily portal counts. countDays takes a creator user id and a ym string and returns an
 * Integer.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PortalCountDay;

import org.apache.ibatis.annotations.Param;

public interface PortalCountDayMapper extends BaseMapper<PortalCountDay> {

    Integer countDays(@Param("createUserId") String createUserId, @Param("ym") String ym);
}
