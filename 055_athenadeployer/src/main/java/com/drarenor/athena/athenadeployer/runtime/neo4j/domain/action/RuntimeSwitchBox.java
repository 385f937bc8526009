package com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.DomainEntity;

import java.util.List;

import lombok.Data;

import org.springframework.data.neo4j.core.schema.Relationship;

/**
 * 切换盒功能实体
 */
@Data
public class RuntimeSwitchBox extends DomainEntity {

    /**
     * 关联所有case when
     */
    @Relationship(type = "CaseWhen")
    private List<DomainEntity> caseWhen;

    /**
     * 关联拉取数据(如果有)
     */
    @Relationship(type = "Pulling")
    private RuntimeDataField pulling;

}
