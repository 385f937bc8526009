/*
 * Declares a single lookup: the dynamic toolbar icon info for an authored user, a code and an
 * Integer type.
 */
package com.drarenor.athena.atmc.toolbar.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.toolbar.entity.ToolbarDynamicIconInfoDTO;

/**
 * ToolbarService
 */
public interface ToolbarService {
    ToolbarDynamicIconInfoDTO getToolbarDynamicIconInfo(AuthoredUser authoredUser, String code, Integer type);
}
