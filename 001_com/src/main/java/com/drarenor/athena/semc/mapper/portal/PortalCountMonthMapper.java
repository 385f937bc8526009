/*
 * Generic BaseMapper CRUD for PortalCountMonth rows; no custom statements.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.PortalCountMonth;

public interface PortalCountMonthMapper extends BaseMapper<PortalCountMonth> {

}
