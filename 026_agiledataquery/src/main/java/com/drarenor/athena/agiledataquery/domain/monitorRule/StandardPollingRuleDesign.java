/*
 * Lombok-generated accessors hold a polling design as plain strings (start time, time type, chosen
 * values, interval), plus a static table from the digit strings "0" to "6" to two-letter weekday
 * codes. The interval check accepts only the value "day".
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import org.springframework.util.StringUtils;

@Data
public class StandardPollingRuleDesign {

    static Map<String, String> week = new HashMap<>();

    static {
        // Keys are digit strings with Sunday first, so week.get("1") gives "MO", while a lookup
        // with the Integer 1 finds nothing.
        week.put("0", "SU");
        week.put("1", "MO");
        week.put("2", "TU");
        week.put("3", "WE");
        week.put("4", "TH");
        week.put("5", "FR");
        week.put("6", "SA");
    }

    //开始时间
    private String startTime;

    /**
     * 输入时间类型 {单位.次}
        day 1...31 每个月多少号
        week 0,1,2,3,4,5,6 每周星期
     */
    private String timeType;

    /**
     * 当timeType为week 时{2,4} 星期二到星期四
     * 当timeType为day是，{2,4,9,-1} 天数集合
     */
    private String timeValue;

    /**
     * 轮询的间隔{day  week month year }
     */
    private String interval;

    /**
     * 开始时间类型
     */
    private Integer startTimeType;

    /**
     * var code
     */
    private String startVariableCode;

    private boolean isLegalTimeValue(String timeValue) {
        return true;
    }

    private boolean isLegalInterval(String interval) {
        // A null or empty interval is rejected before equals is called, so the null check must
        // stay first.
        if (StringUtils.isEmpty(interval)) {
            return false;
        }
        // The match is exact and case-sensitive: "day" passes, while "Day" or "week" return false.
        return interval.equals("day");
    }


}
