/*
 * Carries the skill id, title and session id for adding a session, with Lombok-generated
 * accessors.
 */
package com.drarenor.athena.ania.helper.dto.skc;

import lombok.Data;

@Data
public class SkcSessionAddDto {
    /**
     * 技能Id
     */
    private String skillId;
    /**
     * 会话标题
     */
    private String sessionTitle;
    /**
     * 会话Id
     */
    private String sessionId;
}
