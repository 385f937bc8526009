/*
 * Declares single and batch repair handling, both taking a RepairBaInfoReq and returning a map of
 * results.
 */
package com.drarenor.athena.atmc.debug.repair;

import com.drarenor.athena.atmc.debug.repair.RepairBaInfoReq;

import java.util.Map;

/**
 * RepairBkInfoService
 */
public interface RepairBkInfoService {
    Map<String, Object> dealRepair(RepairBaInfoReq repairBkInfoReq);
    Map<String, Object> dealRepairBatch(RepairBaInfoReq repairBkInfoReq);
}
