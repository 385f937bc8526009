/*
 * Declares three POST endpoints under /email, and each declares DWException. None carries
 * @AllowAnonymous, so these differ in access marking from several sibling services. The
 * template-code and list calls take a generic ViewRequest, while the update takes an EmailView
 * body directly.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.ViewRequest;
import com.drarenor.athena.domain.core.view.EmailView;

@DWRestfulService
public interface IEmailService extends DWService {

	@DWRequestMapping(path="/email/emailTemplateCode",method=DWRequestMethod.POST)
	Object postEmailTemplateCode(ViewRequest view) throws DWException;

	@DWRequestMapping(path="/email/emailUpdate",method=DWRequestMethod.POST)
	Object postEmailUpdate(EmailView view) throws DWException;

	@DWRequestMapping(path="/email/emails",method=DWRequestMethod.POST)
	Object postEmails(ViewRequest view) throws DWException;

}
