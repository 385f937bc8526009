/*
 * A MongoDB document in collection tStandardWordDictionary holding one dictionary word with
 * description, type, unit-or-default, tag and remark text in three locales, plus approval, audit,
 * relation and tenant fields. Lombok generates accessors, equals, hashCode, toString, a
 * no-argument constructor and an all-fields constructor.
 */
package com.drarenor.athena.domain;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document(collection = "tStandardWordDictionary")
@AllArgsConstructor
@NoArgsConstructor
public class WordDictionaryManagePO {

    /**
     * Maps to Mongo's _id; if it is null on insert, Mongo generates an ObjectId that is read back
     * as its hex string.
     */
    @Id
    private String id;

    private String dataName; //单字名称

    //多语言描述
    private String descriptionZhTw;   //单字描述(中文繁体)
    private String descriptionZhCn;   //单字描述(中文简体)
    private String descriptionEnUs;   //单字描述(英文)

    //多语言类型
    private String typeZhTw;  //类型(中文繁体)
    private String typeZhCn;  //类型(中文简体)
    private String typeEnUs;  //类型(英文)

    //多语言单位或默认值
    private String unitOrDefaultZhTw; //单位或默认值(中文繁体)
    private String unitOrDefaultZhCn; //单位或默认值(中文简体)
    private String unitOrDefaultEnUs; //单位或默认值(英文)

    //多语言标签
    private String tagZhTw; //标签(中文繁体)
    private String tagZhCn; //标签(中文简体)
    private String tagEnUs; //标签(英文)

    //多语言备注
    private String remarkZhTw;  //备注(中文繁体)
    private String remarkZhCn;  //备注(中文简体)
    private String remarkEnUs;  //备注(英文)

    /**
     * Starts at 0 only through the no-argument constructor; the all-fields constructor overwrites
     * it with the passed value.
     */
    private int approvedStatus = 0;  //是否审批完成

    private String buildAcct;  // 建档帐号

    private Date buildTime;  // 建档日期

    private String approvedAcct; // 审批人帐号

    private Date approvedTime;  // 审核时间

    private Date lastUpdateTime;  // 最后更新时间

    /**
     * Also 0 by default under the same constructor rule.
     */
    private int dirty = 0;

    private String relateBusinessTypeId;  //   关联业务类别ID


    private String  relateDictionaryId;   // 关联字典库
    private String  likenessWord;  // 类似词汇
    private String standard;       // 标准词汇

    private String manageStatus; //管理状态
    private String auditStatus;    //审核状态

    /**
     * A boxed Long, so unlike the int flags it can be null.
     */
    private Long systemId;
    private String tenantId; //租户id
    private String teamId; // 团队id

    private Date editTime;
    private String editBy;
    private Date createTime;
    private String createBy;

}
