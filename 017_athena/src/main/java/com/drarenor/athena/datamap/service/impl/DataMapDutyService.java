package com.drarenor.athena.datamap.service.impl;

import org.springframework.stereotype.Service;

/**
 * Spring service bean that declares no members of its own.
 */
@Service
public class DataMapDutyService {
}
