package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;
import com.drarenor.athena.semc.proxy.iam.service.model.AppUserDTO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * @description: 消息信息通知表
 */
public interface ThirdMessageInfoMapper extends BaseMapper<ThirdMessageInfo> {

    /**
     * 查询当前用户的消息通知信息
     * @param verifyUserIdList
     * @param key
     * @param startNum
     * @param pageSize
     * @return
     */
    List<ThirdMessageInfo> selectByPage(@Param("verifyUserIdList") List<AppUserDTO> verifyUserIdList,
                                        @Param("key") String key,
                                        @Param("startNum") Integer startNum,
                                        @Param("pageSize") Integer pageSize);

    /**
     * 根据条件查询符合条件的总记录数
     * @param verifyUserIdList
     * @param key
     * @return
     */
    int selectCountBy(@Param("verifyUserIdList") List<AppUserDTO> verifyUserIdList,
                      @Param("key") String key);

}
