/*
 * Carries summary counts for digital staff plus a per-category detail list; Lombok @Data generates
 * the accessors.
 */
package com.drarenor.athena.agiledataquery.domain.digitalstaff;

import lombok.Data;

import java.util.List;

@Data
public class DigitalStaffSumInfoDto {

    //数字员工数量
    private Integer digitalStaffNum;

    //未设置AI劳动力公式岗位数量
    private Integer noSettingTotalNum;

    //今日完成工作数
    private Integer totalFinishJobNum;

    //数字劳动力明细
    private List<DigitalStaffCatgInfoDto> digital;
}
