/*
 * Groups DigitalStaffDto employees under one category code and name, with a map from string keys
 * to integer counts.
 */
package com.drarenor.athena.agiledataquery.domain.digitalstaff;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class DigitalStaffCatgInfoDto {

    private Map<String,Integer> categoryNoSettingNum;

    private String categoryCode;

    private List<DigitalStaffDto> employee;

    private Object categoryName;
}
