/*
 * Declares the single entry point that fetches DEA change data together with its metadata for one
 * request.
 */
package com.drarenor.athena.cdme.service.facade.dea;

import com.drarenor.athena.cdme.pojo.request.DeaDataRequest;
import com.drarenor.athena.cdme.pojo.vo.DeaResultVo;

public interface IDeaFacadeService {
    /**
     * 查询待办列表
     * @param request
     * @return 待办列表和元数据信息
     */
    DeaResultVo getDataByDea(DeaDataRequest request);
}
