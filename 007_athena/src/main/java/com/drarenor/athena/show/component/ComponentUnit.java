package com.drarenor.athena.show.component;

import lombok.Data;

/**
 * Unit settings carried as a component, inheriting label and extendedInfo.
 */
@Data
public class ComponentUnit extends CommonComponent {
    /**
     * Holds the raw text when getUnitRule receives input that is not JSON.
     */
    private String unit;
}
