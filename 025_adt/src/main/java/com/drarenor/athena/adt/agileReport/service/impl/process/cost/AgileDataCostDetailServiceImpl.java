/*
 * Stores cost-detail rows for billing deductions. saveAgileDataCostDetail builds a row from the
 * request parameters, the caller and the raw cac, cal and log responses, and the other methods
 * wrap the mapper directly.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.cost;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.adt.agileReport.dao.AgileDataCostDetailMapper;
import com.drarenor.athena.adt.agileReport.service.AgileDataCostDetailService;
import com.drarenor.athena.adt.domain.po.AgileDataCostDetail;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;

import java.time.LocalDateTime;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 敏捷数据扣费明细(agile_data_cost_detail)
 */
@Service
public class AgileDataCostDetailServiceImpl implements AgileDataCostDetailService {

    @Autowired
    private AgileDataCostDetailMapper agileDataCostDetailMapper;

    @Override
    public void insert(AgileDataCostDetail agileDataCostDetail) {
        agileDataCostDetailMapper.insert(agileDataCostDetail);
    }

    @Override
    public void update(AgileDataCostDetail agileDataCostDetail) {
        // Updates by the entity's primary key, writing only non-null fields under MyBatis-Plus
        // defaults.
        agileDataCostDetailMapper.updateById(agileDataCostDetail);
    }

    @Override
    public void delete(AgileDataCostDetail agileDataCostDetail) {
        // Removes every row that shares the entity's snapshot id, not just one row.
        agileDataCostDetailMapper.delete(new QueryWrapper<AgileDataCostDetail>().eq("snapshot_id", agileDataCostDetail.getSnapshotId()));
    }

    @Override
    public void saveAgileDataCostDetail(Map<String, Object> paramsDTO, AuthoredUser user, String cacResponse, String calResponse, String logResponse, String deductClass) {
        AgileDataCostDetail detail = new AgileDataCostDetail();
        detail.setTenantId(user.getTenantId());
        detail.setUserId(user.getUserId());
        // snapshotId is read from the params map, and a missing key gives null.
        detail.setSnapshotId(MapUtils.getString(paramsDTO, "snapshotId"));
        // The whole params map is also stored as JSON, so the snapshot id appears inside it as
        // well.
        detail.setParams(JsonUtils.objectToString(paramsDTO));
        detail.setCacResponse(cacResponse);
        detail.setCalResponse(calResponse);
        detail.setLogResponse(logResponse);
        detail.setDeductClass(deductClass);
        // Creation time comes from the server clock at save time.
        detail.setCreateTime(LocalDateTime.now());
        agileDataCostDetailMapper.insert(detail);
    }
}
