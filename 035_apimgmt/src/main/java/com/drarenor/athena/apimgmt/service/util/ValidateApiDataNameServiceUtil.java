package com.drarenor.athena.apimgmt.service.util;

import java.util.Objects;

/**
 * Checks between a new version and its previous one.
 */
public class ValidateApiDataNameServiceUtil {

    /**
     * True when the batch flag differs (null counts as false).
     */
    public static boolean checkBatchIsChanged(Boolean pPrevious, Boolean pCurrent) {
        // Null counts as false, so null and false are the same; null and true differ.
        return Boolean.TRUE.equals(pPrevious) != Boolean.TRUE.equals(pCurrent);
    }

    public static boolean checkSyncTypeIsChanged(Long pPrevious, Long pCurrent) {
        // Two nulls count as unchanged; null against a value counts as changed.
        return !Objects.equals(pPrevious, pCurrent);
    }
}
