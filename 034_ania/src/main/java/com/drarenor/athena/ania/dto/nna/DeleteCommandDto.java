package com.drarenor.athena.ania.dto.nna;

import lombok.Data;

/**
 * The frequent phrase to delete, of that assistant.
 */
@Data
public class DeleteCommandDto {

    /**
     * Both ids start null, and this class checks neither.
     */
    private String id;

    private String assistantId;
}
