/*
 * Home screen that lists saved videos and reloads the list in onResume. The floating button opens
 * the gallery picker, and the chosen image's URI goes as a string to CreatVideoActivity. List
 * items are shared or deleted through the VideoAdapter callbacks this activity implements.
 * Pressing back first shows a rating dialog until that dialog reports a rating.
 */
package com.syneno.photoanimator.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.haitv.admob.AdmobController;
import com.syneno.photoanimator.R;
import com.syneno.photoanimator.adapter.VideoAdapter;
import com.syneno.photoanimator.common.Common;
import com.syneno.photoanimator.model.Video;
import com.syneno.photoanimator.utils.MethodUtils;

import company.librate.DialogFiveStars;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements VideoAdapter.onItemVideoClickListener {

    /**
     * Request code for the gallery picker; onActivityResult acts only on this code.
     */
    private static final int RESULT_LOAD_IMAGE = 0;
    private FloatingActionButton fabCreateVideo;
    private RecyclerView rcvVideo;
    private VideoAdapter videoAdapter;
    private ArrayList<Video> videos;
    private TextView tvThongbao, tvPolicy;

    private AdView adView;

    private DialogFiveStars fiveStarsDialog;

    private void initView() {

        tvPolicy = (TextView) findViewById(R.id.tvPolicy);
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://privacy-policy.example/");
                // Opens the policy page in whichever app handles ACTION_VIEW for that link.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        fiveStarsDialog = new DialogFiveStars(this, "support@example.com");

        videos = new ArrayList<>();
        rcvVideo = (RecyclerView) findViewById(R.id.rcvVideo);
        rcvVideo.setLayoutManager(new LinearLayoutManager(this));
        // The activity itself is passed as the listener, so item taps arrive in onItemShareClick
        // and onItemDeleteClick.
        videoAdapter = new VideoAdapter(this, videos, this);
        rcvVideo.setAdapter(videoAdapter);
        rcvVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll resets the adapter's play position to -1; the check skips the call
                // when it is already -1.
                if (videoAdapter.getPlay() != -1) {
                    videoAdapter.setPlay(-1);
                }
            }
        });
        fabCreateVideo = (FloatingActionButton) findViewById(R.id.fabCreateVideo);
        fabCreateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //quangcao
                AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.full_ads_unit_id), getBaseContext(), 2, 3);

                // Picks from external image content; the chosen item's URI returns through
                // onActivityResult with RESULT_LOAD_IMAGE.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        tvThongbao = (TextView) findViewById(R.id.tvThongbao);

        //quangcao
        adView = (AdView) findViewById(R.id.adView);
        AdmobController.adBanner(adView, getResources().getString(R.string.app_id), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void onBackPressed() {
        // Until the dialog reports a rating, back shows the dialog with setFinish(true) set first
        // instead of leaving; once rated, back behaves normally.
        if (!fiveStarsDialog.isRate()) {
            fiveStarsDialog.setFinish(true);
            fiveStarsDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, including the return from CreatVideoActivity, so a newly saved
        // video shows up; the new list replaces the field that onItemDeleteClick indexes into.
        videos = MethodUtils.getVideoInFolder(this);
        videoAdapter.setVideos(videos);
        // With no videos, the empty-list text and the banner are shown; with one or more, both are
        // hidden.
        if (videos.size() == 0) {
            tvThongbao.setVisibility(View.VISIBLE);

            //quangcao
            adView.setVisibility(View.VISIBLE);
        } else {
            tvThongbao.setVisibility(View.GONE);

            //quangcao
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Detects request codes
        if (data != null && resultCode == RESULT_OK && requestCode == RESULT_LOAD_IMAGE) {
            Uri uri = data.getData();
            Intent intent = new Intent(MainActivity.this, CreatVideoActivity.class);
            // Sent as a string under Common.URI_SEND, which CreatVideoActivity parses back with
            // Uri.parse.
            intent.putExtra(Common.URI_SEND, uri.toString());
            startActivity(intent);
        }
    }

    @Override
    public void onItemShareClick(String path, int position) {
        MethodUtils.shareFileVideo(this, path);
    }

    @Override
    public void onItemDeleteClick(String path, int position) {
        MethodUtils.deleteFile(this, path);
        // Looks up the element at position and removes that object, which drops the first equal
        // entry; position must fall within the list set by onResume or by an earlier delete.
        videos.remove(videos.get(position));
        videoAdapter.setVideos(videos);
    }
}
