/*
 * Holds one parsed tag: its id, title and TagText entries.
 */
package com.sina.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskRefertTag implements Serializable{
	public int tagId;
	public String tagTitle;
	public ArrayList<TagText> tagTextArrayList;
}
