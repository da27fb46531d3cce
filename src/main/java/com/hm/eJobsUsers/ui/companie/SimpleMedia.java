/*
 * Minimal gallery item read by both media pagers. It defaults to an image with an empty URL.
 */
package com.hm.eJobsUsers.ui.companie;

public class SimpleMedia 
{
	 public String url = ""; 
	 public String thumb;
	 public boolean isImage = true;
}
