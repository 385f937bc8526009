package com.drarenor.athena.agiledataquery.synonym.domain;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * An entry (type "entry": a question with its scene, data sets and metrics, by code) or a subscription
 * to an entry (type "subscription": the entry code and the subscribed users and roles).
 */
@Data
@Document(collection = "agiledata_subscription")
public class Subscription {

    @Id
    private String id;

    /**
     * "entry" uses question, sceneCode, datasetIdList and metricIdList. "subscription" uses code
     * for the entry plus userIds and roleIds.
     */
    private String type;

    private String code;

    private String tenantId;

    private String question;

    private String sceneCode;

    private List<String> datasetIdList;

    private List<String> metricIdList;

    private List<String> userIds;

    private List<String> roleIds;

    private String createBy;

    private Date createDate;

    private String editBy;

    private Date editDate;
}
