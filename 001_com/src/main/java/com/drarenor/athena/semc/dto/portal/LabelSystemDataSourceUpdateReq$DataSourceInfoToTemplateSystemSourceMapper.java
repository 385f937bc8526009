/*
 * Declares the mapping contract from a DataSourceInfo request item to the TemplateSystemSource
 * entity, mirroring the LabelSystemSource mapper so one request shape can fill either entity.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSource;
import com.drarenor.athena.semc.entity.temp.TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * Uses the same config and the same family of sibling mappers as the LabelSystemSource version;
 * BaseMapper fixes DataSourceInfo as the source type and TemplateSystemSource as the target type.
 */
@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper.class,LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class,TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class},
    imports = {}
)
public interface LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper extends BaseMapper<LabelSystemDataSourceUpdateReq.DataSourceInfo, TemplateSystemSource> {
}
