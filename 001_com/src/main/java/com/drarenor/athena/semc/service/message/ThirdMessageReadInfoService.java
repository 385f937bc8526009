package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.ThirdMessageReadInfo;

/**
 * <p>
 * 第三方系统消息已读表 服务类
 * </p>
 *
 */
public interface ThirdMessageReadInfoService extends IService<ThirdMessageReadInfo> {

}
