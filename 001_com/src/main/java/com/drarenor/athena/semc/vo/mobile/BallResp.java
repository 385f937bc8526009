/*
 * Mobile portal ball response. Lombok supplies accessors, both constructors and a builder, and
 * @AutoMapper ties it to MobilePortalInfoContent, whose converter copies the display fields, the
 * creator id and the custom application id.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 手机端门户球-返回参数
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@AutoMapper(target = MobilePortalInfoContent.class)
public class BallResp {
    /*球名称*/
    private String ballName;
    /*跳转方式 0 原生 1 标准页面 2 复杂页面*/
    private Integer jumpType;
    /*代表nativeTool、standardFrame、complexPage等*/
    private String jumpTarget;
    /*内容或者键值*/
    private String contentIcon;
    /*0 统计型  1 状态型*/
    private Integer iconType;
    /*当门户球类型是预置（图片）时，需要传图片路径时使用*/
    private String iconUrl;

    private Long customApplicationId;

    /**
     * callBackUrl, registerUrl and applicationPrimaryId are not copied into
     * MobilePortalInfoContent by the converter in BallRespToMobilePortalInfoContentMapperImpl.
     */
    private String callBackUrl;

    private String registerUrl;

    private String applicationPrimaryId;

    private String createUserId;
}
