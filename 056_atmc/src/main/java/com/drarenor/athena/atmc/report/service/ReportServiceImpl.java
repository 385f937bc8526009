/*
 * Exposes the inherited report service as a Spring bean, adding nothing.
 */
package com.drarenor.athena.atmc.report.service;

import org.springframework.stereotype.Service;

@Service
public class ReportServiceImpl extends ReportParentServiceImpl {
}
