package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.knowledgegraph.domain.MonitorRule;

import java.util.List;
import java.util.Map;

import org.springframework.data.neo4j.annotation.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

/**
 * MonitorRule nodes. Positional parameters $0, $1 ... bind to the method arguments in order.
 */
@Repository
public interface MonitorRuleRepository extends Neo4jRepository<MonitorRule, Long> {

    /**
     * Derived from the method name: equality on code and version, with no tenant filter, so every
     * tenant's rules come back.
     */
    List<MonitorRule> findByCodeAndVersion(String code, String version);

    /**
     * Every tenant's rules of that version.
     */
    List<MonitorRule> findByVersion(String version);

    /** the rules of that code the tenant added itself */
    @Query("MATCH (m:MonitorRule) WHERE m.code = $0 AND m.tenantId = $1 AND m.version = $2 RETURN m")
    List<MonitorRule> getAddedCustomByCode(String code, String tenantId, String version);

    /**
     * Rows are maps keyed code and dataCheck; a code stored with two dataCheck values gives two
     * rows.
     */
    @Query("MATCH (m:MonitorRule) RETURN DISTINCT m.code AS code, m.dataCheck AS dataCheck")
    List<Map> getAllMonitorRuleCodes();

    /**
     * Spans every version; the overload below keeps to one.
     */
    @Query("MATCH (m:MonitorRule) WHERE m.mechanismCode = $0 RETURN DISTINCT m.code")
    List<String> getCodeByMechainismCode(String mechanismCode);

    /**
     * Same codes, limited to one version.
     */
    @Query("MATCH (m:MonitorRule) WHERE m.mechanismCode = $0 AND m.version = $1 RETURN DISTINCT m.code")
    List<String> getCodeByMechainismCode(String mechanismCode, String version);

    /** the rules of the codes that start by themselves, system ones and the tenant's own */
    @Query("MATCH (m:MonitorRule) WHERE m.code IN $0 AND m.version = $1 AND (m.tenantId IN ['SYSTEM', $2] OR m.tenantId IS NULL) AND m.executeOnStartup = true RETURN m")
    List<MonitorRule> queryAutoRunMonitorRuleList(List<String> codes, String version, String tenantId);
}
