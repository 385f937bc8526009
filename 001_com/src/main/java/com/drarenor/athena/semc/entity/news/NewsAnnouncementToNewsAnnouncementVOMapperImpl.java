/*
 * Turns a NewsAnnouncement entity into a NewsAnnouncementVO by passing each getter's result
 * straight to the VO setter of the same name, with no formatting, filtering or defaulting of
 * values. One method builds a fresh VO. The other writes into a VO the caller already holds, so
 * entity data can be layered onto an object that carries other state. Both set the same forty
 * properties in the same order, so a property added to one method must be added to the other to
 * keep their results matching. The class keeps no fields, so each call depends only on its
 * arguments.
 */
package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.vo.news.NewsAnnouncementVO;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean so callers can have it injected through the
 * NewsAnnouncementToNewsAnnouncementVOMapper interface instead of constructing it themselves.
 */
@Component
public class NewsAnnouncementToNewsAnnouncementVOMapperImpl implements NewsAnnouncementToNewsAnnouncementVOMapper {

    /**
     * Builds a new VO from the entity. A null entity gives null rather than an empty VO, so
     * callers mapping an optional lookup must check the result before use.
     */
    @Override
    public NewsAnnouncementVO convert(NewsAnnouncement newsAnnouncement) {
        // The early return keeps the setter chain below from dereferencing a null entity.
        if ( newsAnnouncement == null ) {
            return null;
        }

        // Any VO property that is not set below keeps whatever value the no-argument constructor
        // gives it.
        NewsAnnouncementVO newsAnnouncementVO = new NewsAnnouncementVO();

        // Values are handed over exactly as the getters return them, nulls included. For example,
        // an entity whose toppedTime is null yields a VO whose toppedTime is null.
        newsAnnouncementVO.setId( newsAnnouncement.getId() );
        newsAnnouncementVO.setNewsTitle( newsAnnouncement.getNewsTitle() );
        newsAnnouncementVO.setNewsStatus( newsAnnouncement.getNewsStatus() );
        newsAnnouncementVO.setNewsEffectiveFlag( newsAnnouncement.getNewsEffectiveFlag() );
        newsAnnouncementVO.setNewsEffectiveTime( newsAnnouncement.getNewsEffectiveTime() );
        newsAnnouncementVO.setNewsEndTime( newsAnnouncement.getNewsEndTime() );
        newsAnnouncementVO.setNewsTypeId( newsAnnouncement.getNewsTypeId() );
        newsAnnouncementVO.setNewsTypeName( newsAnnouncement.getNewsTypeName() );
        newsAnnouncementVO.setSummary( newsAnnouncement.getSummary() );
        newsAnnouncementVO.setNewsChannel( newsAnnouncement.getNewsChannel() );
        newsAnnouncementVO.setDefaultImageIcon( newsAnnouncement.getDefaultImageIcon() );
        newsAnnouncementVO.setToppedFlag( newsAnnouncement.getToppedFlag() );
        newsAnnouncementVO.setToppedTime( newsAnnouncement.getToppedTime() );
        newsAnnouncementVO.setModifiedFlag( newsAnnouncement.getModifiedFlag() );
        newsAnnouncementVO.setNoticeFlag( newsAnnouncement.getNoticeFlag() );
        newsAnnouncementVO.setNewsContent( newsAnnouncement.getNewsContent() );
        newsAnnouncementVO.setLikeCount( newsAnnouncement.getLikeCount() );
        newsAnnouncementVO.setFavoriteCount( newsAnnouncement.getFavoriteCount() );
        newsAnnouncementVO.setReadCount( newsAnnouncement.getReadCount() );
        newsAnnouncementVO.setThirdNewsId( newsAnnouncement.getThirdNewsId() );
        newsAnnouncementVO.setThirdAppId( newsAnnouncement.getThirdAppId() );
        newsAnnouncementVO.setThirdAppCode( newsAnnouncement.getThirdAppCode() );
        newsAnnouncementVO.setThirdUrl( newsAnnouncement.getThirdUrl() );
        newsAnnouncementVO.setThirdImgUrl( newsAnnouncement.getThirdImgUrl() );
        newsAnnouncementVO.setThirdUserIds( newsAnnouncement.getThirdUserIds() );
        newsAnnouncementVO.setThirdNewsHtml( newsAnnouncement.getThirdNewsHtml() );
        newsAnnouncementVO.setNewsSource( newsAnnouncement.getNewsSource() );
        newsAnnouncementVO.setApplicationAppId( newsAnnouncement.getApplicationAppId() );
        newsAnnouncementVO.setMessageAppName( newsAnnouncement.getMessageAppName() );
        newsAnnouncementVO.setCallBackUrl( newsAnnouncement.getCallBackUrl() );
        newsAnnouncementVO.setProtocolType( newsAnnouncement.getProtocolType() );
        newsAnnouncementVO.setAppToken( newsAnnouncement.getAppToken() );
        newsAnnouncementVO.setFlag( newsAnnouncement.getFlag() );
        newsAnnouncementVO.setCreateTime( newsAnnouncement.getCreateTime() );
        newsAnnouncementVO.setModifyTime( newsAnnouncement.getModifyTime() );
        newsAnnouncementVO.setCreateUserId( newsAnnouncement.getCreateUserId() );
        newsAnnouncementVO.setModifyUserId( newsAnnouncement.getModifyUserId() );
        newsAnnouncementVO.setPublishType( newsAnnouncement.getPublishType() );
        newsAnnouncementVO.setPublishId( newsAnnouncement.getPublishId() );
        newsAnnouncementVO.setPublishName( newsAnnouncement.getPublishName() );

        return newsAnnouncementVO;
    }

