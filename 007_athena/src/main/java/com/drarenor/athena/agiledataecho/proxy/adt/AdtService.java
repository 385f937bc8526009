/*
 * Declares lookups for report snapshots, screen models, hooks, board data and attribution
 * analysis. Most take a tenant id with a snapshot or screen id; the rest take a user, a request
 * DTO, or a raw parameter map with a locale string.
 */
package com.drarenor.athena.agiledataecho.proxy.adt;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataHooks;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataScreenDTO;
import com.drarenor.athena.show.domain.agileDataDTO.AgileDataScreenModel;
import com.drarenor.athena.show.domain.analysis.AnalysisDimensionRes;
import com.drarenor.athena.show.domain.analysis.AnalysisFluctuateRes;
import com.drarenor.athena.show.domain.board.BoardLayoutParamsDTO;
import com.drarenor.athena.show.domain.board.SnapShotInfo;
import com.drarenor.athena.show.domain.queryDefine.SnapDataDTO;

import java.util.Map;

/**
 * 名称：AdtService
 */
public interface AdtService {

    /**
     * Returns a loose map rather than a typed DTO, so callers read snapshot fields by key.
     */
    Map<String,Object> getSnapShotInfo(AuthoredUser user, String dataUrl, String snapshotId);

    //查询商品转化用值
    Integer getChargingUserValue(AuthoredUser user);

    SnapDataDTO getAdtReportBySnapshotId(String tenantId, String snapshotId);

    /**
     * Keyed by the screen request DTO plus a raw data string instead of tenant and snapshot ids.
     */
    SnapDataDTO getAdtSyncReportMoreScene(AgileDataScreenDTO agileDataScreenDTO, String data);

    SnapDataDTO getAdtReportMoreScene(String tenantId, String snapshotId);

    AgileDataHooks getAgileDataHooks(String tenantId, String snapshotId);

    AgileDataScreenModel getAgileDataScreenModel(String tenantId, String screenId);

    /**
     * Unlike the other tenant-keyed lookups, this also takes a user token string.
     */
    SnapDataDTO transAgileData(String tenantId, String transUserToken, String screenId);

    SnapShotInfo getBoardData(BoardLayoutParamsDTO boardReq, String name);

    /**
     * 归因分析-数据波动
     */
    AnalysisFluctuateRes getAnalysisFluctuateData(Map<String, Object> params, String local);

    /**
     * 归因分析-维度归因
     */
    AnalysisDimensionRes getAnalysisDataDimension(Map<String, Object> params, String local);
}
