package com.drarenor.athena.semc.service.message.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;
import com.drarenor.athena.semc.mapper.message.ThirdMessageInfoMapper;
import com.drarenor.athena.semc.service.message.ThirdMessageInfoService;

import org.springframework.stereotype.Service;

  /**
 * <p>
 * 第三方系统消息表 服务实现类
 * </p>
 *
 */
@Service
public class ThirdMessageInfoServiceImpl extends ServiceImpl<ThirdMessageInfoMapper, ThirdMessageInfo> implements ThirdMessageInfoService {

}
