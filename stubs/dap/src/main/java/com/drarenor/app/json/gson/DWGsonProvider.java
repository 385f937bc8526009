// A stand-in for the platform's DAP framework: the shared Gson of DW services.
package com.drarenor.app.json.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DWGsonProvider {

    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy/MM/dd HH:mm:ss").disableHtmlEscaping().create();

    public static Gson getGson() {
        return GSON;
    }
}
