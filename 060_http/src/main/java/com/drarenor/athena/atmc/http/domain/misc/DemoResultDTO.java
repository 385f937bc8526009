/*
 * Overall success flag plus the per-item results, each a DemoItemResultDTO.
 */
package com.drarenor.athena.atmc.http.domain.misc;

import com.drarenor.athena.atmc.http.domain.misc.DemoItemResultDTO;
import lombok.Data;

import java.util.List;

/**
 * DemoResultDTO
 */
@Data
public class DemoResultDTO {
    private boolean success;
    private List<DemoItemResultDTO> message;
}
