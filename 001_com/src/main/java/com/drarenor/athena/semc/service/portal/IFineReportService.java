/*
 * Declares the service for FineReport records. By extending both IFolderDataService and
 * MyBatis-Plus IService, it inherits generic CRUD over FineReport along with the folder-data
 * contract. It adds add or modify with authorization lists, delete, per-folder and per-user
 * queries, an existence check, max-order lookup, URL parameter saving and paged search by tenant.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.common.ResultPageBean;
import com.drarenor.athena.semc.dto.portal.FineReportQueryReq;
import com.drarenor.athena.semc.dto.portal.SaveReportUrlParamReq;
import com.drarenor.athena.semc.entity.common.Folder;
import com.drarenor.athena.semc.entity.portal.FineReport;
import com.drarenor.athena.semc.service.common.IFolderDataService;
import com.drarenor.athena.semc.vo.common.BizObjAuthRelVo;
import com.drarenor.athena.semc.vo.common.FolderViewVo;
import com.drarenor.athena.semc.vo.portal.FineReportVo;

import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IFineReportService extends IFolderDataService,IService<FineReport> {

	/**
	 * Authorization relations are passed as three separate BizObjAuthRelVo lists in the same call
	 * as the report itself.
	 */
	void addOrModFineReport(FineReport fineReport, List<BizObjAuthRelVo> authList, List<BizObjAuthRelVo> otherAuthList,List<BizObjAuthRelVo> extraAuthList);

	void delFineReport(Long id);

	List<FineReportVo> qryFineReport(Long folderId);

	List<FineReportVo> qryCurrentUserFineReport(Long folderId, String userId);

	/**
	 * The int type travels with the value object, and the signature gives no range for it.
	 */
	boolean isReportExist(int type, FineReportVo fineReportVo);

	Integer queryMaxOrder(Long folderId, String userId);

    List<FolderViewVo> qryFineReportFolder(Integer type);

    void saveReportUrlParam(SaveReportUrlParamReq saveReportUrlParamReq);

    /**
     * Takes folders and reports together and returns FineReportVo entries built from both lists.
     */
    List<FineReportVo> buildFineReportVoList(List<Folder> folders, List<FineReport> fineReports);

    ResultPageBean fineReportSearch(String tenantId, FineReportQueryReq fineReportQueryReq);

	/**
	 * tempType is a boxed Integer, so it can be null, while id is a Long.
	 */
	FineReport queryFineReportById(Long id, Integer tempType);
}
