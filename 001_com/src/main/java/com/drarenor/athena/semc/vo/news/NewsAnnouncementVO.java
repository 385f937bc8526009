/*
 * Carries one news announcement between layers as a plain serializable bean with no behaviour of
 * its own. It holds the announcement's own data: title, status, validity window, type, content,
 * cover and attachments. Alongside sit per-viewer state (like, favorite and read flags),
 * engagement counts with matching user lists, visibility lists by organisation, role, department
 * and user, third-party push and message-app details, audit fields and the publish target. Times
 * are kept as strings, so nothing here parses or checks their format.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import com.drarenor.athena.semc.proxy.iam.service.model.UserDTO;
import com.drarenor.athena.semc.vo.auth.AuthVO;
import com.drarenor.athena.semc.vo.file.FileInfoVO;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and both constructors, so the
 * all-args constructor takes every field in declaration order and inserting a field shifts its
 * parameters. The generated equals and hashCode compare every field, including the nested lists.
 * The mapping annotation has the MapStruct-Plus library generate a conversion to the
 * NewsAnnouncement entity at build time, pairing fields by name. Renaming a field here can
 * therefore silently drop it from that conversion.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@AutoMapper(target = NewsAnnouncement.class)
public class NewsAnnouncementVO implements Serializable {
    /**
     * Java serialization compares this value when reading an instance back and throws
     * InvalidClassException on a mismatch. Keeping it fixed lets previously serialized copies load
     * after compatible field changes.
     */
    private static final long serialVersionUID = 8948094675365734665L;

    /**
     * id
     */
    private Long id;
    /**
     * 标题
     */
    private String newsTitle;
    /**
     * 公告状态
     */
    private Integer newsStatus;
    /**
     * 生效标志(与生效时间呼应)
     */
    private Integer newsEffectiveFlag;
    /**
     * 生效时间
     */
    private String newsEffectiveTime;
    /**
     * 失效时间
     */
    private String newsEndTime;
    /**
     * 类型
     */
    private Long newsTypeId;
    /**
     * 父级类型
     */
    private Long parentNewsTypeId;
    /**
     * 类型名称
     */
    private String newsTypeName;
    /**
     * 摘要
     */
    private String summary;
    /**
     * 频道
     */
    private Integer newsChannel;
    /**
     * 默认封面
     */
    private String defaultImageIcon;
    /**
     * 封面
     */
    private FileInfoVO coverImageInfo;
    /**
     * 置顶标志
     */
    private Integer toppedFlag;
    /**
     * 置顶时间
     */
    private String toppedTime;
    /**
     * 允许修改标志
     */
    private Integer modifiedFlag;
    /**
     * 通知发送App标识(预留)
     */
    private Integer noticeFlag;
    /**
     * 正文内容
     */
    private String newsContent;
    /**
     * 附件列表
     */
    private List<FileInfoVO> fileList;
    /**
     * 全员可见标志
     */
    private Integer allAuthFlag;
    /**
     * 点赞数
     */
    private Integer likeCount;
    /**
     * 点赞标志
     */
    private Boolean likeFlag;
    /**
     * 点赞人列表
     */
    private List<UserDTO> likeList;
    /**
     * 收藏数
     */
    private Integer favoriteCount;
    /**
     * 收藏标志
     */
    private Boolean favoriteFlag;
    /**
     * 已读数
     */
    private Integer readCount;
    /**
     * 已读人列表
     */
    private List<UserDTO> readList;
    /**
     * 未读数
     */
    private Integer unReadCount;
    /**
     * 未读人列表
     */
    private List<UserDTO> unReadList;
    /**
     * 应读数
     */
    private Integer shouldReadCount;
    /**
     * 应读人列表
     */
    private List<UserDTO> shouldReadList;
    /**
     * 可见组织列表
     */
    private List<AuthVO> orgList;
    /**
     * 可见角色列表
     */
    private List<AuthVO> roleList;
    /**
     * 可见部门列表
     */
    private List<AuthVO> deptList;
    /**
     * 可见用户列表
     */
    private List<AuthVO> userList;
    /**
     * 可见外部用户列表
     */
    private List<AuthVO> externalUserList;
    /**
     * 是否已读标志
     */
    private Boolean readFlag;
    /**
     * 推送新闻第三方id
     */
    private String thirdNewsId;
    /**
     * 推送新闻应用id
     */
    private String thirdAppId;
    /**
     * 推送新闻应用code
     */
    private String thirdAppCode;
    /**
     * 应用名
     */
    private String thirdAppName;
    /**
     * 第三方公告跳转URL
     */
    private String thirdUrl;
    /**
     * 第三方公告图片URL
     */
    private String thirdImgUrl;
    /**
     * 推送新闻第三方用户id
     */
    private String thirdUserIds;
    /**
     * 公告正文
     */
    private String thirdNewsHtml;
    /**
     * 公告来源（0公告 1第三方公告）
     */
    private Integer newsSource;

    /**
     * 消息应用id
     */
    private String applicationAppId;

    /**
     * 消息应用名称
     */
    private String messageAppName;

    /**
     * 消息应用CallBack
     */
    private String callBackUrl;

    /**
     * 协议类型（1-URL协议 2-业务数据协议）
     */
    private Integer protocolType;

    /**
     * 消息应用Token
     */
    private String appToken;

    /**
     * 状态(0:无效 1:有效)
     */
    private Integer flag;

    /**
     * 创建日期
     */
    private String createTime;

    /**
     * 最后一次异动日期
     */
    private String modifyTime;
    /**
     * 创建用户编号
     */
    private String createUserId;

    /**
     * 创建用户姓名
     */
    private String createUserName;

    /**
     * 最后一次异动用户编号
     */
    private String modifyUserId;

    /**
     * 最后一次异动用户名
     */
    private String modifyUserName;
    /**
     * 发布对象类型
     1.员工 2.部门
     */
    private Integer publishType;
    /**
     * 发布对象，返回用户id或者部门id
     */
    private String publishId;
    /**
     * 发布对象，返回用户名或者部门名称
     */
    private String publishName;
}
