/*
 * Contract for reacting to an app's expiry, renewal and clean-up, each given the same theme-map
 * component that describes the app change.
 */
package com.drarenor.athena.atmc.mq.service;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmAppExpireChangeComponentDTO;

/**
 * AppExpireChangeService
 */
public interface AppExpireChangeService {
    void handleAppExpire(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent);
    void handleAppRenew(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent);
    void handleAppClean(TmAppExpireChangeComponentDTO appExpireChangeProjectComponent);
}
