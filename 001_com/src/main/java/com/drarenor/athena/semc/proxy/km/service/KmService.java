/*
 * Contract for fetching the job list of apps, one AppJobDTO per app.
 */
package com.drarenor.athena.semc.proxy.km.service;

import com.drarenor.athena.semc.proxy.km.service.model.AppJobDTO;

import java.util.List;

public interface KmService {

    List<AppJobDTO> queryAppJobList();
}
