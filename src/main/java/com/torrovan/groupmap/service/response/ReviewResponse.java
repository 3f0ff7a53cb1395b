/*
 * Carries a list of Comment items, which is null until set.
 */
package com.torrovan.groupmap.service.response;

import com.torrovan.groupmap.service.model.Comment;

import java.util.ArrayList;

public class ReviewResponse extends Response{
	public ArrayList<Comment> comments ;
}
