/*
 * Maps one big-screen display configuration to the MongoDB collection
 * "agiledata_bigScreenViewConfig", covering its descriptive text, update stamp, three integer
 * timing frequencies and app and tenant scoping. The class holds no logic of its own; Lombok
 * generates accessors, a builder and both constructors.
 */
package com.drarenor.athena.agiledataquery.domain;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Accessors(chain = true)
@FieldDefaults(level=AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Document(collection = "agiledata_bigScreenViewConfig")
public class BigScreenViewConfig {
    /**
     * Maps to Mongo's _id; if it is left null on insert, Spring Data fills in a generated ObjectId
     * as a string.
     */
    @Id
    private String id;
    /**
     *  大屏数据集编码
     */
    private String bigScreenCode;
    /**
     *  大屏数据集名称
     */
    private String bigScreenName;
    /**
     *  大屏数据集（轮播图标题）
     */
    private String bigScreenTitle;
    /**
     *  大屏数据集描述
     */
    private String bigScreenDescription;
    /**
     *  更新时间
     */
    private String updateTime;
    /**
     *  更新用户
     */
    private String updateUser;
    /**
     *  闪烁频率
     */
    private Integer flashFrequency;
    /**
     *  翻页频率
     */
    private Integer pageTurningFrequency;
    /**
     *  数据流频率
     */
    private Integer dataFlowFrequency;
    /**
     *  应用标识
     */
    private String appCode;
    /**
     *  租户编号
     */
    private String tenantId;
    /**
     *  业务标签
     */
    private String type;
}
