/*
 * A user id with that user's processing count, as returned by the ABT count queries.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import lombok.Data;

@Data
public class UserStatisticsDTO {

    private String userId;

    private Integer processingNum;
}
