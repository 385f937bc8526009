/*
 * Declares the MapStruct mapper from SaveNewsTypeReqDTO to NewsAnnouncementType, with BaseMapper
 * supplying both convert methods. The reverse mapper is listed in uses, so it can be called for
 * nested conversions.
 */
package com.drarenor.athena.semc.dto.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementTypeToSaveNewsTypeReqDTOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = NewsAnnouncementTypeToSaveNewsTypeReqDTOMapper.class, imports = {})
public interface SaveNewsTypeReqDTOToNewsAnnouncementTypeMapper extends BaseMapper<SaveNewsTypeReqDTO, NewsAnnouncementType> {
}
