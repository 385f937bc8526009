/*
 * Serializable holder of two lists of Long identifiers, idList and primaryIdList, with
 * Lombok-generated accessors, equals/hashCode, both constructors and a builder.
 */
package com.drarenor.athena.semc.dto.message;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DeleteMessageConfigReq implements Serializable{
    private static final long serialVersionUID = -6692038169607625446L;

    private List<Long> idList;
    private List<Long> primaryIdList;
}
