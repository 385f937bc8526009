/*
 * Data carrier with no logic; Lombok's @Data generates getters, setters, equals and hashCode, plus
 * an empty and an all-fields constructor.
 */
package com.drarenor.athena.atmc.email.domain;

import com.drarenor.athena.appcore.domain.LanguageMark;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

/**
 * @Description 添加/修改邮件
 **/

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EmailTemplateBindDTO {

    private Long emailId;

    private String tenantId;

    private String appCode;

    /**
     * Each entry is a map of string keys to string values.
     */
    private List<Map<String,String>> activityList;

    /**
     * Held as a JSON object rather than a plain string, and carries the same LanguageMark
     * annotation as description.
     */
    @LanguageMark
    private JSONObject emailName;

    @LanguageMark
    private JSONObject description;

    private Integer type;

    private Integer state;

    private String uptateBy;

    private LocalDateTime updateTime;

    private String previewId;

    private List<String> receiveStaff;

    private String langName;
}
