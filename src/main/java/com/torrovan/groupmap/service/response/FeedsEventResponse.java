/*
 * Pairs a list of FeedEvent items with an image path; both start null.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.FeedEvent;

import java.util.ArrayList;

public class FeedsEventResponse extends Response{
	public String imagePath ;
	public ArrayList<FeedEvent> events ;
}
