package com.drarenor.athena.semc.mapper.message;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.drarenor.athena.semc.entity.message.MessageChannelTemplate;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Update;

/**
 * @description: 消息推送渠道配置模板表
 */
public interface MessageChannelTemplateMapper extends BaseMapper<MessageChannelTemplate> {

    /**
     * 查询当前租户模板信息列表
     * @param tenantId 租户标识
     * @param channelType 类型(分类)
     * @param templateName 模板名称
     * @param templateIdList 模板标识(模板id)集合
     * @return List<MessageChannelTemplate>
     */
    @InterceptorIgnore(tenantLine = "true")
    List<MessageChannelTemplate> queryTemplateByCondition(String tenantId, String channelType, String templateName, List<String> templateIdList);

    /**
     * 更新模板的修改人及修改时间
     * @param userName 操作人员姓名
     * @param userId 操作人员id
     * @param updateTime 操作时间
     * @param templateId 模板id
     */
    @Update("<script> UPDATE t_message_channel_template SET modify_user_id = #{userId}, modify_time = #{updateTime}, modify_user_name = #{userName} WHERE id = #{templateId} </script>")
    void updateTemplateByCondition(String userName, String userId, LocalDateTime updateTime, Long templateId);
}
