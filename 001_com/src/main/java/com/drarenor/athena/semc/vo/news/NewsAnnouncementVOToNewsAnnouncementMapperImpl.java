/*
 * Implements the announcement VO-to-entity conversion as a Spring component, copying forty fields
 * one by one from the VO's getters into the entity's setters. The fields run from the audit times
 * and user ids through the title, status, validity times, type, content, counters and third-party
 * source fields to the publisher. Both methods copy the same fields in the same order: the first
 * builds a new entity, and the second fills one the caller supplies and returns it. A change to
 * the copied set therefore has to be made in both methods.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncement;

import org.springframework.stereotype.Component;

@Component
public class NewsAnnouncementVOToNewsAnnouncementMapperImpl implements NewsAnnouncementVOToNewsAnnouncementMapper {

    /**
     * Returns null for a null VO. Otherwise the new entity holds only what the VO carries, and any
     * entity field outside this list keeps whatever the entity's constructor sets.
     */
    @Override
    public NewsAnnouncement convert(NewsAnnouncementVO vo) {
        if ( vo == null ) {
            return null;
        }

        NewsAnnouncement newsAnnouncement = new NewsAnnouncement();

        // Audit values come straight from the VO, so whatever create and modify times and user ids
        // the caller placed in the VO reach the entity unchanged, nulls included.
        newsAnnouncement.setCreateTime( vo.getCreateTime() );
        newsAnnouncement.setModifyTime( vo.getModifyTime() );
        newsAnnouncement.setCreateUserId( vo.getCreateUserId() );
        newsAnnouncement.setModifyUserId( vo.getModifyUserId() );
        // The id is copied too, so the entity's identity follows the VO, and a VO without an id
        // gives an entity with a null id.
        newsAnnouncement.setId( vo.getId() );
        newsAnnouncement.setNewsTitle( vo.getNewsTitle() );
        newsAnnouncement.setNewsStatus( vo.getNewsStatus() );
        newsAnnouncement.setNewsEffectiveFlag( vo.getNewsEffectiveFlag() );
        newsAnnouncement.setNewsEffectiveTime( vo.getNewsEffectiveTime() );
        newsAnnouncement.setNewsEndTime( vo.getNewsEndTime() );
        newsAnnouncement.setNewsTypeId( vo.getNewsTypeId() );
        newsAnnouncement.setNewsTypeName( vo.getNewsTypeName() );
        newsAnnouncement.setSummary( vo.getSummary() );
        newsAnnouncement.setNewsChannel( vo.getNewsChannel() );
        newsAnnouncement.setDefaultImageIcon( vo.getDefaultImageIcon() );
        // The topped flag and the topped time are copied independently, and no check here ties one
        // to the other.
        newsAnnouncement.setToppedFlag( vo.getToppedFlag() );
        newsAnnouncement.setToppedTime( vo.getToppedTime() );
        newsAnnouncement.setModifiedFlag( vo.getModifiedFlag() );
        newsAnnouncement.setNoticeFlag( vo.getNoticeFlag() );
        newsAnnouncement.setNewsContent( vo.getNewsContent() );
        // The read, like and favorite counters are taken from the VO as given rather than computed
        // here.
        newsAnnouncement.setReadCount( vo.getReadCount() );
        newsAnnouncement.setLikeCount( vo.getLikeCount() );
        newsAnnouncement.setFavoriteCount( vo.getFavoriteCount() );
        // The third-party fields from here to newsSource are copied one to one, with no format
        // checks on the ids, URLs or HTML.
        newsAnnouncement.setThirdNewsId( vo.getThirdNewsId() );
        newsAnnouncement.setThirdAppId( vo.getThirdAppId() );
        newsAnnouncement.setThirdAppCode( vo.getThirdAppCode() );
        newsAnnouncement.setThirdImgUrl( vo.getThirdImgUrl() );
        newsAnnouncement.setThirdUrl( vo.getThirdUrl() );
        newsAnnouncement.setThirdUserIds( vo.getThirdUserIds() );
        newsAnnouncement.setNewsSource( vo.getNewsSource() );
        newsAnnouncement.setThirdNewsHtml( vo.getThirdNewsHtml() );
        newsAnnouncement.setApplicationAppId( vo.getApplicationAppId() );
        newsAnnouncement.setMessageAppName( vo.getMessageAppName() );
        newsAnnouncement.setCallBackUrl( vo.getCallBackUrl() );
        newsAnnouncement.setProtocolType( vo.getProtocolType() );
        // The token, callback URL and protocol type are copied as they are, so they appear on any
        // entity built from a VO that carries them.
        newsAnnouncement.setAppToken( vo.getAppToken() );
        newsAnnouncement.setFlag( vo.getFlag() );
        newsAnnouncement.setPublishType( vo.getPublishType() );
        newsAnnouncement.setPublishId( vo.getPublishId() );
        newsAnnouncement.setPublishName( vo.getPublishName() );

        return newsAnnouncement;
    }

    /**
     * Fills a caller-supplied entity with the same forty fields and returns that same instance,
     * which lets callers chain on the result.
     */
    @Override
    public NewsAnnouncement convert(NewsAnnouncementVO vo, NewsAnnouncement entity) {
        // A null VO returns the entity unchanged. A null entity with a non-null VO throws a
        // NullPointerException at the first setter.
        if ( vo == null ) {
            return entity;
        }

        // No field is skipped for being null, so applying a VO that holds only a new title sets
        // the entity's create time, id and every other copied field to null. A partial update
        // therefore needs a fully populated VO to keep the other values.
        entity.setCreateTime( vo.getCreateTime() );
        entity.setModifyTime( vo.getModifyTime() );
        entity.setCreateUserId( vo.getCreateUserId() );
        entity.setModifyUserId( vo.getModifyUserId() );
        entity.setId( vo.getId() );
        entity.setNewsTitle( vo.getNewsTitle() );
        entity.setNewsStatus( vo.getNewsStatus() );
        entity.setNewsEffectiveFlag( vo.getNewsEffectiveFlag() );
        entity.setNewsEffectiveTime( vo.getNewsEffectiveTime() );
        entity.setNewsEndTime( vo.getNewsEndTime() );
        entity.setNewsTypeId( vo.getNewsTypeId() );
        entity.setNewsTypeName( vo.getNewsTypeName() );
        entity.setSummary( vo.getSummary() );
        entity.setNewsChannel( vo.getNewsChannel() );
        entity.setDefaultImageIcon( vo.getDefaultImageIcon() );
        entity.setToppedFlag( vo.getToppedFlag() );
        entity.setToppedTime( vo.getToppedTime() );
        entity.setModifiedFlag( vo.getModifiedFlag() );
        entity.setNoticeFlag( vo.getNoticeFlag() );
        entity.setNewsContent( vo.getNewsContent() );
        entity.setReadCount( vo.getReadCount() );
        entity.setLikeCount( vo.getLikeCount() );
        entity.setFavoriteCount( vo.getFavoriteCount() );
        entity.setThirdNewsId( vo.getThirdNewsId() );
        entity.setThirdAppId( vo.getThirdAppId() );
        entity.setThirdAppCode( vo.getThirdAppCode() );
        entity.setThirdImgUrl( vo.getThirdImgUrl() );
        entity.setThirdUrl( vo.getThirdUrl() );
        entity.setThirdUserIds( vo.getThirdUserIds() );
        entity.setNewsSource( vo.getNewsSource() );
        entity.setThirdNewsHtml( vo.getThirdNewsHtml() );
        entity.setApplicationAppId( vo.getApplicationAppId() );
        entity.setMessageAppName( vo.getMessageAppName() );
        entity.setCallBackUrl( vo.getCallBackUrl() );
        entity.setProtocolType( vo.getProtocolType() );
        entity.setAppToken( vo.getAppToken() );
        entity.setFlag( vo.getFlag() );
        entity.setPublishType( vo.getPublishType() );
        entity.setPublishId( vo.getPublishId() );
        entity.setPublishName( vo.getPublishName() );

        return entity;
    }
}
