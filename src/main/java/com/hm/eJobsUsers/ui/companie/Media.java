/*
 * Plain data holder for one gallery entry: title, order, a type code and source and thumbnail
 * URLs. The constants name type codes 1 and 2.
 */
package com.hm.eJobsUsers.ui.companie;

public class Media 
{
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;
	public String title;
	public String media;
	public int media_type;
	public int order;
	public String src;
	public String thumb_src;
	public String video_thumb_url;
	public String url;
}
