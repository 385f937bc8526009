package com.drarenor.athena.semc;

import com.drarenor.athena.semc.controller.NewsDataAssignController;
import com.drarenor.athena.semc.controller.UserMenuDataTransferController;
import com.drarenor.athena.semc.controller.bench.JobBenchImportController;
import com.drarenor.athena.semc.controller.message.ThirdSystemMessageController;
import com.drarenor.athena.semc.controller.news.ThirdNewsAnnouncementController;
import com.drarenor.athena.semc.controller.portal.ImportLabelSystemController;
import com.drarenor.athena.semc.controller.portal.KnowledgeApplicationController;
import com.drarenor.athena.semc.controller.sso.MobileSsoInfoController;
import com.drarenor.athena.semc.controller.sso.ThirdSsoInfoController;
import com.drarenor.athena.semc.event.listener.SendNoticeEventListener;
import com.drarenor.athena.semc.mq.strategy.handler.NewsFavoriteMQHandler;
import com.drarenor.athena.semc.mq.strategy.handler.NewsSendNoticeMQHandler;
import com.drarenor.athena.semc.quartz.ThirdMessagePullTaskJob;
import com.drarenor.athena.semc.quartz.ThirdTodoPullTaskJob;
import com.drarenor.athena.semc.service.applink.impl.AppLinkServiceImpl;
import com.drarenor.athena.semc.service.bench.impl.JobBenchServiceImpl;
import com.drarenor.athena.semc.service.eai.impl.EAIServiceImpl;
import com.drarenor.athena.semc.service.menu.impl.CustomizedMenuWorkServiceImpl;
import com.drarenor.athena.semc.service.news.impl.NewsAnnouncementFavoriteServiceImpl;
import com.drarenor.athena.semc.service.news.impl.NewsAnnouncementLikeServiceImpl;
import com.drarenor.athena.semc.service.portal.impl.KnowledgeApplicationServiceImpl;
import com.drarenor.athena.semc.service.portal.impl.PreinstalledApplicationServiceImpl;
import com.drarenor.athena.semc.service.portal.impl.TodoListServiceImpl;
import com.drarenor.loadbalance.scan.DWPathScan;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The beans listed in the exclude filter stay out of the context: each needs a service or proxy
 * that has no implementation yet (see README).
 */
@SpringBootApplication
@ComponentScan(basePackages = "com.drarenor.athena.semc", excludeFilters = @ComponentScan.Filter(type = FilterType.ASSIGNABLE_TYPE, classes = {
        AppLinkServiceImpl.class,
        CustomizedMenuWorkServiceImpl.class,
        EAIServiceImpl.class,
        ImportLabelSystemController.class,
        JobBenchImportController.class,
        JobBenchServiceImpl.class,
        KnowledgeApplicationController.class,
        KnowledgeApplicationServiceImpl.class,
        MobileSsoInfoController.class,
        NewsAnnouncementFavoriteServiceImpl.class,
        NewsAnnouncementLikeServiceImpl.class,
        NewsDataAssignController.class,
        NewsFavoriteMQHandler.class,
        NewsSendNoticeMQHandler.class,
        PreinstalledApplicationServiceImpl.class,
        SendNoticeEventListener.class,
        ThirdMessagePullTaskJob.class,
        ThirdNewsAnnouncementController.class,
        ThirdSsoInfoController.class,
        ThirdSystemMessageController.class,
        ThirdTodoPullTaskJob.class,
        TodoListServiceImpl.class,
        UserMenuDataTransferController.class
}))
@EnableAsync
@MapperScan("com.drarenor.athena.semc.mapper")
@DWPathScan(basePackage = {"com.drarenor.athena.semc"})
public class SemcApplication {

    public static void main(String[] args) {
        SpringApplication.run(SemcApplication.class, args);
    }
}
