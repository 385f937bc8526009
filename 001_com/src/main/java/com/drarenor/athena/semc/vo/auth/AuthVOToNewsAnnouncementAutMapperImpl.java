/*
 * Copies authId, authBizId, authName and authType from an AuthVO into either a new
 * NewsAnnouncementAut or one the caller supplies, and is a Spring component so it can be injected.
 */
package com.drarenor.athena.semc.vo.auth;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;

import org.springframework.stereotype.Component;

@Component
public class AuthVOToNewsAnnouncementAutMapperImpl implements AuthVOToNewsAnnouncementAutMapper {

    @Override
    public NewsAnnouncementAut convert( AuthVO source )
    {
        // A null source gives null, not an empty entity.
        if ( source == null ) {
            return null;
        }

        NewsAnnouncementAut newsAnnouncementAut = new NewsAnnouncementAut();

        newsAnnouncementAut.setAuthId( source.getAuthId() );
        newsAnnouncementAut.setAuthBizId( source.getAuthBizId() );
        newsAnnouncementAut.setAuthName( source.getAuthName() );
        newsAnnouncementAut.setAuthType( source.getAuthType() );

        return newsAnnouncementAut;
    }

    @Override
    public NewsAnnouncementAut convert( AuthVO source, NewsAnnouncementAut target )
    {
        // A null source returns the target unchanged; with a non-null source, a null target throws
        // NullPointerException at the first setter.
        if ( source == null ) {
            return target;
        }

        target.setAuthId( source.getAuthId() );
        target.setAuthBizId( source.getAuthBizId() );
        target.setAuthName( source.getAuthName() );
        target.setAuthType( source.getAuthType() );

        return target;
    }
}
