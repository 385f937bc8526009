/*
 * MyBatis-Plus entity holding one card's work-item message texts, keyed by card, card type and
 * tenant. Lombok generates getters, chaining setters that return this, both constructors and a
 * builder, and it inherits the entity behaviour of BaseEntity.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
@Accessors(chain = true)
@TableName(autoResultMap = true)
public class TaskWorkitemMessage extends BaseEntity<TaskWorkitemMessage> implements Serializable {
    
    /**
     * Primary key; MyBatis-Plus uses its default ID type when no value is set before insert.
     */
    @TableId
    private Long id;

    /**
     * 卡片 ID
     */
    private Long cardId;

    /**
     * 卡片類別
     */
    private String cardType;
    /**
     * 租戶ID
     */
    private String tenantId;

    /**
     * 摘要
     */
    private String summary;

    /**
     * 舊工作項訊息內容
     */
    private String historyMessage;
    /**
     * 查詢工作項訊息內容
     */
    private String searchMessage;
    /**
     * 流程實例工作項活動名稱
     */
    private String activityMessage;
}
