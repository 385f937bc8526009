/*
 * Contract for fetching troubleshooting data for a metadata snapshot id in a given language,
 * answering with an HTTP response entity.
 */
package com.drarenor.athena.adt.agileReport.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;

/*
   协助排错服务
 */
public interface AgileDataAssistTroubleService {

    ResponseEntity<?> getAssistTroubleData(HttpServletRequest servletRequest, String metaSnapShotId, String language, AuthoredUser user);

}
