package com.drarenor.athena.semc.mapper.homepage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.homepage.ReadAdvertisement;

/**
 * <p>
 * 首页-已读广告信息详情记录 Mapper 接口
 * </p>
 *
 */
public interface ReadAdvertisementMapper extends BaseMapper<ReadAdvertisement> {
}
