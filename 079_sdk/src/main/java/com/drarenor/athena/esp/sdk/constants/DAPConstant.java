/*
 * Holds the local callback URL and the single LocalRouteProcess chosen when the class loads.
 */
package com.drarenor.athena.esp.sdk.constants;

import com.drarenor.athena.esp.sdk.dap.spi.localroute.LocalRouteProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

public class DAPConstant {

    public static String LOCAL_CALLBACK_REQUET_URL;

    public static final LocalRouteProcess LOCALROUTEPROCESS;

    static {
        List<LocalRouteProcess> processes = new ArrayList<>();
        ServiceLoader.load(LocalRouteProcess.class).forEach(processes::add);
        // Providers are sorted by their natural ordering and the first one is kept; with no
        // provider the field is null.
        Collections.sort(processes);
        LOCALROUTEPROCESS = processes.isEmpty() ? null : processes.get(0);
    }
}
