package com.drarenor.athena.semc.dto.mobile;

import com.drarenor.athena.semc.common.Constants;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * Mobile Application Persistence Parameter
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class SaveAppcationReq implements Serializable {
    private static final long serialVersionUID = -5596953843864864289L;
    /**
     * datasource id
     */
    private Long id;
    /**
     * datasource name
     */
    @NotBlank(message = "名称必填")
    @Length(max = 50, message = "名称长度不能超过20")
    private String name;
    /**
     * datasource icon
     */
    private String icon;
    /**
     * type:0-code string; 1-file
     */
    private Integer iconType;
    /**
     * application id from My Apartments (IAM)
     */
    private String applicationPrimaryId;
    /**
     * Application source type(0 - My Apartments, 1 - directly pushed)
     */
    private Integer applicationSource;
    /**
     * 0-html; 1-slide; 2-bulletin; 3-chart; 4-custom
     */
    @NotNull(message = "类型不能为空")
    private Integer type;
    /**
     * datasource classification id
     */
    @NotNull(message = "分类不能为空")
    private Long classificationId;
    /**
     * remarks
     */
    @Length(max = 100, message = "备注长度不能超过100")
    private String remarks;
    /**
     * datasource workCode
     */
    private String workCode;
    /**
     * identify whether the data source is linked to the work flow or not
     * 1-true 0-false
     */
    private Integer isJob;

    @Length(max = 500, message = "回调地址长度不能超过500")
    private String callBackUrl;

    /**
     * app status,(0:hide;1:usable;2:unusable)
     */
    @Range(min = 0, max = 2, message = "状态不合法")
    private Integer status = Constants.MobileDatasourceInfoStatusEnum.UNUSABLE.getFlag();
    /**
     * Application configuration information
     */
    private String applicationConfig;
    /**
     * special sign ,
     * low code need backend to make a mark when display on the first
     */
    private Integer specialSign;
}
