package com.drarenor.athena.adt.domain.file;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataEngineFileDownModel;
import com.drarenor.athena.adt.domain.dto.FileParsingPPTRes;
import com.drarenor.athena.adt.domain.dto.autoData.AgileDataAutoDataReportDTO;

import java.util.Map;

/**
 * Parses files reached through DMC links; every call takes the same appId, userId, token and
 * free-form param map.
 */
public interface FileParsingService {

    /**
     * 获取Dmc连接
     * @param appId
     * @param userId
     * @param param
     * @return
     */
    AgileDataEngineFileDownModel getDmcShareUrl(String appId, String userId, String token, Map<String, Object> param);

    /**
     * 根据模版文件和dmc连接获取ppt base64
     * @param appId
     * @param userId
     * @param param
     * @return
     */
    FileParsingPPTRes getFileParsingPPT(String appId, String userId, String token, Map<String, Object> param);

    /**
     * 获取时间报告报表图表的解析
     * @param appId
     * @param userId
     * @param param
     * @return
     */
    AgileDataAutoDataReportDTO getFileParsingAutoDataReport(String appId, String userId, String token, Map<String, Object> param);
}
