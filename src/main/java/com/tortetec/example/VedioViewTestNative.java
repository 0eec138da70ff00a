/*
 * Plays the video whose address arrives in the launching Intent's "url" extra in a VideoView with
 * standard media controls, starting as soon as the activity is created. A separate static helper,
 * isNetFileAvailable, checks whether a URL can be opened for reading.
 */
package com.tortetec.example;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rjfksecond.sz.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class VedioViewTestNative extends Activity{  
    VideoView videoView;  
    MediaController mediaController;  
    private static String videoPath;
    private static String videoPathcopy;
     
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.myplayer);  
         
        // The Intent must carry a "url" string extra, because the replace below is called on it
        // directly.
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("url");
        // Replaces every MOVIE in the path with MovieShare, so a path ending /MOVIE/a.mp4 becomes
        // /MovieShare/a.mp4.
        videoPathcopy= videoPath.replace("MOVIE", "MovieShare");
        Uri uri = Uri.parse(videoPath);
        videoView = (VideoView) this.findViewById(R.id.video);  
         
        // The controller and the view are linked both ways, so the on-screen controls drive this
        // view's playback.
        mediaController = new MediaController(this);  
        videoView.setMediaController(mediaController);  
        mediaController.setMediaPlayer(videoView);  
        videoView.setVideoURI(uri);  
        videoView.requestFocus();   
        videoView.start();  
         
    }  
    /**
     * True only if opening strUrl yields an input stream; a malformed URL or any other IOException
     * gives false. Nothing is read, and an opened stream is closed before returning.
     */
    public static boolean isNetFileAvailable(String strUrl) {
        InputStream netFileInputStream = null;
        boolean isNetFileAvailable = false;
        boolean closeInputStreamFlag = false;
        try {
            URL url = new URL(strUrl);

            URLConnection urlConn = url.openConnection();

            netFileInputStream = urlConn.getInputStream();

        } catch (IOException e) {
            isNetFileAvailable = false;
            closeInputStreamFlag = true;
        } finally {
            if (closeInputStreamFlag && null != netFileInputStream) {
                try {
                    netFileInputStream.close();
                } catch (IOException e) {
                    ;
                }
            }
        }

        if (null == netFileInputStream) {
            isNetFileAvailable = false;
            closeInputStreamFlag = true;
        } else {
            isNetFileAvailable = true;
            try {
                netFileInputStream.close();
            } catch (IOException e) {
                ;
            }
        }

        return isNetFileAvailable;
    }
}
