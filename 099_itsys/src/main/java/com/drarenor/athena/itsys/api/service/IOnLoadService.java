package com.drarenor.athena.itsys.api.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWOnLoad;
import com.drarenor.app.service.DWService;

/**
 * 【 内部接口 】模组相关初始化服务接口。
 */
public interface IOnLoadService extends DWService {
	/**
	 * 模组初始化。
	 */
	@AllowAnonymous
	@DWOnLoad
	public void onLoad();
	
}
