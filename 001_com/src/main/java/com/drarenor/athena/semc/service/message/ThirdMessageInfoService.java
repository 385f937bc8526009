package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;

/**
 * <p>
 * 第三方系统消息表 服务类
 * </p>
 *
 */
public interface ThirdMessageInfoService extends IService<ThirdMessageInfo> {

}
