/*
 * Declares the conversion from TemplateSystemSource to the nested
 * LabelSystemCustomSaveReq.DataSourceInfo type, through the convert methods inherited from
 * BaseMapper.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names sibling mappers that MapStruct may call while building this mapper. Among
 * them are the reverse direction and the mapper to LabelSystemDataSourceUpdateReq.DataSourceInfo,
 * which has the same shape.
 */
@Mapper(config = AutoMapperConfig__199.class,uses={LabelSystemCustomSaveReq$DataSourceInfoToLabelSystemSourceMapper.class, LabelSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class, LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper.class, LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper.class, TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class})
public interface TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper extends BaseMapper<TemplateSystemSource,LabelSystemCustomSaveReq.DataSourceInfo>{
}
