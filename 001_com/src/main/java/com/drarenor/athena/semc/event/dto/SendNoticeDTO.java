package com.drarenor.athena.semc.event.dto;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;
import com.drarenor.athena.semc.proxy.iam.service.model.UserDTO;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 发送消息、公告通知事件详情
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class SendNoticeDTO {
    /**
     * 消息ID
     */
    private Long newsId;
    /**
     * 消息标题
     */
    private String newsTitle;
    /**
     *  是否全部授权
     */
    private Integer allAuthFlag;
    /**
     *  可见组织
     */
    private List<Long> orgSidList;
    /**
     *  可见角色
     */
    private List<Long> roleSidList;
    /**
     *  可见部门
     */
    private List<Long> deptSidList;
    /**
     *  可见内部限定员工
     */
    private Map<Long,String> userSidMap;
    /**
     *  可见外部限定员工
     */
    private Map<Long, NewsAnnouncementAut> externalUserSidMap;
    /**
     *  可见外部限定员工详情
     */
    private List<UserDTO> externalUserList;


}
