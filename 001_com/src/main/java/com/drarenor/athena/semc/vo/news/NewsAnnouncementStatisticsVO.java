/*
 * Holds read, unread and like statistics for one announcement, each count paired with its list of
 * users. Nothing here keeps a count equal to its list's size. Lombok @Data supplies the accessors.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.proxy.iam.service.model.UserDTO;

import java.util.List;

import lombok.Data;

@Data
public class NewsAnnouncementStatisticsVO {
    private Long id;
    /**
     * 已读数量
     */
    private Integer readCount;
    /**
     * 已读列表
     */
    private List<UserDTO> readList;
    /**
     * 未读数量
     */
    private Integer unReadCount;

    /**
     * 未读列表
     */
    private List<UserDTO> unReadList;

    /**
     * 点赞数量
     */
    private Integer likeCount;

    /**
     * 点赞列表
     */
    private List<UserDTO> likeList;
}
