/*
 * Declares the operations on agile data snapshots keyed by a uid: uploading, reading, deleting one
 * or many, and reading with a token. Uploads and batch deletes return a response object or a
 * result map.
 */
package com.drarenor.athena.adt.domain.aam;

import com.drarenor.athena.adt.domain.dto.UploadAttachmentResp;
import com.drarenor.athena.adt.domain.dto.UploadParamDTO;
import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;

import java.util.Collection;
import java.util.Map;

public interface AAMService {
    UploadAttachmentResp uploadAgileData(UploadParamDTO dto);

    SnapShotDTO getAgileData(String uid);

    Map<String,Object> deleteAgileData(String uid);

    Map<String,Object> deleteBatchAgileData(Collection<String> uids,Collection<String> keys,String enterProfileName);

    SnapShotDTO getAgileDataByToken(String uid, String token);

}
