/*
 * Declares the converter from the grant entity to AuthVO, implemented by the Spring component
 * below.
 */
package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.vo.auth.AuthVO;
import com.drarenor.athena.semc.vo.auth.AuthVOToNewsAnnouncementAutMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

/**
 * The reverse AuthVO-to-entity mapper is registered through uses.
 */
@Mapper(config = AutoMapperConfig__199.class, uses = AuthVOToNewsAnnouncementAutMapper.class, imports = {})
public interface NewsAnnouncementAutToAuthVOMapper extends BaseMapper<NewsAnnouncementAut, AuthVO> {

}
