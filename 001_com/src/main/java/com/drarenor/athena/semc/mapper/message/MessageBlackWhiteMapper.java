package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.MessageBlackWhite;

import java.util.List;

/**
 * <p>
 * 消息黑白名单 Mapper 接口
 * </p>
 *
 */
public interface MessageBlackWhiteMapper extends BaseMapper<MessageBlackWhite> {
    
    /**
     * 根据条件查询数据
     * @param keyword 查询的关键字
     * @param listType 名单类型
     * @param tenantId 租户ID
     * @return 符合条件的数据
     */
    @InterceptorIgnore(tenantLine = "true")
    List<MessageBlackWhite> queryUserListByCondition(String keyword, Integer listType, String tenantId);
}
