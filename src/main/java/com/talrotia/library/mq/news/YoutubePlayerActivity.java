/*
 * Plays one YouTube video, whose id and optional start offset in seconds come from intent extras,
 * in an embedded player started by hand with custom options. If the video cannot play in an
 * embedded player, it opens the watch URL at the same offset with ACTION_VIEW and closes itself.
 * The layout follows orientation: landscape hides the title bar and enters full screen, and
 * portrait shows the title and restores a full-width, wrap-height player. A full-screen listener
 * resizes the player on exit, and the screen name is logged once on create.
 */
package com.talrotia.library.mq.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.status.BaseActivity;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class YoutubePlayerActivity extends BaseActivity {
    /**
     * Kept in a field so onDestroy removes the same listener instance it added.
     */
    private YouTubePlayerFullScreenListener fullScreenListener;
    private LinearLayout playerTitleLayout;
    private String videoId = null;
    /**
     * Raw string extra, parsed to a float each time it is used, with 0 when it is empty or
     * unparseable.
     */
    private String videoStartSec = null;
    private YouTubePlayerView playerView;

    /**
     * Android calls this only when the activity handles configuration changes itself instead of
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(newConfig.orientation);
    }

    /**
     * While the player is full screen only the background changes. Otherwise landscape hides the
     * title and enters full screen, and portrait shows the title and resets the player size.
     */
    private void updateLayoutForOrientation(int orientation) {
        // Check the orientation and decide the layout logic based on that.
        changeWindowBackgroundColor(orientation == Configuration.ORIENTATION_PORTRAIT);
        if (playerView != null){
            if (!playerView.isFullScreen()) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (playerTitleLayout != null && playerTitleLayout.getVisibility() == View.VISIBLE) {
                        playerTitleLayout.setVisibility(View.GONE);
                    }
                    if (!playerView.isFullScreen()) {
                        playerView.enterFullScreen();
                    }
                } else {
                    if (playerTitleLayout != null && playerTitleLayout.getVisibility() == View.GONE) {
                        playerTitleLayout.setVisibility(View.VISIBLE);
                    }
                    // The cast requires the player's parent to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) playerView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerView.setLayoutParams(layoutParams);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobals.applyActivityTheme(this);
        AuxiliaryUtil.setTheme(this, false);
        setContentView(LayoutRes.com_talrotia_news_youtube_player);
        IconTextView backTitleTv = findViewById(ViewIds.back_title);
        backTitleTv.setText(AuxiliaryUtil.getString(StringRes2.com_talrotia_back));
        backTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playerTitleLayout = findViewById(ViewIds.player_title);
        playerView = findViewById(ViewIds.youtube_player_view);
        // The player view observes this activity's lifecycle, so it follows its lifecycle events.
        getLifecycle().addObserver(playerView);
        fullScreenListener = new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                playerTitleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // On leaving full screen in landscape, the player is sized to 16:9 from the
                // available height. Example: screenValue 1080 and a status bar of 60 give a height
                // of 1020 and a width of 1020*16/9 = 1813 with integer division; multiplying
                // before dividing keeps the precision.
                if(YoutubePlayerActivity.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
                    LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) playerView.getLayoutParams();
                    int height = AppGlobals.screenValue - AppGlobals.getStatusBarHeight();
                    int width = height * 16 / 9;
                    layoutParams.height = height;
                    layoutParams.width = width;
                    playerView.setLayoutParams(layoutParams);
                }else{
                    playerTitleLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams) playerView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerView.setLayoutParams(layoutParams);
                }
            }
        };
        playerView.addFullScreenListener(fullScreenListener);
        // With no videoId the player is never initialized, and only the layout and logging below
        // run.
        if (getIntent() != null) {
            videoId = getIntent().getStringExtra("videoId");
            videoStartSec = getIntent().getStringExtra("video_start_sec");
        }
        if (!TextUtils.isEmpty(videoId)) {
            IFramePlayerOptions options=new IFramePlayerOptions.Builder()
                    .controls(1)
                    .origin("https://example.com")
                    .build();
            // Automatic initialization is turned off so the player starts through the explicit
            // initialize call with these options.
            playerView.setEnableAutomaticInitialization(false);
            playerView.initialize(new AbstractYouTubePlayerListener() {
                @Override
                public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
                    super.onError(youTubePlayer, error);
                    // Only the embed-blocked error is handled here; any other error gets the
                    // default handling only.
                    if(error== PlayerConstants.PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER){
                        float videoSec=0f;
                        if (!TextUtils.isEmpty(videoStartSec)) {
                            videoSec = StringUtil.parseFloatWithDefault(videoStartSec, 0f);
                        }
                        // Example: a start extra of "12" gives 12.0, so the URL ends "&t=12.0s";
                        // without the extra it ends "&t=0.0s".
                        Uri uri=Uri.parse("https://www.youtube.com/watch?v=" + videoId+ "&t=" + videoSec + "s");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    // loadVideo starts the video from the parsed offset, or from 0 when there is
                    // none.
                    float videoSec=0f;
                    if (!TextUtils.isEmpty(videoStartSec)) {
                        videoSec = StringUtil.parseFloatWithDefault(videoStartSec, 0f);
                    }
                    youTubePlayer.loadVideo(videoId, videoSec);
                }
            }, options);
        }

        // Check the current orientation of the device and update the layout accordingly.
        updateLayoutForOrientation(getResources().getConfiguration().orientation);
        // The screen name gets RevampUtils.versionTag as a prefix only when swipeBackEnabled is
        // true.
        StringBuilder builder = new StringBuilder();
        if (RevampUtils.swipeBackEnabled) {
            builder.append(RevampUtils.versionTag);
        }
        // 调用埋点参数
        String logScreen = builder.append("Quote_CorpNews_RelNews_TV").toString();
        AppGlobals.logScreen(logScreen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the id and detaches the full-screen listener added in onCreate.
        videoId=null;
        playerView.removeFullScreenListener(fullScreenListener);
    }
}
