/*
 * Business form of a designer. DesignerConvertor moves it to and from DesignerEntity and
 * DesignerDetailDTO, and ExportDataConvertor turns it into DesignerSaveDTO. Both copy same-name
 * properties with Hutool BeanUtil. A field renamed here is silently no longer copied to or from
 * any type that keeps the old name.
 */
package com.drarenor.athena.bo.assembly;

import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 设计器
 */
@Data
public class Designer implements IVersion {
    private String id;
    private String name;
    private String type;
    private String icon;
    private String status;
    private String owner;
    private String version;
    private String description;
    private DesignerDetailDTO.RelatedAssetTypeDTO relatedAssetType;
    private List<DesignerDetailDTO.ApiExecInfoDTO> apiList;
    private String integrationType;
    private DesignerDetailDTO.IntegrationConfigDTO integrationConfig;
    private Map<String, MultiLanguageDTO<String>> lang;
    private Date publishTime;
    private String publishBy;
    private LocalDateTime createTime;
    private LocalDateTime editTime;
    private String createBy;
    private String editBy;
}
