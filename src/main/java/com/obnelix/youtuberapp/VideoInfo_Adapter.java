/*
 * Supplies VideoInfo rows to a list view. Each row shows a title and an icon decoded from a JPEG
 * on external storage, or a bundled drawable when decoding gives nothing. Rows are recycled
 * through a holder kept in the view tag. setVideoInfo replaces the array and the superclass list
 * together, so the row count and getView's indexing stay in step.
 */
package com.obnelix.youtuberapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoInfo_Adapter extends ArrayAdapter<VideoInfo>{
	
	Context context;
    int layoutResourceId;
    
    VideoInfo videoInfo[] = null;
 
    /**
     * A list of the same rows is handed to the superclass, which supplies the row count;
     * setVideoInfo replaces both. getView reads the rows from this field.
     */
    public VideoInfo_Adapter(Context context, int layoutResourceId, VideoInfo[] videoInfo) {
        super(context, layoutResourceId, new ArrayList<VideoInfo>(Arrays.asList(videoInfo)));
        this.layoutResourceId = layoutResourceId;
        this.videoInfo = videoInfo;
        this.context = context;
        
        
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vidview = convertView;
        VideoInfoHolder holder = null;
          
        if(vidview == null)
        {
                // The cast requires the context to be an Activity; any other Context throws
                // ClassCastException here.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                vidview = inflater.inflate(layoutResourceId, parent, false);
                
                holder = new VideoInfoHolder();
                holder.imgIcon = (ImageView)vidview.findViewById(R.id.imgIcon);
                holder.txtTitle = (TextView)vidview.findViewById(R.id.txtTitle);
                
                // Keeping the holder on the row lets recycled rows skip the findViewById lookups.
                vidview.setTag(holder);
        }
        else
        {
            holder = (VideoInfoHolder)vidview.getTag();
        }
         
        // Rows are read from the array, not the superclass list, so position must be valid for
        // both.
        VideoInfo video = videoInfo[position];
        holder.txtTitle.setText(video.getName());
        String vidIconName=video.getVidicon();
        Bitmap bp = null;
        // Load the cached icon from external storage; fall back to the bundled icon
        try{
        // Root and icon are joined with no separator: root "videos/" and icon "abc" give
        // "<external>/videos/abc.jpg". decodeFile returns null when the file is missing or
        // unreadable. Catching Error also covers out-of-memory failures on large images, leaving
        // bp null.
        bp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/"+(video.getVidRoot())+(vidIconName)+".jpg");
        }catch(Error e){

        }
        if(bp!=null) {
            holder.imgIcon.setImageBitmap(bp);
        }else{
        	holder.imgIcon.setImageResource(R.drawable.img_icon);
        }
         
        return vidview;
    }
    
    static class VideoInfoHolder
    {
        ImageView imgIcon;
        TextView txtTitle;
    }
    
    public void setVideoInfo(VideoInfo[] videoInfo){
    	this.videoInfo = videoInfo;
    	// The superclass list is rebuilt so that getCount matches the new array length.
    	clear();
    	addAll(videoInfo);
    }
}
