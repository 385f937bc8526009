package com.drarenor.athena.semc.entity.news;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Date;

/**
 * 公告点赞记录
 */
@EqualsAndHashCode(callSuper = false)
@Data
@TableName("t_news_announcement_like")
public class NewsAnnouncementLike {

    /**
     * 主键id
     */
    @TableId(type = IdType.AUTO)
    private Long id;


    /**
     * 公告id
     */
    private Long newsId;

    /**
     * 第三方公告id
     */
    private String thirdNewsId;

    /**
     * 第三方应用id
     */
    private String thirdAppId;

    /**
     * 第三方应用编码
     */
    private String thirdAppCode;
    /**
     * 点赞用户账号
     */
    private String createUserId;

    /**
     *  点赞用户sid,登陆用户
     */
    private Long createUserSid;

    /**
     * 创建人姓名
     */
    private String createUserName;

    /**
     * 点赞用户id
     */
    private String thirdUserId;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 修改人ID
     */
    private String modifyUserId;

    /**
     * 修改时间
     */
    private Date modifyTime;


}
