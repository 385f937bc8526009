/*
 * Pairs a list of filter fields with a target data source; Lombok supplies a builder and both
 * constructors.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class TmFilterConfig {

    private List<String> filterFields;

    private String targetDataSource;

}
