/*
 * Spring service for portal industry-news content records. All persistence comes from the
 * inherited MyBatis-Plus ServiceImpl over PortalInfoContentMapper, and the class adds only a
 * logger of its own.
 */
package com.drarenor.athena.semc.service.portal.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.portal.PortalInfoContent;
import com.drarenor.athena.semc.mapper.portal.PortalInfoContentMapper;
import com.drarenor.athena.semc.service.portal.PortalInfoContentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 门户-行业资讯内容 服务实现类
 * </p>
 *
 */
@Service
public class PortalInfoContentServiceImpl extends ServiceImpl<PortalInfoContentMapper, PortalInfoContent> implements PortalInfoContentService {

    private static final Logger log = LoggerFactory.getLogger(PortalInfoContentServiceImpl.class);

}
