/*
 * Keeps a process-wide list of standard data names in a static field. The setter swaps the whole
 * reference, and volatile makes the new list visible to other threads.
 */
package com.drarenor.athena.apimgmt.service.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached list of standard data names.
 */
public class ApiDataNameServiceUtil {

    private static volatile List<String> apiDataNameList = new ArrayList<>();

    public static List<String> getApiDataNameList() {
        return apiDataNameList;
    }

    public static void setApiDataNameList(List<String> pApiDataNameList) {
        apiDataNameList = pApiDataNameList;
    }
}
