/*
 * Spring service that adds nothing to AbstractActivityHandler, so it accepts no activity and
 * execute returns null.
 */
package com.drarenor.athena.datamap.engine.service.activity;

import org.springframework.stereotype.Service;

@Service
public class HttpActivityHandler extends AbstractActivityHandler {


}
