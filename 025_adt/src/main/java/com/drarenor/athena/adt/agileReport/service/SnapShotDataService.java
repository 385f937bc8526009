package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.agileReport.controller.dto.AgileDataMoreActionDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileReportDetailParamsDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AgileTransDataDTO;
import com.drarenor.athena.adt.agileReport.controller.dto.AniaAssistantChatReqDTO;
import com.drarenor.athena.adt.domain.dto.AgileDatFilterDTO;
import com.drarenor.athena.adt.domain.dto.SDScencDTO;
import com.drarenor.athena.adt.domain.dto.SnapDataInfoDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.AamDataResDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.PageReqDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.adt.domain.po.SnapData;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Snapshot operations; most lookups take appId and tenantId together with snapshotId, so a
 * snapshot is read within one app and tenant.
 */
public interface SnapShotDataService {
    /**
     * 保存敏捷报表快照
     * @param snapShotDTO
     * @param userId
     */
    void saveSnapShotData(SnapShotDTO snapShotDTO, String userId, List<TmUserResponseDto> ownersTmUserList);


    /**
     * 根据 ownerIds 获取用户详情
     * @param snapShotDTO 包含 ownerIds 的 DTO 对象
     * @return 用户详情列表
     */
    List<TmUserResponseDto> getUserResponse(SnapShotDTO snapShotDTO);


    /**
     * 分页查询快照列表
     * @param appId 应用id
     * @param tenantId 租户id
     * @param pageInfo 分页信息
     * @return
     */
    List<SnapData> getSnapShotDataList(String appId, String tenantId, PageReqDTO pageInfo);

    /**
     * 根据快照ID获取快照数据
     * @param snapshotId 快照ID
     * @return 快照数据
     */
    SnapData getSnapDataBySnapshotId(String snapshotId, String appId, String tenantId);

    /**
     * Same lookup as getSnapDataBySnapshotId, but returns the snapshot as an info DTO.
     */
    SnapDataInfoDTO getSnapDataInfoBySnapshotId(String snapshotId, String appId, String tenantId);


    /**
     * 获取敏捷报表详情数据
     * @param snapshotId
     * @param appId
     * @param tenantId
     */
    SnapDataInfoDTO getScreenSnapData(String snapshotId, String appId, String tenantId);


    /**
     * Builds screen snapshot data for the user from the given more-action parameters.
     */
    SnapDataInfoDTO getScreenSnapSyncData(AuthoredUser user, AgileDataMoreActionDTO params, String snapshotId);

    /**
     * 根据快照ID获取消息详情
     * @param paramsDTO 包含快照ID的DTO对象
     * @return
     */
    List<Map<String, Object>> getSnapShotDetail(AgileReportDetailParamsDTO paramsDTO, AuthoredUser authoredUser);


    /**
     * Returns snapshot detail as a single map instead of a list of rows, taken from the paging
     * parameters in the DTO.
     */
    Map<String, Object> getSnapPageShotDetail(AgileReportDetailParamsDTO paramsDTO, AuthoredUser authoredUser);

    /**
     * 获取场景详情
     * @param snapShotDTO 包含快照ID的DTO对象
     * @return 场景详情
     */
    List<Map<String, Object>> getScencDetail(SDScencDTO snapShotDTO, AuthoredUser authoredUser);

    /**
     * 获取快照ID下的用户列表
     * @param snapshotId 快照ID
     * @return
     */
    List<SnapData> getSnapShotUserList(String snapshotId);

    /**
     * 获取快照ID下的数据
     * @param snapshotId 快照ID
     * @return 快照数据
     */
    SnapShotDTO getSnapShotData(String snapshotId, String appId, String tenantId);

    /**
     * 获取快照ID对应的dmcId
     * @param snapshotId 快照ID
     * @return dmcId
     */
    String getDmcId(String snapshotId, String appId, String tenantId);


    /**
     * Updates the read count of the snapshot within the given app and tenant.
     */
    void updateReadCount(String snapshotId, String appId, String tenantId);

    /**
     * Deletes the snapshot within the given app and tenant.
     */
    void deleteSnap(String snapshotId, String appId, String tenantId);

    /**
     * Takes the ids as one String and returns an Integer count.
     */
    Integer updateSnapsStatue(String list, String appId, String tenantId);
    /**
     * 根据快照获取AAM数据
     * @param snapshotId 快照ID
     * @param appId 应用ID
     * @param tenantId 租户ID
     * @return AAM数据
     */
    AamDataResDTO getAamDataBySnapshotId(String snapshotId, String appId, String tenantId);
    /**
     * 获取三方敏捷数据
     *
     * @return
     */
    Map<String, Object> getThirdPartyAgileData(String snapshotId, AuthoredUser authoredUser);

    /**
     * 转换敏捷数据
     *
     * @return
     */
    SnapDataInfoDTO transAgileData(AgileTransDataDTO reqDTO, AuthoredUser authoredUser, String snapshotId);

    /**
     * Also takes the HTTP request and a chat request DTO, and returns the filtered agile data for
     * the snapshot.
     */
    AgileDatFilterDTO filterAgileData(HttpServletRequest request, AniaAssistantChatReqDTO aniaAssistantChatReqDTO, AuthoredUser authoredUser, String snapshotId);

    /**
     * Returns the list of strings produced by the same transform request as transAgileData.
     */
    List<String> getTransList(AgileTransDataDTO reqDTO, AuthoredUser authoredUser, String snapshotId);


    /**
     * Despite the name, takes a userId rather than a snapshotId and returns the solution steps as
     * a map.
     */
    Map<String, Object> getSolutionStepBySnapshotId(String appId, String tenantId, String userId);
}
