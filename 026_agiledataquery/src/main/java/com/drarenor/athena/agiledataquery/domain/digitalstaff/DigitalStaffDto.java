/*
 * Describes one digital staff entry. It holds codes for the entry itself, its category, grade,
 * function and related app, along with their display names. Start date, end date and validity
 * period are plain strings. A job list string sits beside a finished-job list and its count, and
 * two descriptions are included.
 */
package com.drarenor.athena.agiledataquery.domain.digitalstaff;

import java.util.List;
import lombok.Data;

@Data
public class DigitalStaffDto {

    private String jobList;

    private String endDate;

    private String appCode;

    private String titleName;

    private String categoryCode;

    private String spliceStr;

    private String startDate;

    private String gradeCode;

    private String functionName;

    private Object categoryName;

    private List<String> finishJobList;

    private String projectDescribe;

    private String relaAppCode;

    private String code;

    private String functionCode;

    private Integer finishJobNum;

    private String gradeName;

    private Boolean educateSetting;

    private String workTargetDescribe;

    private String validPeriod;

    private String relaAppName;
}
