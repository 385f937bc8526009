/*
 * Returns the managers of one user id as a list of strings.
 */
package com.drarenor.athena.atmc.auth.service;

import java.util.List;

/**
 * TeamPersonInterceptService
 */
public interface TeamPersonInterceptService {
    List<String> getManagers(String userId);
}
