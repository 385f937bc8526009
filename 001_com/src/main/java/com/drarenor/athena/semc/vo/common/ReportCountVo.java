/*
 * Pairs a folder id with its report count in a serializable value with Lombok-generated accessors,
 * builder and constructors.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;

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
public class ReportCountVo implements Serializable {

    private Long folderId;

    private Integer reportCount;
}
