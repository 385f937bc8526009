package com.drarenor.athena.atmc.guide.data;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * <p>
 * 新手引导
 * </p>
 */
@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@TableName(value = "user_guide_info",autoResultMap = true)
public class GuideInfoData extends BaseEntity<GuideInfoData> implements Serializable {

    /**
     * 主键
     */
    @TableId
    private Long id;

    /**
     * 用户token
     */
    private String userToken;

    /**
     * 用户名称
     */
    private String userName;
    /**
     * 用户ID
     */
    private String userId;
    /**
     * 是否需要新手引导
     */
    private Integer needMantle;


}
