/*
 * Spring service that inherits HttpActivityHandler unchanged, so accept returns false and execute
 * returns null.
 */
package com.drarenor.athena.datamap.engine.service.activity;

import org.springframework.stereotype.Service;

@Service
public class EspActivityHandler extends HttpActivityHandler {



}
