/*
 * Checks that the work-queue strategy runner hands a message to the handler registered for its
 * type and reports whether any handler took it. A runner holding only the news-favorite handler,
 * over a mocked favorite service, gets one message twice. The first time it is typed
 * NEWS_FAVORITE, and its JSON body must reach the service as a parsed DTO. The second time it is
 * retyped NEWS_LIKE, and no handler claims it.
 */
package com.drarenor.athena.semc.mq;

import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.dto.NewsFavoriteMessageDTO;
import com.drarenor.athena.semc.mq.strategy.handler.NewsFavoriteMQHandler;
import com.drarenor.athena.semc.mq.strategy.impl.WorkCommonMessageStrategyRunnerImpl;
import com.drarenor.athena.semc.service.news.NewsAnnouncementFavoriteService;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A NEWS_FAVORITE message from the work queue reaches the favorite service; an unknown type is
 * skipped.
 */
class WorkCommonMessageStrategyRunnerImplTest {

    @Test
    void dispatchesByMessageType() {
        NewsAnnouncementFavoriteService favoriteService = Mockito.mock(NewsAnnouncementFavoriteService.class);
        // The runner gets only the news-favorite handler, so every other message type has nothing
        // to handle it.
        WorkCommonMessageStrategyRunnerImpl runner = new WorkCommonMessageStrategyRunnerImpl(
                Collections.singletonList(new NewsFavoriteMQHandler(favoriteService)));

        MQMessageDTO message = new MQMessageDTO();
        message.setMessageId("m1");
        message.setMessageType(MQMessageTypeEnum.NEWS_FAVORITE.getCode());
        // The body is a JSON string; the handler parses it into a NewsFavoriteMessageDTO before
        // calling the service, so newsId 42 arrives as a long.
        message.setMessage("{\"newsId\":42}");
        assertTrue(runner.doHandler(message));
        // The captor grabs the DTO the handler built, so its parsed fields can be checked, not
        // just the fact of the call.
        ArgumentCaptor<NewsFavoriteMessageDTO> captor = ArgumentCaptor.forClass(NewsFavoriteMessageDTO.class);
        Mockito.verify(favoriteService).handlerFavoriteNews(captor.capture());
        assertEquals(42L, captor.getValue().getNewsId());

        // The same message retyped as NEWS_LIKE matches no registered handler, so doHandler
        // returns false.
        message.setMessageType(MQMessageTypeEnum.NEWS_LIKE.getCode());
        assertFalse(runner.doHandler(message));
    }
}
