package com.drarenor.athena.ania.dto.nna;

import lombok.Data;

/**
 * The frequent phrase that was used.
 */
@Data
public class UseCommandDto {

    /**
     * Holds only the phrase id, which starts null and is not checked here.
     */
    private String id;
}
