/*
 * Request body that attaches organization, role and user authorization entries to one template,
 * identified by templateId. Bean validation requires the id, and @Valid on each list makes every
 * AuthDTO element be checked against its own constraints.
 */
package com.drarenor.athena.semc.dto.menu;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Range;

@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Builder
@Getter
@Setter
public class SaveTemplateAuthReq implements Serializable {
    private static final long serialVersionUID = 2938621469132089762L;

    @NotNull(message = "templateId cannot be null")
    private Long templateId;

    /**
     * None of the three lists is itself required, so a null or empty list passes validation and
     * only the elements that are present are checked.
     */
    @Valid
    private List<AuthDTO> orgList;

    @Valid
    private List<AuthDTO> roleList;

    @Valid
    private List<AuthDTO> userList;


    @ToString
    @EqualsAndHashCode
    @Setter
    public static class AuthDTO {
        @NotNull(message = "authId cannot be null")
        private Long authId;

        @NotBlank(message = "authName cannot be null")
        private String authName;

        /**
         * Both bounds are inclusive: 1, 2 and 3 pass, while 0 or 4 fails with the range message.
         */
        @NotNull(message = "authType cannot be null")
        @Range(min = 1, max = 3, message = "authType is illegality")
        private Integer authType;

        public Long getAuthId() {
            return authId;
        }

        public String getAuthName() {
            return authName;
        }

        public Integer getAuthType() {
            return authType;
        }
    }
}
