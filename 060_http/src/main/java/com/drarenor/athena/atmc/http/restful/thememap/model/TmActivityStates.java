/*
 * Names a data source and lists the state fields it returns.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class TmActivityStates {

    private String dataSourceName;

    private List<TmStateField> returnFields;
}
