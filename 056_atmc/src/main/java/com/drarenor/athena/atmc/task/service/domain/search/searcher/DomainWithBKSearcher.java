package com.drarenor.athena.atmc.task.service.domain.search.searcher;

import lombok.Data;

/**
 * DomainWithBKSearcher
 */
@Data
public class DomainWithBKSearcher {

}
