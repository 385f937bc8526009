/*
 * Declares the conversion from TemplateSystemSource to the nested
 * LabelSystemDataSourceUpdateReq.DataSourceInfo type. It mirrors the custom-save mapper, with the
 * same convert methods inherited from BaseMapper.
 */
package com.drarenor.athena.semc.entity.temp;

import com.drarenor.athena.semc.dto.portal.LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper;
import com.drarenor.athena.semc.dto.portal.LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper;
import com.drarenor.athena.semc.entity.portal.LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list names sibling mappers that MapStruct may call, including the reverse direction. It
 * also names the custom-save DataSourceInfo mapper, whose type has the same three fields.
 */
@Mapper(config = AutoMapperConfig__199.class,uses={LabelSystemDataSourceUpdateReq$DataSourceInfoToLabelSystemSourceMapper.class, LabelSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper.class, LabelSystemCustomSaveReq$DataSourceInfoToTemplateSystemSourceMapper.class, LabelSystemDataSourceUpdateReq$DataSourceInfoToTemplateSystemSourceMapper.class, TemplateSystemSourceToLabelSystemCustomSaveReq$DataSourceInfoMapper.class})
public interface TemplateSystemSourceToLabelSystemDataSourceUpdateReq$DataSourceInfoMapper extends BaseMapper<TemplateSystemSource,LabelSystemDataSourceUpdateReq.DataSourceInfo>{
}
