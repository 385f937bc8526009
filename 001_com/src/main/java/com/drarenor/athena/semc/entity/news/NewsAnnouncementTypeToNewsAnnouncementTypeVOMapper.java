/*
 * Declares a one-way conversion from NewsAnnouncementType to NewsAnnouncementTypeVO through
 * BaseMapper's convert methods, implemented by the Spring bean
 * NewsAnnouncementTypeToNewsAnnouncementTypeVOMapperImpl.
 */
package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.dto.news.SaveNewsTypeReqDTOToNewsAnnouncementTypeMapper;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementTypeVO;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementTypeVOToNewsAnnouncementTypeMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The uses list offers three sibling mappers for nested conversions, and this mapper and
 * NewsAnnouncementTypeToSaveNewsTypeReqDTOMapper name each other.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = {NewsAnnouncementTypeVOToNewsAnnouncementTypeMapper.class, SaveNewsTypeReqDTOToNewsAnnouncementTypeMapper.class, NewsAnnouncementTypeToSaveNewsTypeReqDTOMapper.class})
public interface NewsAnnouncementTypeToNewsAnnouncementTypeVOMapper extends BaseMapper<NewsAnnouncementType, NewsAnnouncementTypeVO> {
}
