/*
 * Mongo document stored in the aniaUrgeSet collection, holding settings for an iamId, tenantId and
 * assistantCode: a count, an interval in minutes, a start offset, an effective flag, a display
 * option, free-form urge type entries and create and update times.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Document("aniaUrgeSet")
public class AniaUrgeSet {

    @Id
    private String id;
    private String iamId;
    private String tenantId;
    private String assistantCode;
    private Integer count;
    private Integer intervalInMinutes;
    private Integer startAfter;

    private Boolean effectiveStatus;

    private Integer urgeWayShow;
    private List<JSONObject> urgeTypes;
    private Date createTime;
    private Date updateTime;
}
