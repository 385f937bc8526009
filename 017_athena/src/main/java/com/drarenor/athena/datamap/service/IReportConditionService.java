package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.kg.dto.queryCondition.ReportConditionSetting;

/**
 * 报表查询条件设定
 */
@DWRestfulService
public interface IReportConditionService extends DWService {


    /**
     * 取得查询条件设定
     * @param reportCode 表单代号
     * @return
     * @throws Exception
     */
    @DWRequestMapping(path = "/reportCondition/queryConditionSetting",method = DWRequestMethod.GET)
    Object getQueryConditionSetting(String reportCode) throws Exception;


    /**
     * 保存查询条件设定
     * @param setting 查询条件设定
     * @throws Exception
     */
    @DWRequestMapping(path = "/reportCondition/saveConditionSetting",method = DWRequestMethod.POST)
    void postSaveConditionSetting(ReportConditionSetting setting) throws Exception;

    /**
     * 重设查询条件设定，将查询条件自动带入目前最新表单字段
     * @param reportCode
     * @throws Exception
     */
    @DWRequestMapping(path = "/reportCondition/resetConditionSetting",method = DWRequestMethod.POST)
    void postResetConditionSetting(String reportCode) throws Exception;
}
