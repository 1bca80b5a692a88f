/*
 * Lists the stories of one book as a grid of covers and, on a tap, either opens AudioTwoActivity
 * for an audio file already recorded as downloaded or downloads the MP3 behind a progress ring on
 * the tapped cell. initData shows the book name and requests the list for the bookId passed in the
 * intent, and parseStoryList installs the adapter and the tap listener. Each tap copies the item's
 * fields into activity fields, then downloadAndPlay consults DownloadRecordManager. Its lookup
 * also fills the path field that startAudioActivity forwards.
 */
package com.peldalor.loveenglish.ui.activity;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.base.BaseActivity;
import com.peldalor.loveenglish.bean.StoryList;
import com.peldalor.loveenglish.data.download.DownloadRecordManager;
import com.peldalor.loveenglish.image.ImageLoader;
import com.peldalor.loveenglish.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;

public class StoryActivity extends BaseActivity {
    private ImageButton backButton;
    private GridView gridView;
    private TextView storyNameView;
    private DownloadRecordManager downloadRecordStore;
    private Gson gson;
    private StoryListAdapter adapter;
    private ArrayList<StoryList.DataEntity> storyItems;
    private StoryList storyList;
    private String name;
    // 当前选中的图片控件的位置
    private int selectedPosition = -1;
    /**
     * Filled by checkDownloaded with the stored local file path. downloadAndPlay has a local
     * variable of the same name for the target folder, so only checkDownloaded writes this field.
     */
    private String path;
    private String question1;
    private String question2;
    private String title;
    private String id;

    private String bookId;
    private String imgUrlPlay;
    /**
     * This default colour is forwarded until a tap copies an item's own colour.
     */
    private String bgColor = "#cee7e8";
    private String mp3Url;

