package com.sina.model;

import java.io.Serializable;

/**
 * Model of the text of tag.
 *
 */
public class TagText implements Serializable{

	/**
	 * Plain Serializable holder with no parser; its public fields are set directly.
	 */
	public String url;
    public String content;
    public String picurl;
}
