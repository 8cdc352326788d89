package com.sina.model;

import java.io.Serializable;

/**
 * Summary of article.
 *
 */
public class Summary implements Serializable{
	/**
	 * The only field. It is written along with the Serializable object.
	 */
	public String pString;

}