    /**
     * Overwrites the forty properties on the given VO and returns that same object, so the call
     * can be chained. Properties the VO has beyond these keep their earlier values. The target
     * must not be null whenever the entity is non-null, because setters are called on it with no
     * check.
     */
    @Override
    public NewsAnnouncementVO convert(NewsAnnouncement newsAnnouncement, NewsAnnouncementVO newsAnnouncementVO) {
        // A null entity leaves the target untouched and returns it as given, even when the target
        // itself is null, and nothing is cleared.
        if ( newsAnnouncement == null ) {
            return newsAnnouncementVO;
        }

        // Every listed property is overwritten, nulls included. An entity with a null summary
        // therefore wipes a summary already set on the VO instead of keeping it.
        newsAnnouncementVO.setId( newsAnnouncement.getId() );
        newsAnnouncementVO.setNewsTitle( newsAnnouncement.getNewsTitle() );
        newsAnnouncementVO.setNewsStatus( newsAnnouncement.getNewsStatus() );
        newsAnnouncementVO.setNewsEffectiveFlag( newsAnnouncement.getNewsEffectiveFlag() );
        newsAnnouncementVO.setNewsEffectiveTime( newsAnnouncement.getNewsEffectiveTime() );
        newsAnnouncementVO.setNewsEndTime( newsAnnouncement.getNewsEndTime() );
        newsAnnouncementVO.setNewsTypeId( newsAnnouncement.getNewsTypeId() );
        newsAnnouncementVO.setNewsTypeName( newsAnnouncement.getNewsTypeName() );
        newsAnnouncementVO.setSummary( newsAnnouncement.getSummary() );
        newsAnnouncementVO.setNewsChannel( newsAnnouncement.getNewsChannel() );
        newsAnnouncementVO.setDefaultImageIcon( newsAnnouncement.getDefaultImageIcon() );
        newsAnnouncementVO.setToppedFlag( newsAnnouncement.getToppedFlag() );
        newsAnnouncementVO.setToppedTime( newsAnnouncement.getToppedTime() );
        newsAnnouncementVO.setModifiedFlag( newsAnnouncement.getModifiedFlag() );
        newsAnnouncementVO.setNoticeFlag( newsAnnouncement.getNoticeFlag() );
        newsAnnouncementVO.setNewsContent( newsAnnouncement.getNewsContent() );
        newsAnnouncementVO.setLikeCount( newsAnnouncement.getLikeCount() );
        newsAnnouncementVO.setFavoriteCount( newsAnnouncement.getFavoriteCount() );
        newsAnnouncementVO.setReadCount( newsAnnouncement.getReadCount() );
        newsAnnouncementVO.setThirdNewsId( newsAnnouncement.getThirdNewsId() );
        newsAnnouncementVO.setThirdAppId( newsAnnouncement.getThirdAppId() );
        newsAnnouncementVO.setThirdAppCode( newsAnnouncement.getThirdAppCode() );
        newsAnnouncementVO.setThirdUrl( newsAnnouncement.getThirdUrl() );
        newsAnnouncementVO.setThirdImgUrl( newsAnnouncement.getThirdImgUrl() );
        newsAnnouncementVO.setThirdUserIds( newsAnnouncement.getThirdUserIds() );
        newsAnnouncementVO.setThirdNewsHtml( newsAnnouncement.getThirdNewsHtml() );
        newsAnnouncementVO.setNewsSource( newsAnnouncement.getNewsSource() );
        newsAnnouncementVO.setApplicationAppId( newsAnnouncement.getApplicationAppId() );
        newsAnnouncementVO.setMessageAppName( newsAnnouncement.getMessageAppName() );
        newsAnnouncementVO.setCallBackUrl( newsAnnouncement.getCallBackUrl() );
        newsAnnouncementVO.setProtocolType( newsAnnouncement.getProtocolType() );
        newsAnnouncementVO.setAppToken( newsAnnouncement.getAppToken() );
        newsAnnouncementVO.setFlag( newsAnnouncement.getFlag() );
        newsAnnouncementVO.setCreateTime( newsAnnouncement.getCreateTime() );
        newsAnnouncementVO.setModifyTime( newsAnnouncement.getModifyTime() );
        newsAnnouncementVO.setCreateUserId( newsAnnouncement.getCreateUserId() );
        newsAnnouncementVO.setModifyUserId( newsAnnouncement.getModifyUserId() );
        newsAnnouncementVO.setPublishType( newsAnnouncement.getPublishType() );
        newsAnnouncementVO.setPublishId( newsAnnouncement.getPublishId() );
        newsAnnouncementVO.setPublishName( newsAnnouncement.getPublishName() );

        // Returns the caller's own instance, so changes made through the result are also seen
        // through the argument.
        return newsAnnouncementVO;
    }
}
