/*
 * Contract for producing a delayed message of a given type for a user, and for deleting it or
 * counting its retries by sequence id.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

/**
 * DelayMessageService
 */
public interface DelayMessageService {
    void afterPropertiesSet() throws Exception;
    void produceDelayMessage(String type, AuthoredUser authoredUser, Object data, long delayTimeMills);
    void deleteMsgBySeqId(String seqId);
    void incrMessageRetryCount(String seqId);
}
