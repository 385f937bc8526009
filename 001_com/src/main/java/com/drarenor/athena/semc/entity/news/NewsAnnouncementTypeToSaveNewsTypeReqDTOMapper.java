/*
 * Declares a one-way conversion from NewsAnnouncementType to SaveNewsTypeReqDTO through
 * BaseMapper's convert methods, implemented by the Spring bean
 * NewsAnnouncementTypeToSaveNewsTypeReqDTOMapperImpl, with the three sibling mappers listed for
 * nested conversions.
 */
package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.dto.news.SaveNewsTypeReqDTO;
import com.drarenor.athena.semc.dto.news.SaveNewsTypeReqDTOToNewsAnnouncementTypeMapper;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementTypeVOToNewsAnnouncementTypeMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = {NewsAnnouncementTypeVOToNewsAnnouncementTypeMapper.class, SaveNewsTypeReqDTOToNewsAnnouncementTypeMapper.class, NewsAnnouncementTypeToNewsAnnouncementTypeVOMapper.class})
public interface NewsAnnouncementTypeToSaveNewsTypeReqDTOMapper extends BaseMapper<NewsAnnouncementType, SaveNewsTypeReqDTO> {
}
