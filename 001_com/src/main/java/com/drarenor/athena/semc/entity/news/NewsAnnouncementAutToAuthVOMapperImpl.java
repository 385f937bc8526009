/*
 * Copies the grantee fields of a grant row into an AuthVO. Only authId, authBizId, authType and
 * authName move, and the news, flag and tenant columns are dropped.
 */
package com.drarenor.athena.semc.entity.news;

import com.drarenor.athena.semc.vo.auth.AuthVO;

import org.springframework.stereotype.Component;

@Component
public class NewsAnnouncementAutToAuthVOMapperImpl implements NewsAnnouncementAutToAuthVOMapper {

    @Override
    public AuthVO convert(NewsAnnouncementAut source) {
        // A null source gives null rather than an empty AuthVO.
        if (source == null) {
            return null;
        } else {
            AuthVO authVO = new AuthVO();
            authVO.setAuthId(source.getAuthId());
            authVO.setAuthBizId(source.getAuthBizId());
            authVO.setAuthType(source.getAuthType());
            authVO.setAuthName(source.getAuthName());
            return authVO;
        }
    }

    /**
     * Fills a caller-supplied target in place; target must be non-null whenever source is
     * non-null.
     */
    @Override
    public AuthVO convert(NewsAnnouncementAut source, AuthVO target) {
        if (source == null) {
            return target;
        } else {
            // Null source values overwrite whatever the target already held.
            target.setAuthId(source.getAuthId());
            target.setAuthBizId(source.getAuthBizId());
            target.setAuthType(source.getAuthType());
            target.setAuthName(source.getAuthName());
            return target;
        }
    }
}
