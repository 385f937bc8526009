/*
 * Holds one-based paging state and an ordered set of sort keys for queries. Setting the record
 * count derives the page count and pulls the page index back into range, and the sort keys can be
 * rendered as an SQL order by clause.
 */
package com.drarenor.athena.bpm.common.domain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Pagination {

	private long pageIndex = 1;    // index of current page, starting at 1.
	private long pageSize = 10;    // size of one page.
	private long pageCount;        // total of page.
	private long recordCount;    // total of records.

	/**
	 * Zero-based offset of the page's first record; for example, page 3 with size 10 gives 20.
	 */
	public long getRecordIndex() {
		return (getPageIndex() - 1) * getPageSize();
	}

	public static final String DESC = "DESC";
	public static final String ASC = "ASC";
	/**
	 * Insertion order sets sort priority, and adding a key again changes its direction but keeps
	 * its position.
	 */
	private final LinkedHashMap<String, String> orderBy = new LinkedHashMap<>();
	
	public long getPageIndex() {
		return pageIndex;
	}

	public long getPage(){
		return pageIndex -1;
	}
	/**
	 * setting pageIndex, values below 1 become 1
	 */
	public void setPageIndex(long pageIndex) {
		this.pageIndex = pageIndex;
		if (this.pageIndex < 1){
			this.pageIndex = 1;
		}
	}

	public long getPageSize() {
		return pageSize;
	}

	/**
	 * setting pageSize
	 */
	public void setPageSize(long pageSize) {
		this.pageSize = pageSize;
	}

	public long getPageCount() {
		return pageCount;
	}

	public void setPageCount(long pageCount) {
		this.pageCount = pageCount;
	}

	public long getRecordCount() {
		return recordCount;
	}

	/**
	 * setting record count, this will automatically set the page count
	 */
	public void setRecordCount(long recordCount) {
		this.recordCount = recordCount;
		// Ceiling division: for example, 25 records at size 10 give 2, plus 1 for the remainder,
		// so 3 pages.
		this.pageCount = this.recordCount / this.pageSize;
		if ((this.recordCount % this.pageSize) > 0){
			this.pageCount ++;
		}
		// A page index past the end moves to the last page; with 0 records the page count is 0,
		// and setPageIndex lifts the index to 1.
		if (this.pageIndex>this.pageCount){
			setPageIndex(this.pageCount);
		}
	}

	/**
	 * add query orderBy
	 */
	public Pagination addOrderDesc(String key){
		orderBy.put(key, DESC);
		return this;
	}

	/**
	 * add query orderBy
	 */
	public Pagination addOrderAsc(String key){
		orderBy.put(key, ASC);
		return this;
	}

	public Map<String, String> getOrderBy(){
		return this.orderBy;
	}

	public static Pagination builder(long index, long size) {
		Pagination pagination = new Pagination();
		pagination.setPageIndex(index);
		pagination.setPageSize(size);
		return pagination;
	}

	/**
	 * Convert OrderBy to SQL
	 */
	public String getQuerySqlByOrder(String sql){
		String newSql = sql;
		List<String> orderSQL = new ArrayList<>();
		this.orderBy.forEach((k, v) ->{
			orderSQL.add(String.format(" %s %s", k, v));
		});
		if(!orderSQL.isEmpty()){
			// No space is added before "order by", so sql must end in whitespace; name ascending
			// then time descending yields "order by  name ASC, time DESC".
			newSql = sql + "order by " + String.join(",", orderSQL);
		}
		return  newSql;
	}
}
