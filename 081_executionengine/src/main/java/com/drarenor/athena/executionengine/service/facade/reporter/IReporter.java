/*
 * Declares a single sink that receives each ReporterDto to report.
 */
package com.drarenor.athena.executionengine.service.facade.reporter;

import com.drarenor.athena.executionengine.model.reporter.ReporterDto;

/**
 * 日志事件出口
 */
public interface IReporter {

    void report(ReporterDto reporterDto);
}
