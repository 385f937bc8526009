/*
 * Carries one skill of an assistant: names, description, timestamps, language map, top flag,
 * corpus, sort order and a more-results flag.
 */
package com.drarenor.athena.ania.dto;

import lombok.Data;

import java.util.Date;
import java.util.List;
import java.util.Map;

@Data
public class AssistantSkillDto {
    private String id;

    private String skillCode;

    private String skillName;

    private String description;

    private String assistantCode;

    private String traditionalSkillName;

    private Date createTime;

    private Date updateTime;
    /**
     * Raw Map type, so keys and values are untyped Objects and callers must cast them.
     */
    private Map lang;

    private Boolean top;
    private List<String> corpus;
    private String accid;
    /** 是否有更多 */
    private boolean hasMore = false;
    /** 该技能在小助手下的排序 */
    private Integer sort;
}
