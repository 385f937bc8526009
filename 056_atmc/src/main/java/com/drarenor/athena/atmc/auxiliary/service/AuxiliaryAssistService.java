/*
 * Adds a list of assist entries in a single call.
 */
package com.drarenor.athena.atmc.auxiliary.service;

import com.drarenor.athena.atmc.auxiliary.model.AuxiliaryAssistDto;

import java.util.List;

/**
 * AuxiliaryAssistService
 */
public interface AuxiliaryAssistService {
    void batchAddAssist(List<AuxiliaryAssistDto> dtoList);
}
