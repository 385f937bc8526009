/*
 * Holds the Redis lock registry, lock and submit ids, two mappers and submit flags in one object
 * made through the Lombok builder, since the all-args constructor is package-private. Lombok also
 * generates the getters, setters, equals, hashCode and toString. equals and hashCode cover every
 * field, including the registry and mapper references.
 */
package com.drarenor.athena.atmc.util.model;

import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.integration.redis.util.RedisLockRegistry;

@Getter
@Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@EqualsAndHashCode
@ToString
public class DistributeSubmitLockerDTO {
    private RedisLockRegistry redisLockRegistry;
    private Long lockId;
    private Integer submitId;
    private PtmBacklogMapper ptmBacklogMapper;
    private PtmProjectCardMapper ptmProjectCardMapper;
    private Integer type;
    private boolean isProject;
    private Map returnMap;
    private String tmActivityId;
    private Boolean isExclude;
    private String category;
}
