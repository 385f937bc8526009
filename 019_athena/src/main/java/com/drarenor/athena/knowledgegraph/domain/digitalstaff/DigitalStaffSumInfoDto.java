/*
 * Lombok-backed data holder that pairs three Integer totals with a list of per-category entries;
 * all fields start null until set.
 */
package com.drarenor.athena.knowledgegraph.domain.digitalstaff;

import java.util.List;

import lombok.Data;

@Data
public class DigitalStaffSumInfoDto {

    private Integer digitalStaffNum;

    private Integer noSettingTotalNum;

    private Integer totalFinishJobNum;

    private List<DigitalStaffCatgInfoDto> digital;


}
