/*
 * Lombok @Data message payload bundling a Boolean like flag, the acting AuthoredUser and a
 * NewsAnnouncement; being object types, any of them may be null.
 */
package com.drarenor.athena.semc.mq.dto;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.semc.entity.news.NewsAnnouncement;

import lombok.Data;

@Data
public class NewsLikeMessageDTO {

    /**
     * 点赞标记
     */
    private Boolean likeFlag;

    /**
     * 操作用户
     */
    private AuthoredUser authoredUser;

    /**
     * 公告信息
     */
    private NewsAnnouncement newsAnnouncement;

}
