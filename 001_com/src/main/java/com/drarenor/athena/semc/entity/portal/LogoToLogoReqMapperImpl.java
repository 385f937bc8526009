/*
 * Copies a Logo into a LogoReq field by field, either into a new LogoReq or into one the caller
 * passes in, and is registered as a Spring component implementing LogoToLogoReqMapper. Both
 * methods copy the same twelve properties. The picture URLs, scene flag and channel of Logo are
 * not among them, so a LogoReq built here carries none of those values.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LogoReq;

import org.springframework.stereotype.Component;

@Component
public class LogoToLogoReqMapperImpl implements LogoToLogoReqMapper {

    @Override
    public LogoReq convert(Logo logo) {
        // A null logo gives null, not an empty LogoReq.
        if ( logo == null ) {
            return null;
        }

        LogoReq logoReq = new LogoReq();

        logoReq.setId( logo.getId() );
        logoReq.setTenantId( logo.getTenantId() );
        logoReq.setWebSiteAddr( logo.getWebSiteAddr() );
        logoReq.setWebSiteAddrTw( logo.getWebSiteAddrTw() );
        logoReq.setWebSiteAddrUs( logo.getWebSiteAddrUs() );
        logoReq.setTitle( logo.getTitle() );
        logoReq.setTitleTw( logo.getTitleTw() );
        logoReq.setTitleUs( logo.getTitleUs() );
        logoReq.setJumpStatus( logo.getJumpStatus() );
        logoReq.setJumpStatusTw( logo.getJumpStatusTw() );
        logoReq.setJumpStatusUs( logo.getJumpStatusUs() );
        logoReq.setLanguage( logo.getLanguage() );

        return logoReq;
    }

    @Override
    public LogoReq convert(Logo logo, LogoReq logoReq) {
        // With a null logo the given logoReq is returned unchanged; with a non-null logo, logoReq
        // must not be null because its setters are called directly.
        if ( logo == null ) {
            return logoReq;
        }

        // Listed fields are overwritten even when the Logo value is null, while fields outside
        // this list keep whatever the caller had already set.
        logoReq.setId( logo.getId() );
        logoReq.setTenantId( logo.getTenantId() );
        logoReq.setWebSiteAddr( logo.getWebSiteAddr() );
        logoReq.setWebSiteAddrTw( logo.getWebSiteAddrTw() );
        logoReq.setWebSiteAddrUs( logo.getWebSiteAddrUs() );
        logoReq.setTitle( logo.getTitle() );
        logoReq.setTitleTw( logo.getTitleTw() );
        logoReq.setTitleUs( logo.getTitleUs() );
        logoReq.setJumpStatus( logo.getJumpStatus() );
        logoReq.setJumpStatusTw( logo.getJumpStatusTw() );
        logoReq.setJumpStatusUs( logo.getJumpStatusUs() );
        logoReq.setLanguage( logo.getLanguage() );

        return logoReq;
    }
}
