/*
 * Declares the MapStruct mapper from NewsAnnouncementVO to the NewsAnnouncement entity, with its
 * convert methods inherited from BaseMapper. The uses list makes the auth-related mappers in both
 * directions, and the reverse announcement mapper, available to the generated code.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementAutToAuthVOMapper;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementToNewsAnnouncementVOMapper;
import com.drarenor.athena.semc.vo.auth.AuthVOToNewsAnnouncementAutMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(
    config = AutoMapperConfig__199.class,
    uses = {AuthVOToNewsAnnouncementAutMapper.class, NewsAnnouncementAutToAuthVOMapper.class, NewsAnnouncementToNewsAnnouncementVOMapper.class
    },
    imports = {
    }
)
public interface NewsAnnouncementVOToNewsAnnouncementMapper extends BaseMapper<NewsAnnouncementVO, NewsAnnouncement> {
}
