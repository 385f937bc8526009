/*
 * Requests feedback by message ids; validation rejects a null or empty list with the same message.
 */
package com.drarenor.athena.ania.dto.agile;

import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class AgileDataFeedBackQueryDto {

	@NotNull(message = "msgidServers不能为空")
	@Size(message = "msgidServers不能为空",min = 1)
	private List<String> msgidServers;
}
