/*
 * Adds one paged report query, driven by a LabelSystemPreReq, to the generic MyBatis-Plus service
 * methods for Report rows.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.LabelSystemPreReq;
import com.drarenor.athena.semc.entity.portal.Report;

public interface ReportService extends IService<Report> {

    ResultPageBean pageQueryReport(LabelSystemPreReq queryReq);

}
