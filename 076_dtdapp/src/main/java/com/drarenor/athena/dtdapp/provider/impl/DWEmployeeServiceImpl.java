/*
 * Registers the IDWEmployeeService implementation as a Spring controller, with a DtdappEocService
 * injected by field.
 */
package com.drarenor.athena.dtdapp.provider.impl;

import com.drarenor.athena.dtdapp.provider.IDWEmployeeService;
import com.drarenor.athena.dtdapp.service.DtdappEocService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

@Controller
public class DWEmployeeServiceImpl implements IDWEmployeeService {

    @Autowired
    private DtdappEocService eocService;

}
