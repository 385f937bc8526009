/*
 * Declares reading and recording a client's last list refresh time per list type.
 */
package com.drarenor.athena.atmc.clientstate;

/**
 * UserRefreshStateService
 */
public interface UserRefreshStateService {
    Long getLastTime(String clientId, String listType);
    void registerClientId(String clientId, String listType);
}
