/*
 * Maps a row of t_topic_preset through MyBatis-Plus, holding preset content and a title alongside
 * several string ids and a numeric type code. Lombok generates accessors, equals, hashCode,
 * toString, both constructors and a builder from the fields.
 */
package com.drarenor.athena.semc.entity.machine;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * (TopicPreset)实体类
 */
@TableName("t_topic_preset")
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TopicPreset extends BaseEntity<TopicPreset> implements Serializable {
    /**
     * The database assigns this numeric key on insert, and it is separate from the string
     * topicPresetId field.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * topicPresetId
     */
    private String topicPresetId;
    /**
     * presetContent
     */
    private String presetContent;
    /**
     * title
     */
    private String title;
    /**
     * companyMenuId
     */
    private String companyMenuId;
    /**
     * customPicId
     */
    private String customPicId;
    /**
     * tenantId
     */
    private String tenantId;
    /**
     * 1-微服务话题器，2-数据采集话题器
     */
    private Integer type;

}
