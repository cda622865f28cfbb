/*
 * A value holder for one video's name, URL, view count, and thumbnail, icon and root strings, all
 * set once in the constructor with no setters; the adapter reads the name, icon and root.
 */
package com.obnelix.youtuberapp;

public class VideoInfo {
	
	
	  private String vid_name, vid_url,vid_thumb,vid_icon,vid_root;
	  private int vid_views;

	public VideoInfo(String name, String url,int views,String vidthumb,String vidicon,String vidroot) {
		super();
		this.vid_name = name;
		this.vid_url = url;
		this.vid_views = views;
		this.vid_thumb=vidthumb;
		this.vid_icon=vidicon;
		this.vid_root=vidroot;
		
	}

	public String getName() {
		return vid_name;
	}

	public String getURL() {
		return vid_url;
	}
	public int getViews() {
		return vid_views;
	}
	public String getVidThumb(){

		return vid_thumb;
	}
	public String getVidicon(){
		return vid_icon;
	}
	public String getVidRoot(){
		return vid_root;
	}

}
