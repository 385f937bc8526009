/*
 * Maps alarm codes to the component that raised them. Each constant pairs a category code of the
 * form "P.ANIA.1xx" with a component label. A static map built once at class load serves lookups
 * by category.
 */
package com.drarenor.athena.ania.common.enums;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum AlarmEnum {

    ALARM_KMO("P.ANIA.101", "KMO"),
    ALARM_QA("P.ANIA.102", "QA"),
    ALARM_KAISKC("P.ANIA.103", "KAI-SKC"),
    ALARM_ATZ("P.ANIA.104", "ATZ"),
    ALARM_IM("P.ANIA.105", "IM"),
    ALARM_KM("P.ANIA.106", "KM"),
    ALARM_UTAS("P.ANIA.107", "UTAS"),
    ALARM_DMC("P.ANIA.108", "DMC"),
    ALARM_ASA("P.ANIA.109", "ASA"),
    ALARM_IAM("P.ANIA.110", "IAM"),
    ;

    private String alarmCategoryCode;
    private String alarmComponent;

    /**
     * A null or empty code returns null. Otherwise everything after the last dot is dropped:
     * "P.ANIA.105.3" becomes "P.ANIA.105" and resolves to ALARM_IM. A bare "P.ANIA.105" becomes
     * "P.ANIA" and returns null. The code must contain a dot, because with none lastIndexOf gives
     * -1 and substring throws.
     */
    public static AlarmEnum getAlarmEnum(String alarmCode){

        if(StringUtils.isEmpty(alarmCode))
            return null;

        String alarmCategoryCode = alarmCode.substring(0, alarmCode.lastIndexOf("."));

        return alarmCategoryCodeEnumMap.get(alarmCategoryCode);
    }

    public String getAlarmCategoryCode() {
        return alarmCategoryCode;
    }

    public String getAlarmComponent() {
        return alarmComponent;
    }

    AlarmEnum(String alarmCategoryCode, String alarmComponent) {
        this.alarmCategoryCode = alarmCategoryCode;
        this.alarmComponent = alarmComponent;
    }


    /**
     * Filled by the static block below, which runs after all constants exist. Category codes are
     * distinct, so no entry overwrites another.
     */
    private static Map<String, AlarmEnum> alarmCategoryCodeEnumMap = new HashMap<>();

    static{
        for (AlarmEnum alarmEnum: AlarmEnum.values()) {
            alarmCategoryCodeEnumMap.put(alarmEnum.getAlarmCategoryCode(), alarmEnum);
        }
    }

}
