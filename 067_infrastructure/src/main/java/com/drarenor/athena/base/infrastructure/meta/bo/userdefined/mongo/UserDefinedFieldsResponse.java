/*
 * Serializable Lombok data carrier that returns an activity id with its user-defined field rows,
 * with a builder and both constructors generated.
 */
package com.drarenor.athena.base.infrastructure.meta.bo.userdefined.mongo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserDefinedFieldsResponse implements Serializable {
    private static final long serialVersionUID = 7766481017237026388L;
    private String activityId;
    /**
     * Nested list of strings: the code sets no fixed length, order or null rule for the inner
     * lists.
     */
    private List<List<String>> userDefinedFieldList;
}
