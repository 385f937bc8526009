/*
 * Declares reporting a user-track event by source, work type, operation and content.
 */
package com.drarenor.athena.atmc.usertrack.service;

public interface UserTrackService {


    void reportUserTrack(String source, String workType, String operation, String content);
}
