/*
 * Spring-managed converter from LogoReq to Logo, either into a new object or onto a given one.
 * Both methods copy the same twelve fields straight across, nulls included, and neither sets any
 * picture id or URL field.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.Logo;

import org.springframework.stereotype.Component;

@Component
public class LogoReqToLogoMapperImpl implements LogoReqToLogoMapper {

    /**
     * Returns null for null input. Otherwise it returns a new Logo whose unset fields keep their
     * constructor defaults.
     */
    @Override
    public Logo convert(LogoReq source) {
        if ( source == null ) {
            return null;
        }

        Logo logo = new Logo();

        logo.setId( source.getId() );
        logo.setTenantId( source.getTenantId() );
        logo.setWebSiteAddr( source.getWebSiteAddr() );
        logo.setWebSiteAddrTw( source.getWebSiteAddrTw() );
        logo.setWebSiteAddrUs( source.getWebSiteAddrUs() );
        logo.setTitle( source.getTitle() );
        logo.setTitleTw( source.getTitleTw() );
        logo.setTitleUs( source.getTitleUs() );
        logo.setJumpStatus( source.getJumpStatus() );
        logo.setJumpStatusTw( source.getJumpStatusTw() );
        logo.setJumpStatusUs( source.getJumpStatusUs() );
        logo.setLanguage( source.getLanguage() );

        return logo;
    }

    /**
     * Overwrites the twelve fields on target, so a null in source clears the target value, then
     * returns that same object. Target must be non-null whenever source is, or the first setter
     * throws NullPointerException.
     */
    @Override
    public Logo convert(LogoReq source, Logo target) {
        if ( source == null ) {
            return target;
        }

        target.setId( source.getId() );
        target.setTenantId( source.getTenantId() );
        target.setWebSiteAddr( source.getWebSiteAddr() );
        target.setWebSiteAddrTw( source.getWebSiteAddrTw() );
        target.setWebSiteAddrUs( source.getWebSiteAddrUs() );
        target.setTitle( source.getTitle() );
        target.setTitleTw( source.getTitleTw() );
        target.setTitleUs( source.getTitleUs() );
        target.setJumpStatus( source.getJumpStatus() );
        target.setJumpStatusTw( source.getJumpStatusTw() );
        target.setJumpStatusUs( source.getJumpStatusUs() );
        target.setLanguage( source.getLanguage() );

        return target;
    }
}
