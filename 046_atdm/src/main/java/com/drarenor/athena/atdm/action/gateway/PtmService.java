package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawCrossBkReqDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawReqDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWithdrawRespDTO;
import com.drarenor.athena.atdm.action.dto.ptm.PtmWorkItemDTO;
import com.drarenor.athena.atdm.datasource.domain.Action;

import java.util.List;

/**
 * PTM Gateway Service Interface Class
 */
public interface PtmService {

    //Service API
    void execute(Action action);

    /***
     * Query associated withdrawn tasks
     * @param queryObj
     * @return
     */
    List<PtmWithdrawRespDTO> queryRelativeWithdrawTask(PtmWithdrawReqDTO queryObj);

    /***
     *  Execute associated task withdrawal
     * @param queryObj
     */
    void executeRelativeTaskWithdraw(PtmWithdrawReqDTO queryObj);

    /***
     *  Execute associated task withdrawal
     * @param queryObjs
     * @param tenantId
     */
    List<PtmWorkItemDTO> executeRelativeTaskWithdrawCrossBk(List<PtmWithdrawCrossBkReqDTO> queryObjs, String tenantId);
}
