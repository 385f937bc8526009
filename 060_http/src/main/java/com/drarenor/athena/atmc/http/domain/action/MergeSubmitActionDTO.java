/*
 * Nests the list of submit actions under actionMerge; AtdmServiceImpl.mergeTaskRetry reads the
 * list from there.
 */
package com.drarenor.athena.atmc.http.domain.action;

import lombok.Data;

import java.util.List;

/**
 * MergeSubmitActionDTO
 */
@Data
public class MergeSubmitActionDTO {
    private ActionMerge actionMerge;

    @Data
    public static class ActionMerge {
        private List<SubmitAction> actionList;
    }
}
