/*
 * Names an assistant and the version of it to publish.
 */
package com.drarenor.athena.ania.dto.dialogue;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PublishSkcDto {

    private String assistantId;

    private String version;
}
