package com.drarenor.athena.atmc.http.restful.adsc;

import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.http.restful.adsc.model.SubmitDataCheckResDto;

/**
 * adsc的 请求服务
 *
 */
public interface AdscService {

    /**
     * 提交数据时判断是否影响无editRole的字段
     * @param submitActionDTO
     */
    public SubmitDataCheckResDto submitDataWithCheck(SubmitActionDTO submitActionDTO);

    /**
     * 删除提交缓存
     * @param submitActionDTO
     */
    public void removeData(SubmitActionDTO submitActionDTO);

}
