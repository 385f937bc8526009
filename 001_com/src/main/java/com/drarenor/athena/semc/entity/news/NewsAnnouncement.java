/*
 * Holds one news or announcement record as a MyBatis-Plus entity mapped to the t_news_announcement
 * table, with one persisted column per annotated field and the key generated by the database on
 * insert. Its fields cover the publishing state and schedule, the category path, display options,
 * counters, tenant and publisher details, and the data of messages that come from third-party
 * platforms. Fields marked exist = false are never read from or written to the table; they only
 * carry display names and application settings for callers. Time values are kept as strings, so
 * any parsing or comparison is left to the code that uses them.
 */
package com.drarenor.athena.semc.entity.news;

import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

/**
 * Lombok builds the accessors, the no-argument and all-argument constructors and a builder, so
 * adding a field changes the builder and the all-argument constructor signature. Because equality
 * is generated with callSuper = false, two records that differ only in fields inherited from
 * BaseEntity compare as equal. Only toppedTime is marked updateStrategy IGNORED, so an update
 * writes it even when it is null, which lets a caller clear the top time. Every other column
 * follows the configured default strategy and may be skipped when its value is null.
 */
@Data
@TableName(value = "t_news_announcement")
@AllArgsConstructor
@NoArgsConstructor
@Builder
@EqualsAndHashCode(callSuper = false)
@ToString
public class NewsAnnouncement extends BaseEntity<NewsAnnouncement> implements Serializable {
    /**
     * Fixing this value keeps the serialized form readable across recompiles; changing it makes
     * previously serialized instances fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -43812213060625880L;

    /**
     * 主键ID
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 公告消息标题
     */
    @TableField(value = "news_title")
    private String newsTitle;

    /**
     * 消息状态 1：草稿 2：发布
     */
    @TableField(value = "news_status")
    private Integer newsStatus;

    /**
     * 消息生效标识 1：立即生效 2：定时上架
     */
    @TableField(value = "news_effective_flag")
    private Integer newsEffectiveFlag;

    /**
     * 生效时间
     */
    @TableField(value = "news_effective_time")
    private String newsEffectiveTime;

    /**
     * 失效时间
     */
    @TableField(value = "news_end_time")
    private String newsEndTime;

    /**
     * 消息类别(最后一级分类ID)
     */
    @TableField(value = "news_type_id")
    private Long newsTypeId;

    /**
     * 消息类别路径：ID/ID/ID
     */
    @TableField(value = "news_type_path")
    private String newsTypePath;

    /**
     * 消息类别-显示名称，不保存用于渲染显示
     */
    @TableField(exist = false)
    private String newsTypeName;

    /**
     * 摘要
     */
    @TableField(value = "summary")
    private String summary;

    /**
     * 展示渠道：1、PC端，2：移动端 3： 全部
     */
    @TableField(value = "news_channel")
    private Integer newsChannel;

    /**
     * 默认图标，以rgb 格式存储,如：rgb(228,115,107)
     */
    @TableField(value = "default_image_icon")
    private String defaultImageIcon;

    /**
     * 封面图 ID
     */
    @TableField(value = "cover_image_id")
    private String coverImageId;

    /**
     * 是否置顶 1：未置顶 2：已置顶
     */
    @TableField(value = "topped_flag")
    private Integer toppedFlag;

    /**
     * 置顶时间
     */
    @TableField(value = "topped_time", updateStrategy = FieldStrategy.IGNORED)
    private String toppedTime;

    /**
     * 是否修改  1：未修改  2：已修改
     */
    @TableField(value = "modified_flag")
    private Integer modifiedFlag;

    /**
     * 是否提醒 1：未提醒  2：已提醒
     */
    @TableField(value = "notice_flag")
    private Integer noticeFlag;

    /**
     * 是否触发提醒
     */
    @TableField(value = "already_notice_flag")
    private Integer alreadyNoticeFlag;

    /**
     * 消息内容
     */
    @TableField(value = "news_content")
    private String newsContent;

    /**
     * 文件ID
     */
    @TableField(value = "file_id")
    private String fileId;

    /**
     * 阅读数统计
     */
    @TableField(value = "read_count")
    private Integer readCount;

    /**
     * 点赞数
     */
    @TableField(value = "like_count")
    private Integer likeCount;

    /**
     * 收藏数
     */
    @TableField(value = "favorite_count")
    private Integer favoriteCount;

    /**
     * 租户ID
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 三方平台发布的消息ID
     */
    @TableField(value = "third_news_id")
    private String thirdNewsId;

    /**
     * 三方平台的appID
     */
    @TableField(value = "third_app_id")
    private String thirdAppId;

    /**
     * 三方平台的appCode
     */
    @TableField(value = "third_app_code")
    private String thirdAppCode;

    /**
     * 三方平台的appType
     */
    @TableField(value = "third_app_type")
    private Integer thirdAppType;

    /**
     * 三方平台的消息图片路径
     */
    @TableField(value = "third_img_url")
    private String thirdImgUrl;

    /**
     * 三方平台的消息跳转url
     */
    @TableField(value = "third_url")
    private String thirdUrl;
    /**
     * 三方平台的应用消息用户Ids
     */
    @TableField(value = "third_user_ids")
    private String thirdUserIds;
    /**
     * 消息的来源 [1: 自建,2: 三方,3: 数聚应用]
     */
    @TableField(value = "news_source")
    private Integer newsSource;

    /**
     * 三方平台消息的html内容
     */
    @TableField(value = "third_news_html")
    private String thirdNewsHtml;

    /**
     * 应用消息应用ID
     */
    @TableField(exist = false)
    private String applicationAppId;

    /**
     * 应用消息平台名称
     */
    @TableField(exist = false)
    private String messageAppName;
    /**
     * 回调地址
     */
    @TableField(exist = false)
    private String callBackUrl;
    /**
     * 协议类型
     */
    @TableField(exist = false)
    private Integer protocolType;

    /**
     * 应用令牌
     */
    @TableField(exist = false)
    private String appToken;

    /**
     * 前端用于区分是否导入的数据
     */
    @TableField(exist = false)
    private Integer flag;

    /**
     * 发布者类型 1-租户, 2-产品, 3-应用
     */
    @TableField(value = "publish_type")
    private Integer publishType;

    /**
     * 发布者ID
     */
    @TableField(value = "publish_id")
    private String publishId;

    /**
     * 发布者名称
     */
    @TableField(value = "publish_name")
    private String publishName;

}
