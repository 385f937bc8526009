/*
 * Holds one favorited news announcement as listed for a user, joining the favorite record's id and
 * time with the announcement's status, title, summary, counts and cover image. Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.vo.file.FileInfoVO;

import lombok.Data;

@Data
public class MyNewsAnnouncementFavoriteVO {

	//收藏记录Id
	private Long id;

	//收藏时间
	private String  favoriteTime;

	//公告状态
	private String newsStatusCode;

	//公告ID
	private Long newsId;

	//标题
	private String newsTitle;

	//内容摘要
	private String summary;

	//公告生效时间
	private String newsEffectiveTime;

	private Integer likeCount;

	private Integer readCount;

	//图片类型, 预设显示的类型
	private String defaultImageIcon;

	//封面图片Id
	private String coverImageId;

	//封面图片信息
	private FileInfoVO coverImageInfo;

}
