/*
 * Request body that pairs a required list of authorization subjects with an optional list of
 * linked objects. @Valid on each list makes the validator descend into the nested AuthVO and AppVO
 * constraints.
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
public class BizObjAuthRelBatchForLinkReq implements Serializable {

	private static final long serialVersionUID = 6497000399827941640L;

	@Valid
	@NotEmpty(message = "authList cannot be empty")
	private List<AuthVO> authList;

	@Valid
	private List<AppVO> appList;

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
	public static class AppVO {

		/**
		 * 对象Id
		 */
		@NotNull(message = "{NotNull.Folder.id}")
		private String primaryId;

		/**
		 * 对象类型
		 */
		@NotNull(message = "{NotNull.LinkAppVO.type}")
		@Range(min = 1, max = 4, message = "{Range.LinkAppVO.type}")
		private Integer bizObjSubType;
	}
}
