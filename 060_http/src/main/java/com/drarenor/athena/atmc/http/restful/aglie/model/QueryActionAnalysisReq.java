/*
 * Bundles the two inputs that analysisQueryAction takes separately; Lombok supplies the accessors
 * and both constructors.
 */
package com.drarenor.athena.atmc.http.restful.aglie.model;

import com.drarenor.athena.atmc.http.domain.ExecuteContext;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class QueryActionAnalysisReq {
    private ExecuteContext executeContext ;
    private Map tmAction ;
}
