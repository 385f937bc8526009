/*
 * Implements the module's load hook by writing one info log line when the module loads.
 */
package com.drarenor.apimgmt.api.service.impl;

import com.drarenor.apimgmt.api.service.IOnLoadService;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OnLoadService implements IOnLoadService {

    @Override
    public void onLoad() {
        log.info("Module APIMGMT load");
    }
}
