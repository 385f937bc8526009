/*
 * Static checks on BPM process state codes and on process data that records changed original data.
 */
package com.drarenor.athena.atmc.bpm;

import com.drarenor.athena.atmc.common.domain.BpmProcess;
import net.sf.json.JSONObject;

/**
 * BpmUtils
 */
public class BpmUtils {

    private static final String CHANGED_ORIGINAL_DATA = "atmcChangedOriginalData";

    private BpmUtils() {
    }

    public static boolean processIsComplete(Integer state) {
        // A state counts as complete at or above COMPLETED's value. A null state is never
        // complete.
        return state != null && state >= ProcessState.COMPLETED.getValue();
    }

    public static boolean processIsAbort(Integer state, Integer subState) {
        // Aborted requires both a complete state and the ABORTED sub-state.
        return processIsComplete(state) && ProcessSubState.ABORTED.getValue().equals(subState);
    }

    public static boolean isChangedProcess(BpmProcess bpmProcess) {
        return bpmProcess != null && isChangedProcess(bpmProcess.getData());
    }

    public static boolean isChangedProcess(JSONObject data) {
        // A process counts as changed only when its data holds a non-empty array under this key.
        return data != null && !data.isNullObject() && data.containsKey(CHANGED_ORIGINAL_DATA)
                && !data.getJSONArray(CHANGED_ORIGINAL_DATA).isEmpty();
    }
}
