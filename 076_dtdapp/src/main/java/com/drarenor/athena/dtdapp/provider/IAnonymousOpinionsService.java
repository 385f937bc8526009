package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.dtdapp.pojo.dto.OpinionsInfoDTO;
import com.drarenor.athena.dtdapp.pojo.vo.OpinionsInfoVO;
import com.drarenor.athena.dtdapp.pojo.vo.RecipientInfoVO;

import java.util.List;

import org.springframework.web.bind.annotation.RequestBody;

/**
 * Each method below is published as a REST route. Only the anonymous-create, recipient and
 * sendEmail routes carry AllowAnonymous.
 */
@DWRestfulService
public interface IAnonymousOpinionsService extends DWService {

	@DWRequestMapping(path = "/opinions/create/anonymous", method = DWRequestMethod.POST)
	@AllowAnonymous
	void addAnonymousOpinions(@RequestBody OpinionsInfoDTO opinionsInfo) throws Exception;

	/**
	 * Same body type as the anonymous variant, but without AllowAnonymous, so a signed-in caller
	 * is required.
	 */
	@DWRequestMapping(path = "/opinions/create/real_name", method = DWRequestMethod.POST)
	void addRealNameOpinions(@RequestBody OpinionsInfoDTO opinionsInfo) throws Exception;

	/**
	 * Also not anonymous; listing opinions requires an authenticated caller.
	 */
	@DWRequestMapping(path = "/opinions/get", method = DWRequestMethod.POST)
	List<OpinionsInfoVO> getOpinions() throws Exception;

	@DWRequestMapping(path = "/opinions/recipient", method = DWRequestMethod.POST)
	@AllowAnonymous
	List<RecipientInfoVO> getRecipient() throws Exception;

	@DWRequestMapping(path = "/sendEmail", method = DWRequestMethod.POST)
	@AllowAnonymous
	void sendEmailToSm();

}
