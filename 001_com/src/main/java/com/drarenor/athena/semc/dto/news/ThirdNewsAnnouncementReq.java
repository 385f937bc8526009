/*
 * Carries one third-party announcement within a batch request. Bean Validation requires a
 * third-party id, a non-blank title of at most 50 characters and a type id from 1 to 4; it limits
 * status to 0 or 1 and, when the list is present, recipients to 1–100 ids. Lombok generates the
 * accessors, both constructors and a builder.
 */
package com.drarenor.athena.semc.dto.news;

import com.drarenor.athena.semc.common.Constants;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * @desc 第三方公告DTO
 **/
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ThirdNewsAnnouncementReq {
	private static final long serialVersionUID = -5596953843864864289L;
	/**
	 * 公告id
	 */
	private Long id;
	/**
	 * 三方公告id
	 */
	@NotNull(message = "三方公告id不能为空")
	private String thirdNewsId;
	
	/**
	 * 公告标题
	 */
	@NotBlank(message = "公告标题必填")
	@Length(max = 50, message = "公告标题长度不能超过50")
	private String newsTitle;
	
	/**
	 * 公告类型（1-4）
	 */
	@Range(min = 1, max = 4, message = "公告其他类型暂不支持")
	@NotNull(message = "公告类型不能为空")
	private Long newsTypeId;
	
	/**
	 * 公告截止时间
	 */
	private String newsEndTime;
	/**
	 * 公告接收人ids
	 */
	@Size(min = 1, max = 100, message = "必须要传入通知人员，最多可传100人")
	private List<String> userIds;
	
	/**
	 * 摘要
	 */
	private String summary;
	
	/**
	 * 公告状态
	 */
	@Range(min = 0, max = 1, message = "公告状态不合法")
	private Integer newsStatus = Constants.NewsAnnouncementStatusEnum.PUBLISHED.getFlag();
	
	/**
	 * 资源类型
	 */
	private Integer resourceType;
	
	/**
	 * url地址
	 */
	private String url;
	
	/**
	 * 第三方图片资源地址
	 */
	private String thirdImgUrl;
	
	/**
	 * 三方公告内容详情 HTML
	 */
	private String thirdNewsHtml;
	
	/**
	 * 应用ID
	 */
	private String applicationAppId;
	
	/**
	 * 原消息来源系统
	 */
	private String messageAppName;
	
	/**
	 * 回调地址
	 */
	private String callBackUrl;
	
	/**
	 * 协议类型
	 */
	private Integer protocolType;
	
	/**
	 * app-token
	 */
	private String appToken;
	
}
