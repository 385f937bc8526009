/*
 * Carries the session id, skill id and new content for a session update, with Lombok-generated
 * accessors.
 */
package com.drarenor.athena.ania.helper.dto.skc;

import lombok.Data;

@Data
public class SkcSessionUpdateDto {

    /**
     * 会话id
     */
    private String sessionId;

    /**
     * 技能id
     */
    private String skillId;

    /**
     * 会话内容
     */
    private String sessionContent;
}
