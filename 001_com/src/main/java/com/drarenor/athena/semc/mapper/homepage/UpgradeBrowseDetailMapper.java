package com.drarenor.athena.semc.mapper.homepage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.homepage.UpgradeBrowseDetail;

/**
 * <p>
 * 产品升级-浏览详情 Mapper 接口
 * </p>
 *
 */
public interface UpgradeBrowseDetailMapper extends BaseMapper<UpgradeBrowseDetail> {
}
