package com.drarenor.athena.agiledataquery.model.sence;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
* 大屏视图仓储表
*/
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BigScreenViewDTO {
    /** 大屏编码 */
    private String screenCode;

    /** 大屏名称 */
    private String screenName;

    /** 闪动频率_秒 */
    private Integer flashFrequency;

    /** 翻页频率_秒 */
    private Integer pageTurningFrequency;

    /** 数据流转频率_秒 */
    private Integer dataFlowFrequency;

    /** 服务类型 */
    private String type;
}
