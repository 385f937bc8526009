/*
 * Wraps a list of Subscription objects; Lombok @Data generates the accessors, equals and toString.
 */
package com.drarenor.athena.agiledataquery.synonym.dto;

import com.drarenor.athena.agiledataquery.synonym.domain.Subscription;
import lombok.Data;

import java.util.List;

@Data
public class DeleteDto {
    private List<Subscription> dtoList;
}
