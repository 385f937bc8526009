/*
 * Declares per-user charging operations: consuming one use, setting up total and remaining counts,
 * and setting a remaining count directly by tenant and user id.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * 知灵LiteService
 */
public interface EchoLiteChargingService {

    /**
     * 用户消耗一次机会
     * @param authoredUser
     * @param echoFileIntegral
     * @return
     */
    Boolean changeCharging(AuthoredUser authoredUser, String echoFileIntegral);

    /**
     * Takes the same user and echoFileIntegral key as changeCharging, and sets total and remain
     * separately.
     */
    void initCharging(AuthoredUser user, String echoFileIntegral, Integer total, Integer remain);

    void initChargingRemain(String tenantSid, String userId, Integer chargingRemain, String productName);
}
