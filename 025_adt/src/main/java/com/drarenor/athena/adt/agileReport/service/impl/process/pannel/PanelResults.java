/*
 * Converts a raw data-engine reply into the panel result shared by the three panel services.
 */
package com.drarenor.athena.adt.agileReport.service.impl.process.pannel;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.adt.domain.dto.agileDataProcess.AgileDataProcessResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;

import java.time.LocalDateTime;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 取数结果转看板结果: data 为快照, 无数据时带回取数服务的提示
 */
final class PanelResults {

    private PanelResults() {
    }

    static AgileDataProcessResDTO of(Map<String, Object> res) {
        AgileDataProcessResDTO resDTO = new AgileDataProcessResDTO();
        // Request time is set before any check, so even an empty reply carries it.
        resDTO.setRequestTime(LocalDateTime.now());
        Map<String, Object> data = MapUtils.getMap(res, "data");
        // A null reply, missing data and empty data all end here: only msg is copied, and snapshot
        // id and panel stay unset.
        if (MapUtils.isEmpty(data)) {
            resDTO.setMsg(MapUtils.getString(res, "msg"));
            return resDTO;
        }
        resDTO.setSnapshotId(MapUtils.getString(data, "snapshotId"));
        // fastjson binds the whole data map, snapshotId included, to SnapShotDTO.
        resDTO.setPanelMap(new JSONObject(data).toJavaObject(SnapShotDTO.class));
        return resDTO;
    }
}
