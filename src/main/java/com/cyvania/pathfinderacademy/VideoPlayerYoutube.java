/*
 * Plays one YouTube video and shows its details from four intent extras: videoTitle,
 * videoDescription, videoBy and videoFile. onCreate sets up a toolbar with a back arrow that
 * finishes the screen. It fills the three text views, turning the description's HTML markup into
 * styled text. It then loads the YouTube embed page for the video id into a WebView with
 * JavaScript on. No network request is made besides the WebView load.
 */
package com.cyvania.pathfinderacademy;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Plays a YouTube video through its embed page in a WebView, with the video's title, author and
 * description below.
 */
public class VideoPlayerYoutube extends AppCompatActivity {

    private Bundle extras;
    private WebView youtubeWebView;
    private TextView videoTitle, videoDescription, videoBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_player_youtube);

        // All four values come from these extras; none is checked for absence.
        extras = getIntent().getExtras();

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.backicon));
            }
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        TextView title = findViewById(R.id.toolbar_name);
        title.setText("");

        videoTitle = findViewById(R.id.videoTitle);
        videoTitle.setText(extras.getString("videoTitle"));

        videoDescription = findViewById(R.id.videoDescription);
        // fromHtml renders tags in the description, so markup from the server displays as
        // formatting instead of raw text.
        videoDescription.setText(Html.fromHtml(extras.getString("videoDescription")));

        videoBy = findViewById(R.id.videoBy);
        videoBy.setText("By " + extras.getString("videoBy"));

        // videoFile holds the YouTube video id
        youtubeWebView = findViewById(R.id.youtubeWebView);
        youtubeWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        youtubeWebView.setWebViewClient(new WebViewClient());
        // The embed URL is built by appending the id as given, so the extra must be a bare video
        // id, not a full URL.
        youtubeWebView.loadUrl("https://www.youtube.com/embed/" + extras.getString("videoFile"));
    }
}
