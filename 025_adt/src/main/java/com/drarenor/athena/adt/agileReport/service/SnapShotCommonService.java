/*
 * Handles a pushed snapshot: it logs the raw JSON, looks up the snapshot's owners and saves the
 * snapshot together with those owners and the pushing user's id.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接收推送的快照并保存给快照的所属人
 */
@Slf4j
@Service
public class SnapShotCommonService {

    @Autowired
    private SnapShotDataService snapShotDataService;

    public void processAndSaveSnapShotData(String snapDataJsonString, SnapShotDTO snapShotDTO, AuthoredUser user) {
        // The JSON string is only logged; saving uses the DTO alone.
        log.info("receive snapshot {}: {}", snapShotDTO.getSnapshotId(), snapDataJsonString);
        List<TmUserResponseDto> owners = snapShotDataService.getUserResponse(snapShotDTO);
        // A null user saves the snapshot with a null user id instead of failing.
        snapShotDataService.saveSnapShotData(snapShotDTO, user == null ? null : user.getUserId(), owners);
    }
}
