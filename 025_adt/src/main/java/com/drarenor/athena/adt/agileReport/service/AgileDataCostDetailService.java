package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.po.AgileDataCostDetail;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Map;

/*
     消费事件 敏捷数据扣减费用
 */
public interface AgileDataCostDetailService {

    /**
     * 新增扣费明细数据
     */
    void insert(AgileDataCostDetail agileDataCostDetail);

    /**
     * 更新扣费明细数据
     */
    void update(AgileDataCostDetail agileDataCostDetail);

    /**
     * 删除扣费明细数据
     */
    void delete(AgileDataCostDetail agileDataCostDetail);

    /**
     * 保存敏捷数据扣费明细
     *
     */
    void saveAgileDataCostDetail(Map<String, Object> paramsDTO, AuthoredUser user, String cacResponse, String calResponse, String logResponse, String deductClass);

}
