/*
 * Declares two monitoring entry points for change data. One runs a CDC monitoring rule against a
 * data array in the context of one EOC. The other runs monitoring for a single delivered JSON
 * payload. Both return a ResultDto.
 */
package com.drarenor.athena.cdme.service.facade.detection;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.pojo.dto.EocDto;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;

public interface IMonitorFacadeService {

    /**
     * 执行变更数据监控
     * 主要用于传相关主题执行监控
     * @param monitorRuleCdc
     * @param data
     * @return
     */
    ResultDto executeCdc(MonitorRuleCdcModel monitorRuleCdc, EocDto eocDto,JSONArray data);

    /**
     * 执行变更数据监控
     * 主要用于传相关主题执行监控
     * @param data
     * @return
     */
    ResultDto executeDeliver(JSONObject data);

}
