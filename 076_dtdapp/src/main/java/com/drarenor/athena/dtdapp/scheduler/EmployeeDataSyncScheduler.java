/*
 * Spring-managed bean holding a class logger and a field-injected IInitEmployeeInfoService.
 */
package com.drarenor.athena.dtdapp.scheduler;

import com.drarenor.athena.dtdapp.provider.IInitEmployeeInfoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmployeeDataSyncScheduler {

    private static final Logger log = LoggerFactory.getLogger(EmployeeDataSyncScheduler.class);

    /**
     * Spring sets this field after construction, so it is still null inside any constructor.
     */
    @Autowired
    private IInitEmployeeInfoService initEmployeeInfoService;

}