    private String titleOnPlay;
    private float progress;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_story);
        // A missing int extra yields -1, which is sent to the server as the string "-1".
        bookId = getIntent().getIntExtra("bookId", -1) + "";
        name = getIntent().getStringExtra("name");
        downloadRecordStore = new DownloadRecordManager(this);
        storyNameView = (TextView) findViewById(R.id.story_name);
        backButton = (ImageButton) findViewById(R.id.ibu_back);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        storyNameView.setText(name);
        // Runs after initViews has set bookId, which the request depends on.
        loadStoryList();
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.ibu_back:
                finish();
                break;
        }
    }

    private void loadStoryList() {
        OkHttpUtils.get().url("http://api.example/audio/bookAudio")
                .addParams("bookId", bookId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int id) {
                //解析响应结果的Json字符串
                parseStoryList(response);
            }
        });

    }

    /**
     * 解析根据图书id获取的故事列表
     */
    private void parseStoryList(String response) {
        gson = new Gson();
        storyList = JsonUtils.fromJson(gson, response, StoryList.class);
        if (storyList == null) {
            return;
        }
        // getData must return an ArrayList, or this cast throws ClassCastException.
        storyItems = (ArrayList<StoryList.DataEntity>) storyList.getData();

        // A null list leaves the grid without an adapter, while an empty list installs an adapter
        // that shows nothing.
        if (storyItems != null) {
            adapter = new StoryListAdapter();
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    bgColor = storyItems.get(position).getBgColor();
                    String audoUrl = storyItems.get(position).getUrl();
                    imgUrlPlay = storyItems.get(position).getImgUrlPlay();
                    question1 = storyItems.get(position).getQuestion1();
                    Log.d("StoryActivity", "onItemClick: question_one=" + question1);
                    question2 = storyItems.get(position).getQuestion2();
                    titleOnPlay = storyItems.get(position).getTitleOnPlay();
                    title = storyItems.get(position).getTitle();
                    // StoryActivity.this is needed because the listener's own id parameter hides
                    // the field.
                    StoryActivity.this.id = storyItems.get(position).getId();
                    mp3Url = storyItems.get(position).getUrl();
                    Log.d("StoryActivity", "onItemClick: audoUrl" + audoUrl);
                    downloadAndPlay(view, audoUrl, position);
                    // 记录上次点击的位置记录
                    selectedPosition = position;

                }
            });
        }
    }


    /**
     * 列表点击的时候，已下载则进入播放页面，否则下载音频。
     */
    private void downloadAndPlay(final View view, String audoUrl, final int position) {
        final String audioId = storyItems.get(position).getId();
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lesson/";
        boolean flag = checkDownloaded(audioId);
        // The decision rests on the saved record alone; whether the file is still on disk is not
        // checked here.
        if (flag) {
            // 如果已经下载过
            startAudioActivity();
            return;
        }

        // 实现逻辑去重，如果上次记录的和这次点击的相同，就不做任何处理
        if (selectedPosition == position) {
            // selectedPosition still holds the previous tap, because the listener updates it only
            // after this call returns. For example, tapping item 2 twice before its download ends
            // starts one download, while tapping 2 and then 5 starts two.
            return;
        }


        // 开始下载音频
        OkHttpUtils.get().url(audoUrl).build().execute(new FileCallBack(path, audioId + ".mp3") {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void inProgress(float p, long total, int id) {
                super.inProgress(p, total, id);
                // p runs from 0 to 1 and the cast truncates, so 0.456 shows 45 and only p reaching
                // 1.0 gives 100.
                int mProgress = (int) (p * 100);
                CircularProgressBar mRadiusBar = (CircularProgressBar) view.findViewById(R.id.radius_bar);
                ImageView mStoryImage = (ImageView) view.findViewById(R.id.story_name);

                mRadiusBar.setProgress(mProgress);
                mRadiusBar.setVisibility(View.VISIBLE);
                mStoryImage.setVisibility(View.INVISIBLE);
                //下载完成后记录路径，并用图片替换进度条
                if (mProgress == 100) {
                    // The path is recorded here rather than in onResponse, so the next tap on this
                    // item finds it and goes to the player.
                    downloadRecordStore.saveDownloadPath(audioId, path + audioId + ".mp3");
                    mRadiusBar.setVisibility(View.GONE);
                    mStoryImage.setVisibility(View.VISIBLE);
                }
                Log.e("StoryActivity", "inProgress :" + (int) (p * 100));

            }

            // 下载失败
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                view.findViewById(R.id.radius_bar).setVisibility(View.GONE);
                view.findViewById(R.id.story_name).setVisibility(View.VISIBLE);
                // 下载失败后，再次点击可重新下载
                if (selectedPosition == position) {
                    selectedPosition = -1;
                }
            }

            @Override
            public void onResponse(File f, int id) {
                Log.e("StoryActivity", "onResponse :" + f.getAbsolutePath());
            }
        });
    }

    /**
     * Forwards the fields from the last tap, the path found by checkDownloaded, the item id as
     * "mid" and the remote URL as "mp3path".
     */
    private void startAudioActivity() {
        Intent intent = new Intent(this, AudioTwoActivity.class);
        intent.putExtra("bgColor", bgColor);
        intent.putExtra("path", path);
        intent.putExtra("bookId", bookId);
        intent.putExtra("imgUrlPlay", imgUrlPlay);
        intent.putExtra("question_one", question1);
        intent.putExtra("question_two", question2);
        intent.putExtra("TitleOnPlay", titleOnPlay);
        intent.putExtra("title1", title);
        intent.putExtra("mid", id);
        intent.putExtra("mp3path", mp3Url);
        Log.d("StoryActivity", "path=" + path);
        startActivity(intent);
    }

    /**
     * 检查当前音频是否下载过
     */
    private boolean checkDownloaded(String audioId) {
        // The lookup result replaces path even when it is null or empty, and either of those
        // counts as not downloaded.
        path = downloadRecordStore.getDownloadPath(audioId);
        if (!TextUtils.isEmpty(path)) {
            return true;
        }
        return false;
    }

    private class StoryListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return storyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return storyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 展示图片列表
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder reuse: the storylist layout is inflated only when no recycled view is
            // offered, and its child views are cached in the tag.
            StoryViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(StoryActivity.this, R.layout.storylist, null);
                holder = new StoryViewHolder();
                holder.storyImage = (ImageView) convertView.findViewById(R.id.story_name);
                holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.radius_bar);

                convertView.setTag(holder);
            } else {
                holder = (StoryViewHolder) convertView.getTag();
            }
            // The cover is loaded again on every bind, with the book drawable as both placeholder
            // and error image.
            String urlStr = storyItems.get(position).getImgUrl();
            ImageLoader.load(StoryActivity.this, urlStr, R.drawable.book, R.drawable.book, holder.storyImage, 1);
            Log.d("StoryActivity", "mProgress=" + progress);
            return convertView;
        }

        class StoryViewHolder {
            ImageView storyImage;
            CircularProgressBar progressBar;

        }
    }
}
