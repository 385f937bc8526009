/*
 * A request naming one dataset of one app for a user, normally created by builderReq from the
 * logged-in user.
 */
package com.drarenor.athena.adt.domain.dto.ade;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.io.Serializable;

import lombok.Data;
import org.springframework.context.i18n.LocaleContextHolder;

@Data
public class AdeDataSetFieldReqDTO implements Serializable {

    private String tenantId;

    private String requestor;

    private String locale;

    private String appCode;

    private String datasetId;

    /**
     * Reads the tenant and requestor from user, so user must not be null.
     */
    public static AdeDataSetFieldReqDTO builderReq(AuthoredUser user, String appCode, String datasetId) {
        AdeDataSetFieldReqDTO req = new AdeDataSetFieldReqDTO();
        req.setTenantId(user.getTenantId());
        req.setRequestor(user.getUserId());
        // Takes the locale from LocaleContextHolder for the current thread, in toString form such
        // as zh_CN, not from a parameter.
        req.setLocale(LocaleContextHolder.getLocale().toString());
        req.setAppCode(appCode);
        req.setDatasetId(datasetId);
        return req;
    }
}
