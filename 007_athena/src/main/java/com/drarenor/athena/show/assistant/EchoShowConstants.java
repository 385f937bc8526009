/*
 * Builds a new map of display texts under the keys zh_CN, zh_TW and en_US. Null texts are kept as
 * null values.
 */
package com.drarenor.athena.show.assistant;

import java.util.HashMap;
import java.util.Map;

public final class EchoShowConstants {

    private EchoShowConstants() {
    }

    /**
     * 多语言文本，按 zh_CN / zh_TW / en_US 取值
     */
    public static Map<String, String> getLanMap(String zhCn, String zhTw, String enUs) {
        Map<String, String> lanMap = new HashMap<>();
        lanMap.put("zh_CN", zhCn);
        lanMap.put("zh_TW", zhTw);
        lanMap.put("en_US", enUs);
        return lanMap;
    }
}
