package com.drarenor.athena.semc.mapper.homepage;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.homepage.UpgradeReadDetail;

/**
 * <p>
 * 首页-产品升级信息详情 Mapper 接口
 * </p>
 *
 */
public interface UpgradeReadDetailMapper extends BaseMapper<UpgradeReadDetail> {
}
