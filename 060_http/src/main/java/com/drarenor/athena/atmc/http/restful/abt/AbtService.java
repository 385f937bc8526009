/*
 * Declares calls toward the abt service: one notifies it to repair data, one schedules a job that
 * refreshes card messages, and one starts a history download whose success comes back as a
 * Boolean.
 */
package com.drarenor.athena.atmc.http.restful.abt;

import com.drarenor.athena.atmc.http.restful.abt.model.NoticeAbtRepairDto;
import com.drarenor.athena.atmc.http.restful.abt.model.RefreshCardMessageDTO;

import java.util.Map;

/**
 *     abt 服务
 */
public interface AbtService {

    public void noticeRepairApcData(NoticeAbtRepairDto repairDto);

    public void createRefreshCardMessageJob(RefreshCardMessageDTO refreshCardMessageDTO);

    Boolean historyStartDownload(Map<String, Object> downloadParams);
}
