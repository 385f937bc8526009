package com.drarenor.athena.ania.dto.nna;

import lombok.Data;

/**
 * A frequent phrase (command set) that a user adds for an assistant.
 */
@Data
public class CreateCommandDto {

    /**
     * All three fields start null, and this class checks none of them.
     */
    private String assistantId;

    private String name;

    private String content;
}
