package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.dto.mobile.MobilePortalBusinessInfoReqDTO;
import com.drarenor.athena.semc.dto.mobile.MobilePortalContentCarousel;
import com.drarenor.athena.semc.dto.mobile.MobilePortalContentNews;
import com.drarenor.athena.semc.dto.mobile.MobilePortalDividerInfoReqDTO;
import com.drarenor.athena.semc.dto.mobile.MobilePortalImageInfoReqDTO;
import com.drarenor.athena.semc.dto.mobile.MobilePortalTitleInfoReqDTO;
import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoContent;

import io.github.linpeilie.annotations.AutoMapper;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

/**
 * App金刚区组件信息详情表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@AutoMapper(target = MobilePortalInfoContent.class)
public class MobilePortalInfoContentResp {


	/**专栏ID**/
	private Long columnId;
	/**金刚区组件id**/
	@NotNull(message = "金刚区组件id不能为空")
	private Long contentId;

	/**展示类型：0-宫格、1-轮播、2-新闻、3-卡片**/
	@Range(min = 0,max = 3, message = "超出目标范围")
	private Integer contentType;

	/**父内容id**/
	private Long parentId;

	/**	内容名称**/
	private String contentName;

	/**内容图标**/
	private String contentIcon;

	/**内容UUid(轮播信息/新闻信息)**/
	private String contentUuid;

	/**跳转类型 1-web 2-微服务 3-原生**/
	private Integer jumpType;

	/**跳转类型为2 微服务id **/
	private String jumpTarget;

	/**内容标题**/
	private String title;

	/**是否显示标题**/
	private Integer isTitleShow;

	/**	是否显示内容名称**/
	private Integer isNameShow;

	/**交互类型 0:图标跳转与子页面内容 1:卡片点击打开下卡片(跳转) 2:卡片点击展开隐藏卡片**/
	private Integer interactionType;

	/**自定义类型 0:卡片无变色 1:卡片变色**/
	private Integer customType;

	/**展示列数**/
	private Integer columnNum;

	/**显示行数**/
	private Integer lineNum;

	/**提醒配置**/
	private List<BallResp> ballList;

	/**内容JSON--接口特有属性，存放待办待阅内容**/
	private String contentAttr;

	/**新闻信息**/
	private MobilePortalContentNews newsInfo;

	/**轮播信息**/
	private MobilePortalContentCarousel carouselInfo;

	/**标题组件信息**/
	private MobilePortalTitleInfoReqDTO titleInfo;

	/**分割线组件信息**/
	private MobilePortalDividerInfoReqDTO dividerInfo;

	/**图片组件信息**/
	private MobilePortalImageInfoReqDTO imageCompInfo;

	/**业务组件信息**/
	private MobilePortalBusinessInfoReqDTO businessCompInfo;

}
