/*
 * Declares EAI services that exercise service chaining: four numbered chain steps, four error
 * steps, an async service with a separate caller, and a set of bsN_M entries bound to dtd.vNM ids,
 * plus two methods marked EAICallback instead of EAIService. Every method takes a string map and a
 * raw body and returns a DWEAIResult. Only callAsync1 declares Exception rather than DWException.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAICallback;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface IServiceChainDemoService extends DWService {

    /**
     * Step ids are irregular: the first two use dotted words (chain.one, chain.two), while steps 3
     * and 4 use chain3 and chain4. Copy the ids as they stand rather than deriving them from the
     * step number.
     */
    @EAIService(id = "dtdapp.test.service.chain.one")
    DWEAIResult getServiceChainStep1(Map<String, String> queryMap, String body) throws DWException;

    @EAIService(id = "dtdapp.test.service.chain.two")
    DWEAIResult getServiceChainStep2(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtdapp.test.service.chain3")
    DWEAIResult getServiceChainStep3(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtdapp.test.service.chain4")
    DWEAIResult getServiceChainStep4(Map<String, String> parameter, String body) throws DWException;

    /**
     * The error variants use the ids chain.error1 through chain.error4, with the number attached
     * directly after "error".
     */
    @EAIService(id = "dtdapp.test.service.chain.error1")
    DWEAIResult getServiceChainStepError1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtdapp.test.service.chain.error2")
    DWEAIResult getServiceChainStepError2(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtdapp.test.service.chain.error3")
    DWEAIResult getServiceChainStepError3(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtdapp.test.service.chain.error4")
    DWEAIResult getServiceChainStepError4(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtdapp.test.service.async1")
    DWEAIResult getServiceChainAsync1(Map<String, String> parameter, String body) throws DWException;

    /**
     * This is the only method here that declares the broad Exception, so callers must handle any
     * checked exception, not just DWException.
     */
    @EAIService(id = "dtdapp.test.service.callasync1")
    DWEAIResult callAsync1(Map<String, String> parameter, String body) throws Exception;

    /**
     * Marked EAICallback with the id commom.callback, spelled as it stands; anything that refers
     * to this id must use that exact spelling.
     */
    @EAICallback(id = "commom.callback")
    DWEAIResult getServiceChainCallBack1(Map<String, String> parameter, String body) throws DWException;

    /**
     * Method names follow the version number in each id: bs1_1 binds dtd.v11, bs4_1_1 binds
     * dtd.v411 and bs6_1_1_1 binds dtd.v6111. Joining the digits of the name gives the id's
     * v-number; for example, bs5_3 gives dtd.v53.
     */
    @EAIService(id = "dtd.v11.product.bigdata.get")
    DWEAIResult bs1_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v12.product.service.list")
    DWEAIResult bs1_2(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v21.product.data.get")
    DWEAIResult bs2_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v22.product.service.get")
    DWEAIResult bs2_2(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v31.product.service.get")
    DWEAIResult bs3_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v32.product.name.get")
    DWEAIResult bs3_2(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v41.product.meta.get")
    DWEAIResult bs4_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v411.product.data.get")
    DWEAIResult bs4_1_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v42.service.inventory.detail")
    DWEAIResult bs4_2(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v51.product.inventory.detail")
    DWEAIResult bs5_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v52.service.inventory.query")
    DWEAIResult bs5_2(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v53.service.detail")
    DWEAIResult bs5_3(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v61.product.service.get")
    DWEAIResult bs6_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v62.product.name.get")
    DWEAIResult bs6_2(Map<String, String> parameter, String body) throws DWException;

    /**
     * Breaks the dtd.vNN pattern: this callback's id is b.s6.1.callback, which mirrors the name
     * bs6_1 it sits beside.
     */
    @EAICallback(id = "b.s6.1.callback")
    DWEAIResult bs6_1_callback(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v6111.product.info.detail")
    DWEAIResult bs6_1_1_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v71.product.data.get")
    DWEAIResult bs7_1(Map<String, String> parameter, String body) throws DWException;

    @EAIService(id = "dtd.v72.product.service.get")
    DWEAIResult bs7_2(Map<String, String> parameter, String body) throws DWException;
}
