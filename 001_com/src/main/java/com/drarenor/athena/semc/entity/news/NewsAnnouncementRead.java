/*
 * Maps one row of t_news_announcement_read, which records that a user read a notice announcement.
 * Lombok generates the accessors, a builder and both constructors. Equality compares only the
 * fields declared here, not those inherited from BaseEntity.
 */
package com.drarenor.athena.semc.entity.news;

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

import java.io.Serializable;

/**
 * <p>
 * 公告通知阅读记录
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@TableName("t_news_announcement_read")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NewsAnnouncementRead extends BaseEntity<NewsAnnouncementRead> implements Serializable {

    private static final long serialVersionUID = -67250304958270989L;

    /**
     * The database assigns this key on insert, so leave it unset when building a new record.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Local announcement id, kept beside the third-party announcement and app fields below.
     */
    @TableField("news_id")
    private Long newsId;

    @TableField("third_news_id")
    private String thirdNewsId;

    @TableField("third_app_code")
    private String thirdAppCode;

    @TableField("third_app_id")
    private String thirdAppId;

    @TableField("create_user_sid")
    private Long createUserSid;

    @TableField("create_user_name")
    private String createUserName;

    /**
     * The reader's id in the third-party system, kept apart from the local sid above.
     */
    @TableField("third_user_id")
    private String thirdUserId;

    @TableField("tenant_id")
    private String tenantId;

}
