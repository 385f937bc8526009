package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataTableDataResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataTableListResDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileTableDataReqDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/*
   表格数据
 */
public interface AgileDataTableDataService {


    /**
     * 表列表查询接口 - 敏捷数据
     *
     * @param user 用户实体
     * @param reqDto 请求参数
     * @return 表列表结果
     */
    AgileDataTableListResDTO getTableList(AuthoredUser user, AgileTableDataReqDTO reqDto);

    /**
     * 请求表格数据预览值接口 - 敏捷数据
     *
     * @param user 用户实体
     * @param reqDto 请求参数
     * @return 预览数据结果
     */
    AgileDataTableDataResDTO getTablePreviewData(AuthoredUser user, AgileTableDataReqDTO reqDto);


}
