/*
 * Lombok data holder pairing a Long id with a list of Long ids.
 */
package com.drarenor.athena.semc.vo.bench;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class OrderBenchLaneVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private List<Long> benchLaneList;
}
