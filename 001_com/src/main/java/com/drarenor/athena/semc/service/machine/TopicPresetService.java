/*
 * Extends MyBatis-Plus CRUD for TopicPreset with queries that build TopicPresetResp values, a
 * lookup from topic id to URL, and a seeding step keyed by a preset string. That seeding step
 * declares JsonProcessingException, so callers must handle JSON failures.
 */
package com.drarenor.athena.semc.service.machine;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.machine.TopicPreset;
import com.drarenor.athena.semc.vo.machine.TopicPresetResp;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

public interface TopicPresetService extends IService<TopicPreset> {

    TopicPresetResp queryUserAuth();

    List<TopicPresetResp> queryAllJob(List<String> orgTypeList);

    /**
     * 根据专题id，查询对应的url
     *
     * @param topicId   专题id
     * @return java.lang.String
     */
    String getTopicPresetUrl(String topicId);

    /**
     * 把preset文件中的信息加入数据库表（topicPreset）中
     */
    Integer initPresetData(String presetKey) throws JsonProcessingException;

}
