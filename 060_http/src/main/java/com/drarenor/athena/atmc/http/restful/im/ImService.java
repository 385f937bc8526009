package com.drarenor.athena.atmc.http.restful.im;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.restful.im.model.IMSendMessageDTO;
import com.drarenor.athena.atmc.http.restful.im.model.ImNeteaseUserDTO;
import com.drarenor.athena.atmc.http.restful.im.model.TeamMemberInfoDTO;

import java.util.List;
import java.util.Map;

/**
 * IM
 */
public interface ImService {

    /**
     * 获取团队及成员信息
     *
     * @param tenantSid 租戶sid
     */
    List<TeamMemberInfoDTO> queryTeamMembers(Long tenantSid);

    /**
     * 在线消息推送
     *
     * @param receiveAccid
     * @param imSendMessageDTO
     */
    void pushMessage(String receiveAccid, IMSendMessageDTO imSendMessageDTO);


    /**
     * 批量获取网易云用户信息
     *
     * @param accids accid 列表
     * @return
     */
    List<ImNeteaseUserDTO> queryNeteaseUsers(List<String> accids);

    /**
     * 解散群
     *
     * @param tid
     * @param type       1 身份识别返回userInfo对象
     * @param imUserInfo
     */
    void removeTeam(String tid, int type, AuthoredUser imUserInfo);

    /**
     * 修改群名称
     *
     * @param imUserInfo
     * @param tId
     * @param tName
     */
    void updateTeamInfo(AuthoredUser imUserInfo, String tId, String tName);

    /**
     * 拉人入群
     *
     * @param tId
     * @param type       1 userId 2 accid
     * @param memberInfo
     */
    void addTeamMembers(AuthoredUser imUserInfo, String tId, int type, List<String> memberInfo);

    /**
     * 创建群
     *
     * @param tname
     * @param owner
     * @param announcement
     * @param joinMode
     * @param beInviteMode
     * @param inviteMode
     * @param members
     * @param intro
     * @param memberProperties
     * @param teamProperties
     * @param serverExtension
     */
    void createTeam(AuthoredUser imUserInfo, String tname,
                    String owner,
                    String announcement,
                    int joinMode,
                    int beInviteMode,
                    int inviteMode,
                    List<String> members,
                    String intro,
                    List<Map> memberProperties,
                    List<Map> teamProperties,
                    String serverExtension);

    /**
     * 查询群信息
     *
     * @param tId
     * @param type       1 userId 2 accid
     * @param memberInfo
     * @return
     */
    Map getTeamInfo(AuthoredUser imUserInfo, String tId, int type, String memberInfo);

    /**
     * 删除租户相关数据
     *
     * @param imUserInfo
     * @return
     */
    Map<String, Integer> clearDataByTenantSid(AuthoredUser imUserInfo);

    /**
     * 强制删除群
     *
     * @param tId
     * @param type       1 userId 2 accid
     * @param accids
     * @param accid
     * @param imUserInfo
     */
    void removeTeamByParam(String tId, int type, String accids, String accid, AuthoredUser imUserInfo);
}
