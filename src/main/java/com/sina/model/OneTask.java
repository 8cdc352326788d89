/*
 * Serializable holder for one item of a task list, filled by Task.parseTask from the keys itemid,
 * name and detail.
 */
package com.sina.model;

import java.io.Serializable;

public class OneTask implements Serializable {

	public int itemId;
	public String name;
	public String detail;
}
