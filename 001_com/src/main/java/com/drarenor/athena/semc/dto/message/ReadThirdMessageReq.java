/*
 * Serializable request naming one message by messageId together with messageAppCode and
 * messageAppId; all three must be non-blank once validated.
 */
package com.drarenor.athena.semc.dto.message;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ReadThirdMessageReq implements Serializable {

    private static final long serialVersionUID = 4387618216538753674L;

    /**
     * NotBlank rejects null, empty and whitespace-only strings.
     */
    @NotBlank(message = "the messageId can not be empty")
    private String messageId;

    @NotBlank(message = "the messageAppCode can not be null")
    private String messageAppCode;

    @NotBlank(message = "the messageAppId can not be null")
    private String messageAppId;

}
