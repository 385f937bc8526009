/*
 * Handles queue messages of the news-favorite type. getType reports that type, and when a message
 * arrives its JSON payload is parsed into a favorite DTO and passed straight to the favorite
 * service.
 */
package com.drarenor.athena.semc.mq.strategy.handler;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.dto.NewsFavoriteMessageDTO;
import com.drarenor.athena.semc.mq.strategy.WorkCommonMessageStrategy;
import com.drarenor.athena.semc.service.news.NewsAnnouncementFavoriteService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class NewsFavoriteMQHandler implements WorkCommonMessageStrategy {

    private final NewsAnnouncementFavoriteService newsAnnouncementFavoriteService;

    @Override
    public MQMessageTypeEnum getType() {
        return MQMessageTypeEnum.NEWS_FAVORITE;
    }

    @Override
    public boolean doHandler(MQMessageDTO messageDTO) {
        // This method always returns true, so a parse or service failure shows up only as a thrown
        // exception.
        newsAnnouncementFavoriteService.handlerFavoriteNews(JSON.parseObject(messageDTO.getMessage(), NewsFavoriteMessageDTO.class));
        return true;
    }
}
