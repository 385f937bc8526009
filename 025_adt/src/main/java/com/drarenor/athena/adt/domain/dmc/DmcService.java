package com.drarenor.athena.adt.domain.dmc;

import com.drarenor.athena.adt.domain.dto.UploadAttachmentResp;
import com.drarenor.athena.adt.domain.dto.UploadParamDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.Collection;
import java.util.Map;

/**
 * Contract for storing, reading and invalidating agile-data snapshots in dmc. Snapshots are
 * addressed in three ways: by snapshot id, by a dmc path, or by uuid plus conversation id.
 * getAgileDataByToken is the variant that takes no AuthoredUser. Only uploadAgileData receives a
 * user explicitly, so the other calls get any identity they need from elsewhere.
 */
public interface DmcService {

    /**
     * 上传dmc
     * @param uploadParamDTO
     * @return
     */
    UploadAttachmentResp uploadAgileData(UploadParamDTO uploadParamDTO, AuthoredUser authoredUser);

    /**
     * 取得敏捷数据
     * @param snapshotId
     * @return
     */
    SnapShotDTO getAgileData(String snapshotId);

    /**
     * 根据路径取得dmc檔案内容
     *
     * @param path
     * @return
     */
    Map<String, Object> getDmcAgileData(String path);

    /**
     * 通过dmc接口删除dmc内容
     * 
     * @param path
     * @return
     */
    Map<String, Object> deleteAgileData(String path);

    /**
     * 批量失效
     * @param orgSnapshotIds
     * @param transIdIds
     * @param showType
     */
    void deleteBatchAgileData(Collection<String> orgSnapshotIds, Collection<String> transIdIds, String showType);

    /**
     * 根据路径取得档案内容(无需登入版)
     * @param uuid
     * @param conversionId
     * @return
     */
    SnapShotDTO getAgileDataByToken(String uuid, String conversionId);
}
