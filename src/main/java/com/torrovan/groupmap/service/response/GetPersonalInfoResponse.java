/*
 * Carries a single Profile, which is null until set.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.Profile;

public class GetPersonalInfoResponse extends Response {
	public Profile profile ;
}
