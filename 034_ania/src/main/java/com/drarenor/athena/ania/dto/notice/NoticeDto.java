package com.drarenor.athena.ania.dto.notice;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

/**
 * @description 通知 Dto
 */

@ApiModel(value = "NoticeDto", description = "通知")
@Data
public class NoticeDto {


    /**
     *  事件编号
     */
    @ApiModelProperty("事件编号")
    private String noticeEventId;

    /**
     * 助理编号
     */
    @NotBlank(message = "assistantId不能为空")
    @ApiModelProperty("助理编号")
    private String assistantId;

    /**
     * 助理通知内容
     */
    @NotBlank(message = "noticeContent不能为空")
    @ApiModelProperty("通知内容")
    private String noticeContent;

    /**
     * 通知类型 error, info, warning
     */
    @ApiModelProperty("通知内容,error,info,warning")
    private String noticeType;

    /**
     * 通知持续时间
     */
    @Min(value = 1, message = "duration不能小于1")
    @Max(value = 5, message = "duration不能大于5")
    @ApiModelProperty("通知持续时间，单位为秒（s）。默认3秒, 1~5")
    private Integer duration=3;

    /**
     * 用户编号
     */
    @NotBlank(message = "userId不能为空")
    @ApiModelProperty("用户编号")
    private String userId;

    /**
     * 租户编号
     */
    @ApiModelProperty("租户编号")
    private String tenantId;

    /**
     * 助理名称
     */
    @ApiModelProperty("助理名称")
    private String assistantName;

    /**
     * 助理头像
     */
    @ApiModelProperty("助理头像")
    private String iconUrl;

}
