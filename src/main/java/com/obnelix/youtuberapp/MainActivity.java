/*
 * Shows the latest uploads of one configured YouTube channel in a list under an ad banner, and
 * opens a tapped video through an ACTION_VIEW intent. onCreate does first-run setup and shows a
 * one-row placeholder list under a header, then cargarVideos shows a progress dialog and starts a
 * parseYoutube task; onResume rereads the preferences through prepararActivity and loads again.
 * The task works off the UI thread: it resolves the channel name to its uploads playlist, fetches
 * that playlist's items, can save thumbnails, and returns VideoInfo rows, or a message row on
 * failure. onPostExecute then replaces info_data and the adapter and dismisses the dialog, and the
 * click handler reads info_data with a one-row offset for the header.
 */
package com.obnelix.youtuberapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private ProgressDialog pd = null;

	private static String INITIALIZED = "initialized";
	private static String FIRST_VIDEO = "first_video";
    private static PendingIntent pendingIntent;
	
	/**
	 * One empty title, so before the first load finishes the list holds a single placeholder row.
	 */
	private String[] videos = new String[] { "" };
	private String video = "";
    private VideoInfo[] info_data;
	private VideoInfo_Adapter adapter = null;
	private View header = null;
	private ListView listView1;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPrefs;
	private ProgressDialog progress;
	/**
	 * A new task is created for every load, because an AsyncTask instance can run only once.
	 */
	private parseYoutube youtube;
	private String youtuberFolder;
	private String youtuberNumberVideos;
	File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_vids);

        // Anuncios

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

		progress = new ProgressDialog(this);

		// Fer primera inicialitzacio
		sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// On the first run only, the flags are stored and the root folder is created, so that
		// prepararActivity's single-level mkdir of the channel subfolder has a parent to create it
		// in.
		boolean initialized = sharedPrefs.getBoolean(INITIALIZED, false);

		if (initialized == false) {
			editor = sharedPrefs.edit();
			editor.putBoolean(INITIALIZED, true);
			editor.putString(FIRST_VIDEO, "");
			editor.apply();
			// If storage is not mounted, file stays null here and the null check below skips the
			// mkdir.
			if(Environment.getExternalStorageState().equals (Environment.MEDIA_MOUNTED))
            {
                file= new File(Environment.getExternalStorageDirectory(), "youtuberapp(free)");
            }
			if (file != null && !file.exists()) {
				file.mkdir();
			}
		}

		// Obtenir preferencies
		prepararActivity();

		// One VideoInfo per placeholder title, with an empty URL that the click handler ignores.
		info_data = new VideoInfo[videos.length];
		// set data for each video
		for (int i = 0; i < videos.length; i++) {
			info_data[i] = new VideoInfo(videos[i], "", 0, "","","youtuberapp(free)/"+this.youtuberFolder+"/");
		}

		adapter = new VideoInfo_Adapter(MainActivity.this,
				R.layout.listview_item_row, info_data);

		// Omplir el ListView
		listView1 = (ListView) findViewById(R.id.xml_list_pro);

		// Cargar header
		header = getLayoutInflater().inflate(R.layout.listview_header_row,
				null);
		// The header must be added before setAdapter; it takes list position 0, so row N of
		// info_data sits at position N+1.
		listView1.addHeaderView(header);

		listView1.setAdapter(adapter);

		// Nomes cridem l'activitat corresponent al pulsar un Item
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// La posicio 0 es el header; the placeholder row shown while loading has no URL
				if (position < 1 || info_data[position - 1].getURL().isEmpty()) {
					return;
				}

				String videoId = info_data[position - 1].getURL().split("=")[1];
				if (!videoId.equals("error")) {
				    video = "http://www.youtube.com/watch?v=" + videoId;
                }
                else
                {
                    video = "http://www.youtube.com/";
                }
				Uri uri = Uri.parse(video);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// Starts the first network load; the list is replaced when the task posts its result.
		cargarVideos();

	}

	/**
	 * Reads the channel name (default "samplechannel") and the video count (default "5", kept as a
	 * string because it is pasted straight into the request URL), then makes sure the channel's
	 * image folder exists, falling back to the cache directory when external storage is not
	 * mounted.
	 */
	void prepararActivity()
	{
		
		//Obtenir preferencies
		youtuberFolder = sharedPrefs.getString("youtuber_1_name", "samplechannel");
		setTitle("Youtuber - " + youtuberFolder);
		youtuberNumberVideos = sharedPrefs.getString("update_youtuber_1", "5");
		
		// obtenir directori per guardar les imatges
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(),
					"youtuberapp(free)/" + youtuberFolder);
		} else {
			file = getCacheDir();
		}
		if (!file.exists()) {
			file.mkdir();
		}
	}
	
	/**
	 * Must run on the UI thread, since it shows the dialog and starts the task; the dialog is
	 * dismissed in onPostExecute.
	 */
	void cargarVideos()
	{
	    progress.setTitle(getResources().getString(R.string.loading_title));
	    progress.setMessage(getResources().getString(R.string.loading_message));
	    progress.setIcon(R.drawable.pd);
	    progress.show();
	    youtube = new parseYoutube();
	    youtube.execute();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Runs each time the activity returns to the foreground, so a channel or count changed in
	    // ShowSettingsActivity takes effect on return.
	    prepararActivity();
	    cargarVideos();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, 0, 0, getResources().getString(R.string.update));
		menu.add(0, 1, 1, getResources().getString(R.string.Preferences_title));
		menu.add(0, 2, 2, getResources().getString(R.string.share_button));
	    return super.onCreateOptionsMenu(menu);
	}
	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem menuItem) {

	    switch (menuItem.getItemId()) {
	        case 0:
	        	// Update finishes this instance and restarts it with the same intent, which reruns
	        	// onCreate and a fresh load.
	        	finish();
	            startActivity(getIntent());
	            break;
	        case 1:
	        	Intent i = new Intent(this, ShowSettingsActivity.class);
	        	startActivity(i);
	        	break;
	        case 2:
	        	// Shares a fixed text resource as plain text through whichever app the user picks.
	        	Intent sendIntent = new Intent();
	        	sendIntent.setAction(Intent.ACTION_SEND);
	        	sendIntent.setType("text/plain");
	        	sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share));
	        	startActivity(sendIntent);
	        	break;
	        default:
	            return false;
	    }

	    return true;
	}
	private void showMessageNoVideosFound(String title, String message)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(
                MainActivity.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
	public class parseYoutube extends AsyncTask<ArrayList<VideoInfo>,Void,ArrayList<VideoInfo>>
	{
		/**
		 * Rows collected by this task; a new task starts with an empty list, so results of earlier
		 * loads never carry over.
		 */
		ArrayList<VideoInfo> temp = new ArrayList<VideoInfo>();
		@Override
		protected ArrayList<VideoInfo> doInBackground(ArrayList<VideoInfo>... params) {
			// Reads preferences again here because this runs on a worker thread and needs the
			// thumbnail flag and the API base URL, which defaults to the YouTube Data API v3 root.
			SharedPreferences sharedPrefs = PreferenceManager
			                .getDefaultSharedPreferences(getApplicationContext());
			boolean download_images = sharedPrefs.getBoolean("download_images",false);
			String api_url = sharedPrefs.getString("api_url", "https://www.googleapis.com/youtube/v3/");
			try {
		    	//Get id
		    	HttpClient hclient = new DefaultHttpClient();
				// First request: looks up the channel by username; the name is URL-encoded, so "my
				// channel" is sent as "my+channel".
				HttpUriRequest request = new HttpGet(
						api_url + "channels?part=contentDetails&" +
								"forUsername="+URLEncoder.encode(youtuberFolder, "UTF-8")+
								"&key=YOUR_API_KEY");
				// Obtener la respuesta en forma de String
				HttpResponse response = hclient.execute(request);
				String respuesta = StreamUtils.convertStreamToString(response
						.getEntity().getContent());
				// Tratar la respuesta como JSON
				JSONObject json = new JSONObject(respuesta);
				// An unknown name gives an empty items array, so getJSONObject(0) throws
				// JSONException and the result becomes the no-videos row.
				JSONArray jarray = json.getJSONArray("items");
				// Obtenemos las propiedades que queremos de cada
				// elemento del
				// Array
				String youtubeId = jarray.getJSONObject(0).getJSONObject("contentDetails").getJSONObject("relatedPlaylists").getString("uploads");
				
				//Get videos
				hclient = new DefaultHttpClient();
				  // Second request: lists the uploads playlist, with maxResults taken from the
				  // preference string, e.g. "5" asks for at most five items.
				  request = new HttpGet(
						api_url + "playlistItems?part=snippet&" +
								"playlistId="+youtubeId+
								"&maxResults="+youtuberNumberVideos+
								"&key=YOUR_API_KEY");
				// Obtener la respuesta en forma de String
				  response = hclient.execute(request);
				  respuesta = StreamUtils.convertStreamToString(response
						.getEntity().getContent());
				// Tratar la respuesta como JSON
				  json = new JSONObject(respuesta);
				  jarray = json.getJSONArray("items");
				  
				  // An empty playlist adds nothing, so the list ends up with no rows and no
				  // message.
				  if (jarray.length() > 0)
				  {
					  for (int i = 0 ; i < jarray.length() ; i++)
					  {
						  JSONObject videoInfo = jarray.getJSONObject(i);
						  JSONObject snippet = videoInfo.getJSONObject("snippet");
						  String title = snippet.getString("title");
						  // The value is unused, but getString throws JSONException when an item
						  // lacks a description, which stops the loop and appends the no-videos
						  // row after the rows collected so far.
						  snippet.getString("description");
						  
						  // The title of the first returned item is saved under FIRST_VIDEO.
						  if (i == 0)
						  {
							  //Save video for update
							  SharedPreferences.Editor editor_thread = sharedPrefs.edit();
							  if (!sharedPrefs.contains(FIRST_VIDEO))
							  {
								  editor_thread.putString(FIRST_VIDEO, "");
							  }
							  editor_thread.putString(FIRST_VIDEO, title);
							  editor_thread.apply();
						  }
						  // Rebuilds the watch URL from resourceId.videoId; the click handler
						  // later splits it at '='.
						  String url = "https://www.youtube.com/watch?v="+snippet.getJSONObject("resourceId").getString("videoId");
						  String thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");

						  //Descargarse imagen
						  if (download_images)
						  {
							  // The title becomes the file name, so two videos with the same title
							  // write to the same image file.
							  downloadFile(title,thumbnail);
						  }
						  // Title and URL are passed in the same order as the error rows below,
						  // with the channel folder path for the saved image.
						  temp.add(new VideoInfo(title,url, 0,thumbnail,title,"youtuberapp(free)/"+youtuberFolder+"/"));
					  }
				  }
			} catch (ClientProtocolException e) {
				// ClientProtocolException is a subclass of IOException, so it has to be caught
				// first to get the no-videos text rather than the retry text.
				e.printStackTrace();
				temp.add(new VideoInfo("This youtuberapp does not have any videos", "https://www.youtube.com/watch?v=error", 0,"","","youtuberapp(free)/"+youtuberFolder+"/"));
			} catch (IOException e) {
				e.printStackTrace();
				temp.add(new VideoInfo("Error. Try again later.", "https://www.youtube.com/watch?v=error", 0,"","","youtuberapp(free)/"+youtuberFolder+"/"));
			} catch (JSONException e) {
				e.printStackTrace();
				temp.add(new VideoInfo("This youtuberapp does not have any videos", "https://www.youtube.com/watch?v=error", 0,"","","youtuberapp(free)/"+youtuberFolder+"/"));
			}

			return temp;
		}
		/**
		 * Saves one thumbnail as <title>.jpg in the channel folder and returns true only when the
		 * copy completes.
		 */
		private boolean downloadFile(String filename,String link)
		{
			boolean result = false;

			try {
				throw new FileNotFoundException();
			} catch (FileNotFoundException e) {
				System.out
						.println("------------------ el fitxer dels ous no existex!"
								+ filename);

				try {
					File baseDir = new File(
							Environment.getExternalStorageDirectory()
									+ "/" + "youtuberapp(free)/"
									+ youtuberFolder);
					File target = new File(baseDir, filename + ".jpg");
					// A title such as "../x" resolves outside the channel folder, and the method
					// returns false without opening any connection.
					if (!target.getCanonicalPath().startsWith(
							baseDir.getCanonicalPath() + File.separator)) {
						return result;
					}
					System.out.println("opening connection");
					URL url = new URL(link);
					// get the output stream to write the file; both streams close on any exit
					try (InputStream in = url.openStream();
							FileOutputStream fos = new FileOutputStream(target)) {
						System.out.println("reading from resource and writing to file...");
						int length;
						// Copies in 1 KB chunks until read returns -1 at end of stream.
						byte[] buffer = new byte[1024]; // buffer for portion of data from connection
						while ((length = in.read(buffer)) > -1) {
							fos.write(buffer, 0, length);
						}
					}
					System.out.println("File downloaded");
					return true;
				} catch (MalformedURLException k) {
					k.printStackTrace();
				} catch (IOException k) {
					k.printStackTrace();
				}
				return result;
			}
		}
		@Override
	   protected void onPostExecute(ArrayList<VideoInfo> result) {
			// Runs on the UI thread; info_data is replaced before the new adapter is set, so the
			// click handler indexes the rows that are actually shown.
			info_data= result.toArray(new VideoInfo[result.size()]);
			adapter = new VideoInfo_Adapter(MainActivity.this,
					R.layout.listview_item_row, info_data);

			// Omplir el ListView
			listView1 = (ListView) findViewById(R.id.xml_list_pro);

			listView1.setAdapter(adapter);
			try {
		    	// The dialog is dismissed only if it is still showing; any exception raised while
		    	// dismissing is ignored.
		    	if (progress != null && progress.isShowing()) {
		    		progress.dismiss();
		    	}
		    } catch (IllegalArgumentException e) {
		    } catch (Exception e) {
		    }
		}
	}
}
