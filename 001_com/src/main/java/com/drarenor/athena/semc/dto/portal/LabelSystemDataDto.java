/*
 * Serializable carrier for one label system's connection and data settings. Lombok supplies its
 * accessors, equals, hashCode, toString and no-argument constructor. The AutoMappers annotation
 * declares conversions to both LabelSystemData and TemplateSystemData, which the mapper interfaces
 * in this package carry out.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemData;
import com.drarenor.athena.semc.entity.temp.TemplateSystemData;

import io.github.linpeilie.annotations.AutoMapper;
import io.github.linpeilie.annotations.AutoMappers;

import java.io.Serializable;

import javax.validation.constraints.Size;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AutoMappers({
        // Each target listed here has its own mapper interface:
        // LabelSystemDataDtoToLabelSystemDataMapper for this one and
        // LabelSystemDataDtoToTemplateSystemDataMapper for the next.
        @AutoMapper(target = LabelSystemData.class),
        @AutoMapper(target = TemplateSystemData.class)
})
@NoArgsConstructor
@ToString
public class LabelSystemDataDto implements Serializable {
    private Long id;
    private String name;
    private String remark;
    //數據分類
    private Integer dataCategory;

    //来源类型
    private Integer dataType;
    //应用id
    private String appId;
    //应用密钥
    private String appSecret;
    //目录代号
    private String appCode;
    //数据中台数据模型
    private Integer dataModel;
    //对接应用代号
    private String workCode;
    //中台名称
    private String middleSystemName;
    //中台UID
    private String middleSystemUid;
    // Copied straight onto LabelSystemData by its converter, with no check on the value.
    private Integer validStatus;
    //restful服务地址
    private String restUrl;
    //回调地址的地址
    private String callBackUrl;
    //租户ID
    private String tenantId;
    //应用名称
    private String appName;
    //应用密钥
    private String appToken;
    //是否识别用户
    private Integer userBindFlag;
    //协议
    private Integer protocolType;
    //CAS服务器地址
    @Size(max = 200, message = "CAS服务器地址的长度不能超过200")
    private String casServerUrl;
    /**
     * Erp标签总数量
     */
    private String countCode;
    /**
     * Erp标签内容总数量
     */
    private String countContentCode;
}
