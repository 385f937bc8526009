/*
 * Declares a search suggestion call whose response body type is left open by ResponseEntity<?>,
 * and a search call that returns each result row as a map keyed by string.
 */
package com.drarenor.athena.atmc.http.restful.dap;

import com.drarenor.athena.atmc.http.domain.task.SearchReqDTO;
import com.drarenor.athena.atmc.http.restful.dap.model.SearchSuggestDTO;

import java.util.List;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public interface SearchService {
    
    /**
     * 获取搜索建议
     * @param searchSuggestDTO
     * @return
     */
    ResponseEntity<?> getSearchSuggest(SearchSuggestDTO searchSuggestDTO);
    
    /**
     * 执行搜索
     * @param searchReq
     * @return
     */
    List<Map<String, Object>> doSearch(SearchReqDTO searchReq);
}
