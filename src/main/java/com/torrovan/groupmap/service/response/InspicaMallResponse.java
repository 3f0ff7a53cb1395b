/*
 * Carries a list of InspicaMall items, which is null until set.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.InspicaMall;

import java.util.ArrayList;

public class InspicaMallResponse extends Response{
	public ArrayList<InspicaMall> inspicas;

}
