/*
 * Publishes report data described by a ReportReleaseDTO, returning an HTTP response.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.domain.ReportReleaseDTO;

import org.springframework.http.ResponseEntity;

public interface ReportSynCore {

    ResponseEntity<?> synReportDatas(ReportReleaseDTO reportReleaseDTO);
}
