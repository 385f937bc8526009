/*
 * Declares the mapper from AuthVO to NewsAnnouncementAut; its convert methods come from
 * BaseMapper, shared settings come from the config class, and the reverse mapper is made available
 * through uses.
 */
package com.drarenor.athena.semc.vo.auth;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementAutToAuthVOMapper;

import io.github.linpeilie.AutoMapperConfig__199;
import io.github.linpeilie.BaseMapper;

import org.mapstruct.Mapper;

@Mapper(config = AutoMapperConfig__199.class, uses = NewsAnnouncementAutToAuthVOMapper.class)
public interface AuthVOToNewsAnnouncementAutMapper extends BaseMapper<AuthVO, NewsAnnouncementAut> {

}
