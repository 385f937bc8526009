/*
 * Splits system ids into those the user has permission for and those the user lacks, as a
 * serializable value.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ToString
public class UserAuthSystemLabelVo implements Serializable {

    private static final long serialVersionUID = 6497000399827941640L;

    /**
     * Either list is null if left unset.
     */
    private List<Long> permSystemIdList;

    private List<Long> noPermSystemIdList;
}
