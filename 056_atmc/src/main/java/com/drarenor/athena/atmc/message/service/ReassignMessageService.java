/*
 * Contract for sending a message about reassignment errors, given the error entries and the acting
 * user.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.List;
import java.util.Map;

/**
 * ReassignMessageService
 */
public interface ReassignMessageService {
    void sendReassignExceptionMessage(List<Map> errorList, AuthoredUser authoredUser);
}
