/*
 * Static helpers for moving bytes and text. copy pumps one stream into another byte by byte and
 * counts the bytes, and fetch sends an HTTP GET and returns the response body as a stream.
 * convertStreamToString and readFile turn a stream or a raw resource into newline-terminated text.
 * Only fetch passes IOExceptions to the caller; the other helpers print them, swallow them or
 * return a fallback.
 */
package com.obnelix.youtuberapp;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StreamUtils {
	/**
	 * Copies one byte per read until end of stream and returns the number of bytes written. If an
	 * IOException occurs partway, the count covers only the bytes copied before it. Neither stream
	 * is closed.
	 */
	public static int copy(InputStream in, OutputStream out) {
		int n = 0;
		int c;
		try {
			while ((c = in.read()) != -1) {
				out.write(c);
				n++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return n;
	}

	public static InputStream fetch(String address)
			throws MalformedURLException, IOException {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(address);
		HttpResponse response = httpClient.execute(request);
		// The caller owns the returned body stream and must close it; passing it to
		// convertStreamToString does that.
		return (response.getEntity().getContent());
	}

	public static String convertStreamToString(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		StringBuilder stringBuilder = new StringBuilder();

		String line;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				// readLine strips line endings, so "a\r\nb" becomes "a\nb\n". An empty stream
				// yields "".
				stringBuilder.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed even when reading fails, so it cannot be reused
				// afterwards.
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return stringBuilder.toString();
	}
	
	public static CharSequence readFile(Activity activity, int id) {
	    BufferedReader in = null;
	    try {
	        in = new BufferedReader(new InputStreamReader(activity.getResources()
	                .openRawResource(id)));
	        String line;
	        StringBuilder buffer = new StringBuilder();
	        while ((line = in.readLine()) != null) {
	            buffer.append(line).append('\n');
	        }
	        // The builder itself is returned as the CharSequence. On an IOException the result is
	        // "", and the finally block still closes the reader.
	        return buffer;
	    } catch (IOException e) {
	        return "";
	    } finally {
	        closeStream(in);
	    }
	}

	/**
	 * Closes the specified stream.
	 * 
	 * @param stream The stream to close.
	 */
	private static  void closeStream(Closeable stream) {
	    // in stays null if opening the resource throws first, for example on an unknown id.
	    if (stream != null) {
	        try {
	            stream.close();
	        } catch (IOException e) {
	            // Ignore
	        }
	    }
	}
}
