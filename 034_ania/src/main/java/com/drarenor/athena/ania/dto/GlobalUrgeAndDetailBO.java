/*
 * Carries the settings for a repeated reminder job for one user, tenant and assistant: total runs,
 * minutes between runs, a start offset, an on/off switch and reminder types.
 */
package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

import javax.validation.constraints.NotNull;

@Data
@Accessors(chain = true)
public class GlobalUrgeAndDetailBO {
    /**
     * 个人id
     */
    @NotNull(message = "用户ID为空")
    private String iamId;

    /**
     * 租户id
     */
    @NotNull(message = "租户id为空")
    private String tenantId;

    /**
     * 应用code
     */
    @NotNull(message = "应用code为空")
    private String assistantCode;

    /**
     * 执行总次数
     */
    @NotNull(message = "执行总次数为空")
    private Integer count;

    /**
     * 任务间隔时间 单位为分钟
     */
    @NotNull(message = "任务间隔时间为空")
    private Integer intervalInMinutes;

    /**
     * 任务开始后多少时间执行
     */
    @NotNull(message = "任务开始后多久时间为空")
    private Integer startAfter;

    /**
     * 展示进度条
     */
    private Integer urgeWayShow;

    /**
     * 催办开关
     */
    @NotNull(message = "催办控制开关为空")
    private Boolean effectiveStatus;

    /**
     * 催办类型
     */
    private List<JSONObject> urgeTypes;
}
