/*
 * Streams a binary POST body to one URL over a single HttpURLConnection opened in the constructor.
 * Calls must run in order: StartSend configures and connects the connection and opens the output
 * stream, Send writes chunks to it, and EndSend flushes and closes it, reads the whole response
 * and disconnects. GetHttpRequest instead saves the response body as a file under /sdcard/PIC/.
 */
package com.allemex.galdalio.broadcaster;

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

//音频Http发送类
public class AudioHttpSender
{
    HttpURLConnection urlConn = null;

    /**
     * A malformed address or a failure to open is only recorded, and urlConn stays null.
     */
    public AudioHttpSender(String adress) {
        try {
            URL url = new URL(adress);
            urlConn = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            FoundationalTools.markException(e);
        } catch (IOException e) {
            FoundationalTools.markException(e);
        }
    }

    DataOutputStream outStream;

    public void StartSend() {
        // Every request setting is applied before connect(), because HttpURLConnection does not
        // accept them once connected; the octet-stream type matches the raw bytes written by Send.
        try {
            // 设置是否向HttpURLConnection输出，因为这个是post请求，参数要放在
            // http正文内，因此需要设为true, 默认情况下是false;
            urlConn.setDoOutput(true);
            // 设置是否从httpUrlConnection读入，默认情况下是true;
            urlConn.setDoInput(true);
            // 设定请求的方法为"POST"，默认是GET
            urlConn.setRequestMethod("POST");
            // Post 请求不能使用缓存
            urlConn.setUseCaches(false);
            // 设置本次连接是否自动处理重定向
            urlConn.setInstanceFollowRedirects(true);
            // 设置请求头类型
            urlConn.setRequestProperty("Content-Type", "application/octet-stream");
            // 建立通信的tcp通道
            urlConn.connect();
            // 得到输出流，用来写入call的参数
            outStream = new DataOutputStream(urlConn.getOutputStream());
        } catch (UnsupportedEncodingException e) {
            FoundationalTools.markException(e);
        } catch (IOException e) {
            FoundationalTools.markException(e);
        }
    }

    /**
     * Closing the output stream ends the request body, and the response is then read to its end
     * before disconnecting. Returns true in every case, including when an IOException is thrown.
     */
    public boolean EndSend() {
        try {
            // flush出该流的缓冲
            outStream.flush();

            // 关闭输出流
            outStream.close();
            // 读取响应结果
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String line;
            StringBuffer sb = new StringBuffer();
            // 从返回的内容中读数据
            while ((line = rd.readLine()) != null) {
                // 将返回的值累加到一个字符串中
                sb.append(line);
            }
            // 关闭缓冲字符流
            rd.close();
            // 断开连接
            urlConn.disconnect();
        } catch (IOException e) {
        }
        return true;
    }

    /**
     * Writes the first Length bytes of content; StartSend must have created outStream first.
     */
    public void Send(byte[] content, int Length) {
        try {
            outStream.write(content, 0, Length);
        } catch (UnsupportedEncodingException e) {
            FoundationalTools.markException(e);
        } catch (IOException e) {
            FoundationalTools.markException(e);
        }
    }

    /**
     * Copies the connection's response into a file named name under /sdcard/PIC/ through
     * FileUtils; returns null when getting the stream or writing the file throws.
     */
    public File GetHttpRequest(final String name) {
        File file = null;
        try {
            // 得到输入流
            InputStream inputStream = urlConn.getInputStream();
            String path = "/sdcard/PIC/";
            file = FileUtils.write2SDFromInput(path, name, inputStream);
            inputStream.close();
            urlConn.disconnect();
        } catch (IOException e) {
            FoundationalTools.markException(e);
        }
        return file;
    }
}
