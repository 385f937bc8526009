package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.vo.auth.AuthVOToNewsAnnouncementAutMapper;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementVO;
import com.drarenor.athena.semc.vo.news.NewsAnnouncementVOToNewsAnnouncementMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * <p>
 * 公告实体转公告VO
 * </p>
 */
@Mapper(uses = {AuthVOToNewsAnnouncementAutMapper.class ,NewsAnnouncementAutToAuthVOMapper.class , NewsAnnouncementVOToNewsAnnouncementMapper.class},config = AutoMapperConfig__199.class)
public interface NewsAnnouncementToNewsAnnouncementVOMapper extends BaseMapper<NewsAnnouncement, NewsAnnouncementVO> {

}
