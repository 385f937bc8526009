/*
 * Provides generic BaseMapper CRUD for report records and adds no queries.
 */
package com.drarenor.athena.semc.mapper.portal;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.portal.Report;

public interface ReportMapper extends BaseMapper<Report> {

}
