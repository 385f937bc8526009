package com.drarenor.athena.semc.service.message.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.message.ThirdMessageReadInfo;
import com.drarenor.athena.semc.mapper.message.ThirdMessageReadInfoMapper;
import com.drarenor.athena.semc.service.message.ThirdMessageReadInfoService;

import org.springframework.stereotype.Service;

  /**
 * <p>
 * 第三方系统消息已读表 服务实现类
 * </p>
 *
 */
@Service
public class ThirdMessageReadInfoServiceImpl extends ServiceImpl<ThirdMessageReadInfoMapper, ThirdMessageReadInfo> implements ThirdMessageReadInfoService {

}
