/*
 * Carries one report's editable fields and its org, role and user authorization lists. Bean
 * Validation annotations bound the input, and the generated mappers in this package copy it to the
 * FineReport entity and to an export row.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.portal.FineReport;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVo;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Digits;
import javax.validation.constraints.Max;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@AutoMapper(target = FineReport.class)
@Builder()
@AllArgsConstructor
@NoArgsConstructor
public class FineReportVo implements Serializable {

    /**
     * No constraint is placed on the id, so validation passes when it is null.
     */
    private Long id;

    //报表名称
    @NotBlank(message = "{NotBlank.FineReportVo.name}")
    @Size(max = 50, message = "{Size.FineReportVo.name}")
    private String name;

    //报表url
    @NotBlank(message = "{NotBlank.FineReportVo.url}")
    @Size(max = 500, message = "{Size.FineReportVo.url}")
    private String url;

    //报表描述
    @Size(max = 500, message = "{Size.FineReportVo.comments}")
    private String comments;

    //所属文件夹ID
    @NotNull(message = "{NotNull.FineReportVo.folderId}")
    private Long folderId;

    //所属文件夹名称
    private String folderName;

    //报表顺序
    @NotNull(message = "{NotNull.FineReportVo.reportOrder}")
    @Max(value = 9999, message = "{Max.FineReportVo.reportOrder}")
    @Digits(integer = 5, fraction = 0, message = "{Digits.FineReportVo.reportOrder}")
    private Integer reportOrder;

    /**
     *创建时间
     */
    private String createTime;

    @Valid
    private List<BizObjAuthRelVo> org;

    @Valid
    private List<BizObjAuthRelVo> role;

    @Valid
    private List<BizObjAuthRelVo> user;

    /**
     * Range accepts only 0 or 1, and null also passes because Range does not reject null.
     */
    @Range(min = 0, max = 1, message = "{Range.FineReportVo.userConfigFlag}")
    private Integer userConfigFlag;

    /**
     * Accepts 1 through 3 inclusive, and null passes as well.
     */
    @Range(min = 1, max = 3, message = "{Range.FineReportVo.departmentConfigFlag}")
    private Integer departmentConfigFlag;

    /**
     * Has no constraint and is copied unchanged onto the entity.
     */
    private String factoryConfigName;

}
