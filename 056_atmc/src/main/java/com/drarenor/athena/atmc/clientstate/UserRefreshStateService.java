package com.drarenor.athena.atmc.clientstate;

/**
 * UserRefreshStateService
 */
public interface UserRefreshStateService {
    /**
     * Epoch seconds of the last registration for this client and list type, or null if never
     * registered.
     */
    Long getLastTime(String clientId, String string);
    void registerClientId(String clientId, String string);
}
