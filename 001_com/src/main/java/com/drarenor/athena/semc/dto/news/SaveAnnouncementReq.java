/*
 * Carries the fields of a request to save an announcement: title, type and parent type, effective
 * and end times, channel, read-scope lists, content, attachments, status and publisher. Lombok
 * generates the accessors, equals, hashCode, toString and both constructors. The validation
 * annotations take effect only when a validator checks the object; @Range and @Length pass null
 * values, so only the @NotBlank and @NotNull fields must be present. newsStatus defaults to the
 * unpublished flag when the no-argument constructor is used, while the all-argument constructor
 * overwrites it with whatever value is passed, including null.
 */
package com.drarenor.athena.semc.dto.news;

import com.drarenor.athena.semc.common.Constants;
import com.drarenor.athena.semc.vo.auth.AuthVO;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

/**
 * 保存公告参数
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaveAnnouncementReq implements Serializable {
    /**
     * Fixing the serial version keeps existing serialized forms readable after compatible field
     * changes, since Java serialization otherwise computes an ID from the class shape.
     */
    private static final long serialVersionUID = -5596953843864864289L;
    /**
     * The id carries no validation annotations, so a null id passes validation.
     */
    private Long id;

    /**
     * 公告标题
     */
    @NotBlank(message = "公告标题必填")
    @Length(max = 50, message = "公告标题长度不能超过50")
    private String newsTitle;

    /**
     * 公告类型id
     */
    @NotNull(message = "公告类型不能为空")
    private Long newsTypeId;

    /**
     * 父级公告类型id
     */
    @NotNull(message = "父级公告类型id不能为空")
    @Range(min = 0, message = "父级公告类型id不合法")
    private Long parentNewsTypeId;

    /**
     * 是否发送工作提醒标识 0-否 1-是
     */
    @Range(min = 0, max = 1, message = "是否发送工作提醒标识不合法")
    private Integer noticeFlag;

    /**
     * 公告生效时间类型
     */
    @Range(min = 0, max = 1, message = "公告生效时间类型不合法")
    private Integer newsEffectiveFlag;

    /**
     * 指定生效时间
     */
    private String newsEffectiveTime;

    /**
     * 公告截止时间
     */
    @NotBlank(message = "公告截止时间不能为空")
    private String newsEndTime;

    /**
     * 公告渠道标识
     */
    @Range(min = 0, max = 2, message = "公告渠道标识不合法")
    private Integer newsChannel;

    /**
     * 设置可阅范围为全部标识
     */
    private Integer allAuthFlag;

    /**
     * 组织入参
     */
    private List<AuthVO> orgList;

    /**
     * 角色入参
     */
    private List<AuthVO> roleList;

    /**
     * 部门入参
     */
    private List<AuthVO> deptList;

    /**
     * 用户入参
     */
    private List<AuthVO> userList;

    /**
     * 外部联系人入参
     */
    private List<AuthVO> externalUserList;

    /**
     * 公告概要
     */
    private String summary;

    /**
     * 默认图标
     */
    private String defaultImageIcon;

    /**
     * 封面图片文件id
     */
    private String coverImageId;

    /**
     * 公告正文
     */
    @NotBlank(message = "公告正文不能为空")
    private String newsContent;

    /**
     * 文件id列表
     */
    private List<String> fileIdList;

    /**
     * 公告状态，默认尚未发布
     */
    @Range(min = 0, max = 2, message = "公告状态不合法")
    private Integer newsStatus = Constants.NewsAnnouncementStatusEnum.UNPUBLISHED.getFlag();

    /**
     * 发布人类型
     */
    @NotNull(message = "发布人类型不能为空")
    private Integer publishType;

    /**
     * 发布人id
     */
    private String publishId;

    /**
     * 发布人
     */
    private String publishName;

}
