/*
 * Request applying one report URL parameter setup, covering user name use, department
 * configuration and a factory parameter name, to every record listed by id.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;

import org.hibernate.validator.constraints.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaveReportUrlParamReq implements Serializable {
    /**
     * 主键
     */
    @Valid
    @NotEmpty(message = "{NotNull.Folder.id}")
    private List<Long> ids;
    /**
     * 是否使用用户名生成:0-不使用,1-使用
     */
    @Range(min = 0, max = 1, message = "{Range.FineReportVo.userConfigFlag}")
    private Integer userConfigFlag;
    /**
     * 部门配置方式:1-参数名,2-参数值,3-部门名称
     */
    @Range(min = 1, max = 3, message = "{Range.FineReportVo.departmentConfigFlag}")
    private Integer departmentConfigFlag;
    /**
     * 工厂配置参数名
     */
    private String factoryConfigName;
}
