/*
 * Request options for fetching a card abstract, flagging which extras to include; two string
 * constants cover the message source type.
 */
package com.drarenor.athena.atmc.common.domain.backlog;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Chained accessors make each setter return this, so options can be set in one expression.
 */
@Getter
@Setter
@Accessors(chain = true)
public class CardAbstractDTO {

    public static final String SOURCE_TYPE_BPM = "bpm";

    public static final String SOURCE_TYPE_API = "api";

    /**
     * Boxed Boolean, so it is null when unset, unlike the primitive enableQueryApi, which starts
     * as true.
     */
    private Boolean needHistoryInfo;

    private Long cardId;

    private Boolean needBusinessMessage;

    /**
     * message source
     */
    private String businessMessageSourceType;

    private Integer count;
    /**
     * whether to query the API, default true
     */
    private boolean enableQueryApi = true;
}
