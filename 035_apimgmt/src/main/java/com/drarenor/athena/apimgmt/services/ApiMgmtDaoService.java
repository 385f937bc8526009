/*
 * Bundles the nine DAOs of this module into one bean, so callers reach any of them through a
 * single object. Spring fills every field by field injection; the getters return those instances
 * and the setters replace them afterwards.
 */
package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.dao.ApiMgmtApprovedStatusDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtPrdApiVersionMappingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiGroupDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiPagingDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardDataNameDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStateCodeDao;
import com.drarenor.athena.apimgmt.dao.ApimgmtProductDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The explicit name replaces the default bean name derived from the class, so any lookup by name
 * must use this exact string; lookups by type are unaffected.
 */
@Service("com.drarenor.dsms.service.DsmsDaoService")
public class ApiMgmtDaoService {
    /**
     * Each field is injected directly by Spring, so the setters below are not needed for wiring
     * and only swap an instance afterwards.
     */
    @Autowired
	private ApiMgmtStandardApiDataNameDao standardApiDataNameDao;
    @Autowired
	private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
	private ApiMgmtStandardDataNameDao standardDataNameDao;
    @Autowired
	private ApiMgmtStandardApiGroupDao standardApiGroupDao;
	@Autowired
	private ApiMgmtStandardApiPagingDao standardApiPagingDao;
	@Autowired
	private ApiMgmtApprovedStatusDao approvedStatusDao;
	/**
	 * The only DAO with a getter but no setter, so this class offers no method to replace it.
	 */
	@Autowired
	private ApiMgmtPrdApiVersionMappingDao prdApiVersionMappingDao;
	@Autowired
	private ApimgmtProductDao productDao;
	@Autowired
	private ApiMgmtStateCodeDao stateCodeDao;

	/**
	 * Getters return the field as is, so every caller of this bean shares the same DAO instances.
	 */
	public ApiMgmtStandardApiDataNameDao getStandardApiDataNameDao() {
		return standardApiDataNameDao;
	}

	/**
	 * Setters assign with no null check, so passing null makes the matching getter return null for
	 * every later caller.
	 */
	public void setStandardApiDataNameDao(ApiMgmtStandardApiDataNameDao standardApiDataNameDao) {
		this.standardApiDataNameDao = standardApiDataNameDao;
	}

	public ApiMgmtStandardDataNameDao getStandardDataNameDao() {
		return standardDataNameDao;
	}

	public void setStandardDataNameDao(ApiMgmtStandardDataNameDao standardDataNameDao) {
		this.standardDataNameDao = standardDataNameDao;
	}

	public ApiMgmtStandardApiGroupDao getStandardApiGroupDao(){
		return standardApiGroupDao;
	}

	public void setStandardApiGroupDao(ApiMgmtStandardApiGroupDao pStandardApiGroupDao){
		this.standardApiGroupDao = pStandardApiGroupDao;
	}

	public ApiMgmtStandardApiPagingDao getStandardApiPagingDao(){
		return standardApiPagingDao;
	}

	public void setStandardApiPagingDao(ApiMgmtStandardApiPagingDao pStandardApiPagingDao){
		this.standardApiPagingDao = pStandardApiPagingDao;
	}

	public ApiMgmtApprovedStatusDao getApprovedStatusDao() {
		return approvedStatusDao;
	}

	public void setApprovedStatusDao(ApiMgmtApprovedStatusDao pApprovedStatusDao) {
		approvedStatusDao = pApprovedStatusDao;
	}

	public ApiMgmtStandardApiVersionDao getStandardApiVersionDao() {
		return standardApiVersionDao;
	}

	public void setStandardApiVersionDao(ApiMgmtStandardApiVersionDao standardApiVersionDao) {
		this.standardApiVersionDao = standardApiVersionDao;
	}

	public ApiMgmtPrdApiVersionMappingDao getPrdApiVersionMappingDao(){
		return prdApiVersionMappingDao;
	}

	public ApimgmtProductDao getProductDao() {
		return productDao;
	}

	public void setProductDao(ApimgmtProductDao productDao) {
		this.productDao = productDao;
	}

	public ApiMgmtStateCodeDao getStateCodeDao() {
		return stateCodeDao;
	}

	public void setStateCodeDao(ApiMgmtStateCodeDao stateCodeDao) {
		this.stateCodeDao = stateCodeDao;
	}
}
