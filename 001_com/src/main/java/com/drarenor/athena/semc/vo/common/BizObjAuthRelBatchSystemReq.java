/*
 * Request body that pairs a required list of authorization subjects with an optional list of
 * labels and their binding flags. @Valid on both lists makes the validator check every nested
 * element.
 */
package com.drarenor.athena.semc.vo.common;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BizObjAuthRelBatchSystemReq implements Serializable {

	private static final long serialVersionUID = 6497000399827941640L;

	@Valid
	@NotEmpty(message = "authList cannot be empty")
	private List<AuthVO> authList;

	@Valid
	private List<LabelVO> labelList;

	@Data
	public static class AuthVO {

		@NotNull(message = "{NotNull.BizObjAuthRelVo.authId}")
		private Long authId;

		@NotNull(message = "{NotNull.BizObjAuthRelVo.authType}")
		private Integer authType;

		@NotBlank(message = "{NotBlank.BizObjAuthRelVo.authName}")
		private String authName;
	}

	@Data
	public static class LabelVO {

		/**
		 * 对象Id
		 */
		@NotNull(message = "组件id不可为空")
		private Long labelId;

		/**
		 * 是否绑定
		 */
		private Boolean isRelated;

		/**
		 * 组件类型
		 */
		@NotNull(message = "组件类型不可为空")
		@Range(min = 0, max = 1, message = "组件类型为0或者1")
		private Integer labelType;
	}
}
