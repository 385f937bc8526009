/*
 * Service over NewsAnnouncementFavorite entities that covers favouriting, unfavouriting and paging
 * a user's favourites. Each change also has a handler method that takes a message-queue DTO.
 */
package com.drarenor.athena.semc.service.news;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.PageInfoResp;
import com.drarenor.athena.semc.dto.news.MyNewsFavoritePageReq;
import com.drarenor.athena.semc.dto.news.NewsCommonIdListReq;
import com.drarenor.athena.semc.dto.news.NewsCommonIdReq;
import com.drarenor.athena.semc.entity.news.NewsAnnouncementFavorite;
import com.drarenor.athena.semc.mq.dto.NewsCancelFavoriteMessageDTO;
import com.drarenor.athena.semc.mq.dto.NewsFavoriteMessageDTO;
import com.drarenor.athena.semc.vo.news.MyNewsAnnouncementFavoriteVO;

public interface NewsAnnouncementFavoriteService extends IService<NewsAnnouncementFavorite> {

    /**
     * Favouriting takes a single news id, while cancelling takes a list of ids.
     */
    Integer favoriteNews(NewsCommonIdReq newsId);

    Integer cancelFavoriteNews(NewsCommonIdListReq newsIds);

    /**
     * Returns one page of the current user's favourites as MyNewsAnnouncementFavoriteVO items.
     */
    PageInfoResp<MyNewsAnnouncementFavoriteVO> myFavoriteNewsList(MyNewsFavoritePageReq myNewsFavoritePageReq);

    /**
     * The two handler methods consume the NewsFavoriteMessageDTO and NewsCancelFavoriteMessageDTO
     * payloads from the mq package.
     */
    void handlerFavoriteNews(NewsFavoriteMessageDTO message);

    void handlerCancelFavoriteNews(NewsCancelFavoriteMessageDTO message);
}
