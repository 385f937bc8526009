/*
 * Contract for the autoData flow: getData builds a data list from a request, getReportData returns
 * the autoData result for a report-generation request, and getDownLoadInfo returns download
 * information. Each call takes the servlet request and the authenticated user.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataAutoDataReq;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataAutoDataRes;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataDownLoadDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataDownLoadReq;
import com.drarenor.athena.adt.agileReport.controller.dto.AutoDataGenerateReportReq;
import com.drarenor.athena.adt.domain.dto.autoData.AgileDataAutoDataDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import javax.servlet.http.HttpServletRequest;

/*
   autoData 数据服务
 */
public interface AgileDataAutoDataService {

    /***
     * 1. 生成资料清单
     * @param request
     * @param user
     * @param reqDTO
     * @return AgileDataAutoDataRes
     */
    AgileDataAutoDataRes getData(HttpServletRequest request, AuthoredUser user, AgileDataAutoDataReq reqDTO);

    /***
     * 2. 获取autoData结果
     * @param request
     * @param user
     * @param reqDTO
     * @return AgileDataAutoDataDTO
     */
    AgileDataAutoDataDTO getReportData(HttpServletRequest request, AuthoredUser user, AutoDataGenerateReportReq reqDTO);

    /**
     * Takes its own request type, AutoDataDownLoadReq, and returns an AutoDataDownLoadDTO rather
     * than the report DTO.
     */
    AutoDataDownLoadDTO getDownLoadInfo(HttpServletRequest request, AuthoredUser user, AutoDataDownLoadReq reqDTO);

}
