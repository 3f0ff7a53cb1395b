/*
 * Carries a list of Inspica items, which is null until set.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.Inspica;

import java.util.ArrayList;

public class InspicaResponse extends Response{
	public ArrayList<Inspica> inspicas;

}
