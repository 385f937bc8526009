/*
 * Static table from called REST paths to alarm codes, filled once in the static initializer; a
 * lookup on a path that is not listed gives null.
 */
package com.drarenor.athena.ania.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Alarm code per called path; the code's category (AlarmEnum) names the failing component.
 */
public final class AlarmConstant {

    /**
     * The keys are plain path strings, and a HashMap lookup matches them only exactly, with no
     * prefix or pattern matching.
     */
    public static final Map<String, String> ALARMMAP = new HashMap<>();

    static {
        ALARMMAP.put("/restful/standard/kmo/document/info/sync/process", "P.ANIA.101.1");
        ALARMMAP.put("/restful/standard/kmo/kbs/permission/knowledge/fileNo/detail/get", "P.ANIA.101.2");
        ALARMMAP.put("/restful/standard/kcf/isv/api/v2/qa/chatfile", "P.ANIA.102.1");
        ALARMMAP.put("/restful/standard/skc/skill/session/list", "P.ANIA.103.1");
        ALARMMAP.put("/restful/standard/skc/api/v1/skills/wis/list", "P.ANIA.103.2");
        ALARMMAP.put("/restful/service/knowledgegraph/tenant/tenantVersion", "P.ANIA.106.1");
        ALARMMAP.put("/restful/service/knowledgegraph/app/applicationByCode", "P.ANIA.106.2");
    }

    private AlarmConstant() {
    }
}
