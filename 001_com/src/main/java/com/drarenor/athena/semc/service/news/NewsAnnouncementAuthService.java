/*
 * Service over NewsAnnouncementAut entities that saves news authorisations, queries authorised
 * news, and sets business ids from an event.
 */
package com.drarenor.athena.semc.service.news;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.news.SaveNewsAuthReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;
import com.drarenor.athena.semc.event.NewsAuthBizIdSetEvent;

import java.util.List;

public interface NewsAnnouncementAuthService extends IService<NewsAnnouncementAut> {

    void saveNewsAuth(SaveNewsAuthReq saveNewsAuthReq);

    List<NewsAnnouncementAut> queryAuthNewsList();

    /**
     * A narrower form of queryAuthNewsList, restricted to the given news type ids.
     */
    List<NewsAnnouncementAut> queryAuthNewsListByNewsTypeIdList(List<Long> newsTypeIdList);

    /**
     * Takes a NewsAuthBizIdSetEvent, so it is driven by event publication rather than a direct
     * request.
     */
    void setNewsAuthBizId(NewsAuthBizIdSetEvent event);
}
