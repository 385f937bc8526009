package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.portal.PortalInfoContent;

/**
 * 首页资讯标签附加的json配置
 */
public interface PortalInfoContentService extends IService<PortalInfoContent> {

}
