/*
 * Service over NewsAnnouncementLike entities that records likes and handles like messages.
 */
package com.drarenor.athena.semc.service.news;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.news.NewLikeReqDTO;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementLike;
import com.drarenor.athena.semc.mq.dto.NewsLikeMessageDTO;

public interface NewsAnnouncementLikeService extends IService<NewsAnnouncementLike> {

    /**
     * withMsg lets a caller choose whether the message path is involved in the like.
     */
    Integer like(NewLikeReqDTO newLikeReqDTO, boolean withMsg);

    void handlerLikeEvent(NewsLikeMessageDTO message);

}
