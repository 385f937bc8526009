/*
 * Maps one row of the t_notice table through MyBatis-Plus with fields parallel to the news entity
 * but with notice-named columns. The type passed to BaseEntity is Notice itself. The id key has no
 * column name given, so it maps by its field name and is filled by database auto-increment.
 */
package com.drarenor.athena.semc.entity.portal;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.semc.entity.base.BaseEntity;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName(value = "t_notice")
public class Notice extends BaseEntity<Notice> implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized Notice objects compatible across class changes
     * that leave fields intact.
     */
    private static final long serialVersionUID = 966867023071645835L;

    /**
     * ID
     */
    @TableId(type = IdType.AUTO)
    private Long id ;

    /**
     * 應用名稱
     */
    @TableField(value = "app_name")
    private String appName;

    /**
     * 消息的id
     */
    @TableField(value = "external_notice_id")
    private String externalNoticeId;

    /**
     * 通知來源
     */
    @TableField(value = "notice_source")
    private Integer noticeSource;

    /**
     * 通知標題
     */
    @TableField(value = "notice_title")
    private String noticeTitle;

    /**
     * 通知url
     */
    @TableField(value = "notice_url")
    private String noticeUrl;

    /**
     * 通知發佈者
     */
    @TableField(value = "publisher_name")
    private String publisherName;

    /**
     * 發佈時間
     */
    @TableField(value = "publish_time")
    private Date publishTime;

    /**
     * 誰的通知
     */
    @TableField(value = "notice_user")
    private String noticeUser;

    /**
     * 租戶id
     */
    @TableField(value = "tenant_id")
    private String tenantId;

    /**
     * 是否已讀
     */
    @TableField(value = "is_read")
    private Integer isRead;

    /**
     * 是否為新
     */
    @TableField(exist = false)
    private Integer isNew ;

    /**
     * Like isNew above, the fields marked exist = false are skipped by MyBatis-Plus's generated
     * SQL and are set only in code.
     */
    @TableField(exist = false)
    private String eaiSysName ;

    @TableField(exist = false)
    private String eaiSysUid ;

    @TableField(exist = false)
    private String appToken ;
}
