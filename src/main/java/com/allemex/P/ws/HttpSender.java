/*
 * Streams a raw application/octet-stream POST body over one HttpURLConnection. The constructor
 * only creates the connection object; StartSend opens it and the output stream, Send writes
 * chunks, and EndSend finishes the request and returns the response text. Calls must follow that
 * order, since Send and EndSend use the stream StartSend opens. GetHttpRequest instead saves the
 * response body to a file in the app directory.
 */
package com.allemex.P.ws;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class HttpSender {

	/**
	 * Stays null when the address is malformed or opening fails.
	 */
	HttpURLConnection urlConn = null;

	String PREFIX = "--", LINE_END = "\r\n";
	String BOUNDARY = UUID.randomUUID().toString();

	DataOutputStream outStream;

	public HttpSender(String adress) {
		try {
			URL url = new URL(adress);
			urlConn = (HttpURLConnection) url.openConnection();
		} catch (MalformedURLException e) {
			FoundationalTools.markException(e);
		} catch (IOException e) {
			FoundationalTools.markException(e);
		}
	}

	/**
	 * Returns true only after the output stream is obtained; a null connection ends in the generic
	 * catch and gives false.
	 */
	public boolean StartSend() {
		boolean result = false;
		try {

			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(true);
			urlConn.setRequestProperty("Content-Type","application/octet-stream");
			urlConn.connect();
			outStream = new DataOutputStream(urlConn.getOutputStream());

			result = true;
		} catch (UnsupportedEncodingException e) {
			FoundationalTools.markException(e);
		} catch (IOException e) {
			FoundationalTools.markException(e);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Closing the output stream completes the request body before the response code and body are
	 * read; lines are joined without separators, and on IOException whatever was read so far,
	 * possibly "", is returned.
	 */
	public String EndSend() {
		StringBuffer sb = new StringBuffer();
		try {
			outStream.flush();
			outStream.close();
			int res = urlConn.getResponseCode();
			FoundationalTools.LogE("Upload File ", "response code:" + res);

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					urlConn.getInputStream()));
			String line;

			while (true) {
				line = rd.readLine();
				if (line == null)
					break;
				sb.append(line);
			}
			rd.close();
			FoundationalTools.LogE("", sb.toString());
			urlConn.disconnect();
		} catch (IOException e) {
			FoundationalTools.markException(e);
		}
		return sb.toString();
	}

	/**
	 * Writes the first length bytes of content; false means the write failed.
	 */
	public boolean Send(byte[] content, int length) {
		boolean result = false;
		try {
			outStream.write(content, 0, length);
			result = true;
		} catch (UnsupportedEncodingException e) {
			FoundationalTools.markException(e);
		} catch (IOException e) {
			FoundationalTools.markException(e);
		}
		return result;
	}

	/**
	 * Copies the response body into fileName under the app path and returns that file, or null on
	 * IOException.
	 */
	public File GetHttpRequest(String fileName) {
		File files = null;
		try {
			InputStream istream = urlConn.getInputStream();
			FileUtils fileUtils = new FileUtils();
			String dirName = fileUtils.getAppPath();
			files = FileUtils.write2SDFromInput(dirName, fileName, istream);
			istream.close();
			urlConn.disconnect();
		} catch (IOException e) {
			FoundationalTools.markException(e);
		}
		return files;

	}
}
