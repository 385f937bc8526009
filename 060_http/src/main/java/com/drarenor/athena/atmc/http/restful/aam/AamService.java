/*
 * Declares the single operation that resets AAM demo data and reports the outcome.
 */
package com.drarenor.athena.atmc.http.restful.aam;

import com.drarenor.athena.atmc.http.domain.misc.DemoItemResultDTO;

/**
 * aam 服务
 *
 */
public interface AamService {
    public DemoItemResultDTO resetAAMData();
}
