/*
 * Request body listing message ids to look up, required to be non-empty, plus an unconstrained
 * appToken.
 */
package com.drarenor.athena.ania.dto.conversation;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class MultiMessageQueryDto {

    @NotEmpty(message = "messageIds is empty")
    private List<String> messageIds;

    private String appToken;
}
