package com.obnelix.youtuberapp;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import youtubeapi.YouTubeApiStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	private final PausedExecutorService backgroundTasks = new PausedExecutorService();
	private YouTubeApiStub api;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
		api = new YouTubeApiStub(0, Paths.get("stubs/youtube-api/channels.txt"));
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("api_url", api.baseUrl()).apply();
	}

	@After
	public void tearDown() {
		api.stop();
	}

	private MainActivity open(String channel) {
		prefs.edit().putString("youtuber_1_name", channel).apply();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the loads that onCreate and onResume started, and delivers their results. */
	private void finishLoading() {
		backgroundTasks.runAll();
		shadowOf(getMainLooper()).idle();
	}

	private static ListView list(MainActivity activity) {
		return activity.findViewById(R.id.xml_list_pro);
	}

	private static List<String> titles(MainActivity activity) {
		ListView list = list(activity);
		List<String> titles = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			titles.add(((VideoInfo) list.getItemAtPosition(i)).getName());
		}
		return titles;
	}

	private static File channelFolder(String channel) {
		return new File(Environment.getExternalStorageDirectory(), "youtuberapp(free)/" + channel);
	}

	@Test
	public void mainScreenOpensWithListDialogAndBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Youtuber - samplechannel", activity.getTitle().toString());
		assertTrue(prefs.getBoolean("initialized", false));
		assertEquals("", prefs.getString("first_video", null));
		assertTrue(channelFolder("samplechannel").isDirectory());
		assertEquals(1, list(activity).getHeaderViewsCount());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.loading_title), shadowOf((AlertDialog) dialog).getTitle().toString());
		assertEquals(Color.LTGRAY, ((ColorDrawable) activity.findViewById(R.id.adView).getBackground()).getColor());

		finishLoading();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void latestVideosLoadInOrderUpToTheChosenNumber() {
		prefs.edit().putString("update_youtuber_1", "3").apply();
		MainActivity activity = open("samplechannel");
		finishLoading();

		assertEquals(asList("Seven tips for better videos", "Behind the scenes", "Answering your questions"),
				titles(activity));
		assertEquals("Seven tips for better videos", prefs.getString("first_video", null));
	}

	@Test
	public void unknownChannelEmptyPlaylistAndUnreachableServerGiveTheirRows() {
		MainActivity unknown = open("nosuchchannel");
		MainActivity quiet = open("quietchannel");
		MainActivity spaced = open("no such channel");
		finishLoading();
		assertEquals(singletonList("This youtuberapp does not have any videos"), titles(unknown));
		assertEquals(singletonList("This youtuberapp does not have any videos"), titles(spaced));
		assertEquals(new ArrayList<String>(), titles(quiet));

		api.stop();
		MainActivity offline = open("samplechannel");
		finishLoading();
		assertEquals(singletonList("Error. Try again later."), titles(offline));
	}

	@Test
	public void thumbnailsAreSavedInTheChannelFolderAndShownInTheRows() {
		prefs.edit().putBoolean("download_images", true).putString("update_youtuber_1", "2").apply();
		MainActivity activity = open("samplechannel");
		finishLoading();

		File saved = new File(channelFolder("samplechannel"), "Seven tips for better videos.jpg");
		assertTrue(saved.length() > 0);
		assertTrue(new File(channelFolder("samplechannel"), "Behind the scenes.jpg").length() > 0);
		ListView list = list(activity);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Seven tips for better videos", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		ImageView icon = row.findViewById(R.id.imgIcon);
		assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(((BitmapDrawable) icon.getDrawable()).getBitmap()));
		// Handed another array, the adapter shows that array's rows.
		((VideoInfo_Adapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.setVideoInfo(new VideoInfo[] { new VideoInfo("Only one", "", 0, "", "", "") });
		assertEquals(singletonList("Only one"), titles(activity));

		// A title that would land outside the channel's folder is not written; its row shows img_icon.
		MainActivity tricky = open("trickychannel");
		finishLoading();
		assertEquals(singletonList("../x"), titles(tricky));
		// (Robolectric's decodeFile leaves an empty file at a path it finds nothing at.)
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "youtuberapp(free)/x.jpg").length());
		icon = list(tricky).getAdapter().getView(1, null, list(tricky)).findViewById(R.id.imgIcon);
		assertEquals(R.drawable.img_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingARowOpensItsVideo() {
		MainActivity activity = open("samplechannel");
		// With loading cancelled, the placeholder row has no video to open.
		ShadowDialog.getLatestDialog().cancel();
		list(activity).performItemClick(null, 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		finishLoading();

		list(activity).performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list(activity).performItemClick(null, 2, 0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.youtube.com/watch?v=sampleVid06", view.getDataString());

		MainActivity error = open("nosuchchannel");
		finishLoading();
		list(error).performItemClick(null, 1, 0);
		assertEquals("http://www.youtube.com/", shadowOf(error).getNextStartedActivity().getDataString());
	}

	@Test
	public void menuUpdateRestartsTheScreen() {
		MainActivity activity = open("samplechannel");

		shadowOf(activity).clickMenuItem(0);

		assertTrue(activity.isFinishing());
		assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void menuPreferencesChangesTheChannel() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		finishLoading();

		shadowOf(main.get()).clickMenuItem(1);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		ShowSettingsActivity settings = Robolectric.buildActivity(ShowSettingsActivity.class, intent).setup().get();
		assertNotNull(settings.findPreference("update_youtuber_1"));
		assertNotNull(settings.findPreference("download_images"));
		((EditTextPreference) settings.findPreference("youtuber_1_name")).setText("cookingchannel");
		main.pause().resume();
		finishLoading();

		assertEquals("Youtuber - cookingchannel", main.get().getTitle().toString());
		assertEquals(asList("Quick pasta dinner", "Bread for beginners"), titles(main.get()));
	}

	@Test
	public void menuShareSendsTheShareText() {
		MainActivity activity = open("samplechannel");

		shadowOf(activity).clickMenuItem(2);

		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.share), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void streamHelpersCopyFetchAndRead() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(3, StreamUtils.copy(new ByteArrayInputStream("abc".getBytes()), out));
		assertEquals("abc", out.toString());
		assertEquals("a\nb\n", StreamUtils.convertStreamToString(new ByteArrayInputStream("a\r\nb".getBytes())));

		String channel = StreamUtils.convertStreamToString(
				StreamUtils.fetch(api.baseUrl() + "channels?part=contentDetails&forUsername=cookingchannel&key=k"));
		assertTrue(channel, channel.contains("\"uploads\":\"UUcooking02\""));
		// A non-2xx answer's body is returned too.
		assertTrue(StreamUtils.convertStreamToString(StreamUtils.fetch(api.baseUrl() + "nothing")).contains("404"));

		MainActivity activity = open("samplechannel");
		assertTrue(StreamUtils.readFile(activity, R.drawable.pd).toString().startsWith("\uFFFDPNG\n"));
	}
}
