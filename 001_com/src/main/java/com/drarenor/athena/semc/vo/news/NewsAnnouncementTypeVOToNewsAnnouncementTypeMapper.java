/*
 * Declares the MapStruct mapper that turns a NewsAnnouncementTypeVO into a NewsAnnouncementType,
 * inheriting its convert methods from BaseMapper. The shared config class supplies common options,
 * and the uses list names the entity-to-VO mapper.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementType;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementTypeToNewsAnnouncementTypeVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {NewsAnnouncementTypeToNewsAnnouncementTypeVOMapper.class, NewsAnnouncementTypeToNewsAnnouncementTypeVOMapper.class
    },
    imports = {
    }
)
public interface NewsAnnouncementTypeVOToNewsAnnouncementTypeMapper extends BaseMapper<NewsAnnouncementTypeVO, NewsAnnouncementType> {
}
