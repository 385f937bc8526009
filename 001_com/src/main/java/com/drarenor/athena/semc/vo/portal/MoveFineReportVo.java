package com.drarenor.athena.semc.vo.portal;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 移动fineReport加工对象vo
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class MoveFineReportVo implements Serializable {

	/**
	 * id
	 */
    @NotNull(message = "{NotNull.MoveFineReportVo.id}")
    private Long id;

	/**
	 * 原目录id
	 */
    @NotNull(message = "{NotNull.MoveFineReportVo.sourceFolderId}")
    private Long sourceFolderId;

	/**
	 * 目标目录id
	 */
    @NotNull(message = "{NotNull.MoveFineReportVo.targetFolderId}")
    private Long targetFolderId;

}
