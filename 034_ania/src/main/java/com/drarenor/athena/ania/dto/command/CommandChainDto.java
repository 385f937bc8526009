/*
 * Request body for a command chain. Bean validation rejects an empty assistant or command list and
 * a blank name. check() then enforces count, length and uniqueness rules on the commands and
 * returns a failure for the first rule broken, else success.
 */
package com.drarenor.athena.ania.dto.command;

import com.drarenor.athena.ania.common.ResultBean;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class CommandChainDto implements Serializable {

    @ApiModelProperty("指令链ID")
    private String id;

    @ApiModelProperty("助理ID集合")
    @NotEmpty(message = "Assistant Empty")
    private List<String> assistants;

    @ApiModelProperty("名称")
    @NotBlank(message = "Name Blank")
    private String name;

    @ApiModelProperty("助理ID集合")
    @NotEmpty(message = "Commands Empty")
    private List<String> commands;

    /**
     * Expects validation to have run first, since size() needs a non-null list and
     * Collections.min/max throw on an empty one.
     */
    public ResultBean<?> check() {
        // Up to 20 commands pass; 21 fails before any content is examined.
        if (this.commands.size() > 20) {
            return ResultBean.fail("指令数量超过最大20限制");
        }
        // Blank entries (null, empty or whitespace-only) map to 0, so ["a", " ", "abc"] gives [1,
        // 0, 3] and the minimum check below fails.
        List<Integer> indexList = this.commands.stream().map(text -> StringUtils.isBlank(text) ? 0 : text.length()).collect(Collectors.toList());
        // 列表最小值不能为0，否则空字符串
        int minNum = Collections.min(indexList);
        if (minNum == 0) {
            return ResultBean.fail("内容为空");
        }
        // 列表最大值不能大于50个字符长度
        int maxNum = Collections.max(indexList);
        if (maxNum > 50) {
            return ResultBean.fail("内容超过字符长度最大50限制");
        }
        // 列表判断不能重复
        List<String> collect = this.commands.stream().distinct().collect(Collectors.toList());
        if (collect.size() != this.commands.size()) {
            return ResultBean.fail("内容重复");
        }
        return ResultBean.success();
    }
}
