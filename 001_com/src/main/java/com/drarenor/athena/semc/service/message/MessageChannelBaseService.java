package com.drarenor.athena.semc.service.message;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.message.MessageChannelBase;

import java.util.List;

/**
 * <p>
 * 消息中心渠道基础数据表 服务类
 * </p>
 *
 */
public interface MessageChannelBaseService extends IService<MessageChannelBase> {

    /**
     * 查询基础消息渠道
     * @return
     */
    List<MessageChannelBase> queryBaseChannel();
}
