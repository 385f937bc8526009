/*
 * Converts designers between the Mongo entity, the business object and the DTOs by copying
 * same-name properties with Hutool BeanUtil. Each method returns null for null input instead of
 * throwing.
 */
package com.drarenor.athena.convertor.assembly;

import cn.hutool.core.bean.BeanUtil;

import com.drarenor.athena.bo.assembly.Designer;
import com.drarenor.athena.dto.assembly.designer.DesignerBaseInfoDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerListDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerSaveDTO;
import com.drarenor.athena.mongodb.domain.assembly.DesignerEntity;

/**
 * 设计器在文档、业务对象与 DTO 之间的转换（同名字段复制）
 */
public class DesignerConvertor {

    public static final DesignerConvertor INSTANCE = new DesignerConvertor();

    public Designer toBO(DesignerEntity entity) {
        return entity == null ? null : BeanUtil.copyProperties(entity, Designer.class);
    }

    public DesignerEntity toEntity(Designer designer) {
        return designer == null ? null : BeanUtil.copyProperties(designer, DesignerEntity.class);
    }

    public DesignerListDTO toListDTO(DesignerEntity entity) {
        if (entity == null) {
            return null;
        }
        DesignerListDTO dto = BeanUtil.copyProperties(entity, DesignerListDTO.class);
        if (entity.getRelatedAssetType() != null) {
            // readAssetType is not a same-name copy. It is filled from the related asset type's
            // obtainAll result. Without a related asset type, it keeps whatever the property copy
            // left.
            dto.setReadAssetType(entity.getRelatedAssetType().obtainAll());
        }
        return dto;
    }

    public DesignerDetailDTO toDto(Designer designer) {
        return designer == null ? null : BeanUtil.copyProperties(designer, DesignerDetailDTO.class);
    }

    public DesignerBaseInfoDTO saveDTOToBaseInfoDTO(DesignerSaveDTO saveDTO) {
        return saveDTO == null ? null : BeanUtil.copyProperties(saveDTO, DesignerBaseInfoDTO.class);
    }
}
