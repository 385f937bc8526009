/*
 * An empty Spring repository bean with no fields or methods.
 */
package com.drarenor.athena.knowledgegraph.rule.dao;

import org.springframework.stereotype.Repository;

@Repository
public class MonitorRuleProductConfigDAO {
}
