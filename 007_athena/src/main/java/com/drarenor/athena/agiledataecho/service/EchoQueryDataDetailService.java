/*
 * Declares one lookup that builds a data-detail URL DTO from the user, their input text and a
 * bigDataId.
 */
package com.drarenor.athena.agiledataecho.service;

import com.drarenor.athena.agiledataecho.dto.EchoDataDetailUrlDTO;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

public interface EchoQueryDataDetailService {

    EchoDataDetailUrlDTO getDataDetailUrl(AuthoredUser authoredUser, String userInput, String bigDataId);
}
