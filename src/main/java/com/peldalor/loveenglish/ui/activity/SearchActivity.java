/*
 * Searches audio stories by keyword, shows the matches as a grid of cover images, and on a tap
 * either opens AudioTwoActivity for an already downloaded file or downloads the MP3 to external
 * storage behind a progress ring. The flow runs handleClick, then searchAudio, then
 * processSearchResult, which installs the adapter and the tap listener. Each tap copies the item's
 * fields into activity fields and calls downloadAndPlay, which asks DownloadRecordManager for a
 * saved path. That path, selectedPosition and the copied fields are shared state, read later by
 * startAudioActivity and the download callbacks.
 */
package com.peldalor.loveenglish.ui.activity;

import okhttp3.Call;
import okhttp3.Request;

import android.content.Intent;
import android.os.Environment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.base.BaseActivity;
import com.peldalor.loveenglish.bean.SearchResult;
import com.peldalor.loveenglish.data.download.DownloadRecordManager;
import com.peldalor.loveenglish.image.ImageLoader;
import com.peldalor.loveenglish.util.JsonUtils;

import java.io.File;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private ImageButton backButton;
    private ImageView searchButton;
    private EditText searchInput;
    private GridView gridView;

    /**
     * Maps an audio id to the local path of a finished download. The path is written when progress
     * reaches 100 and read by checkDownloaded.
     */
    private DownloadRecordManager downloadRecordStore;
    private SearchResultAdapter adapter;
    private SearchResult searchResult;
    /**
     * Replaced on every search. The adapter reads this field on each call rather than keeping a
     * copy, so it shows whatever list the last search stored.
     */
    private List<SearchResult.DataEntity> dataList;
    /**
     * Set as a side effect of checkDownloaded and then passed as "path" to the player, so
     * checkDownloaded must run before startAudioActivity.
     */
    private String downloadPath;
    private String question1;
    private String question2;
    private String titleOnPlay;
    private String imgUrlPlay;
    private String title;
    private String bookId;
    private String bgColor;
    // 当前选中的图片控件的位置
    private int selectedPosition = -1;


    @Override
    protected void initViews() {
        setContentView(R.layout.activity_search);
        downloadRecordStore = new DownloadRecordManager(this);
        backButton = (ImageButton) findViewById(R.id.ibu_back);
        searchButton = (ImageView) findViewById(R.id.search);
        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    private void searchAudio(String keyword) {
        OkHttpUtils.get().url("http://api.example/audio/searchAudio")
                .addParams("searchKeyWord", keyword)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.d("SearchActivity", "网络连接失败");
            }

            @Override
            public void onResponse(String response, int id) {
                Log.d("SearchActivity", "response=" + response);
                processSearchResult(response);
            }
        });
    }


    /**
     * 搜索成功的处理
     */
    private void processSearchResult(String response) {
        Gson gson = new Gson();
        searchResult = JsonUtils.fromJson(gson, response, SearchResult.class);
        if (searchResult == null) {
            return;
        }
        dataList = searchResult.getData();

        Log.d("SearchActivity", "processSearchDataFromServer: mDataList==" + dataList);
        // A null data list leaves the grid untouched. An empty list shows a toast, clears the
        // input and refreshes any existing adapter, which now reads the empty list and shows
        // nothing. A non-empty list gets a fresh adapter and listener every time.
        if (dataList != null) {
            if (dataList.size() == 0) {
                Toast.makeText(SearchActivity.this, "没有相应的数据", Toast.LENGTH_SHORT).show();
                searchInput.setText("");
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Log.d("SearchActivity", "processSearchDataFromServer: mDataList!=null==" + dataList);
                adapter = new SearchResultAdapter();
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // All item fields are copied before downloadAndPlay because
                        // startAudioActivity reads them from the activity fields, not from the
                        // list. getBook() must be non-null here.
                        String audoUrl = dataList.get(position).getUrl();
                        bgColor = dataList.get(position).getBgColor();
                        bookId = dataList.get(position).getBook().getId() + "";
                        imgUrlPlay = dataList.get(position).getImgUrlPlay();
                        title = dataList.get(position).getTitle();
                        question1 = dataList.get(position).getQuestion1();
                        question2 = dataList.get(position).getQuestion2();
                        titleOnPlay = dataList.get(position).getTitleOnPlay();
                        Log.d("SearchActivity", "onItemClick: bookId=" + bookId);
                        Log.d("SearchActivity", "onItemClick: audoUrl=" + audoUrl);
                        downloadAndPlay(view, audoUrl, position);

                        // This is set after downloadAndPlay returns, so during that call it still
                        // holds the previously tapped position. That is how a repeated tap on the
                        // same not-yet-downloaded item is recognised.
                        selectedPosition = position;
                    }
                });
            }
        }

    }


    /**
     * 列表点击的时候，已下载则进入播放页面，否则下载音频。
     */
    private void downloadAndPlay(final View view, String audoUrl, final int position) {
        // Files are saved as the audio id plus ".mp3" in the lesson folder on external storage,
        // and the same id is the record key.
        final String audioId = dataList.get(position).getId() + "";
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lesson/";
        boolean flag = checkDownloaded(audioId); // 检验是否下载过。


        // flag already means downloadPath is non-empty, so this branch runs only when a record
        // exists and the file is still there. Otherwise a download starts when the record exists
        // but the file is gone, or when nothing is recorded and this item was not the previous
        // tap. For example, tapping item 3 twice while its first download runs starts only one
        // download.
        if (flag && !(downloadPath != null && !new File(downloadPath).exists())) {
            // 如果已经下载过，且文件仍存在
            startAudioActivity();
        } else if (selectedPosition != position || flag) {//  如果没下载或者下载过，却被删除了。
            // 开始下载音频
            OkHttpUtils.get().url(audoUrl).build().execute(new FileCallBack(path, audioId + ".mp3") {

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void inProgress(float p, long total, int id) {
                    super.inProgress(p, total, id);
                    // p is a fraction from 0 to 1, so 0.456 becomes 45. The cast truncates, so
                    // only when p reaches 1.0 does this give 100 and record the path.
                    int mProgress = (int) (p * 100);
                    CircularProgressBar mRadiusBar = (CircularProgressBar) view.findViewById(R.id.radius_bar);
                    ImageView mStoryImage = (ImageView) view.findViewById(R.id.story_name);

                    mRadiusBar.setProgress(mProgress);
                    mRadiusBar.setVisibility(View.VISIBLE);
                    mStoryImage.setVisibility(View.INVISIBLE);
                    //下载完成后记录路径，并用图片替换进度条
                    if (mProgress == 100) {
                        // The path is recorded here rather than in onResponse. If several
                        // callbacks report 100, the same entry is simply written again.
                        downloadRecordStore.saveDownloadPath(audioId, path + audioId + ".mp3");
                        mRadiusBar.setVisibility(View.GONE);
                        mStoryImage.setVisibility(View.VISIBLE);
                    }

                    Log.e("SearchActivity", "inProgress :" + (int) (p * 100));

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
                    Log.e("SearchActivity", "onResponse :" + f.getAbsolutePath());
                }
            });
        }
    }

    /**
     * 开启音频的预览页面
     */
    private void startAudioActivity() {
        // Reads the fields set by the last tap and by checkDownloaded; the file path goes under
        // "path" and the title under "title1".
        Intent intent = new Intent(this, AudioTwoActivity.class);
        intent.putExtra("path", downloadPath);
        intent.putExtra("bgColor", bgColor);
        intent.putExtra("bookId", bookId);
        intent.putExtra("imgUrlPlay", imgUrlPlay);
        intent.putExtra("question_one", question1);
        intent.putExtra("question_two", question2);
        intent.putExtra("TitleOnPlay", titleOnPlay);
        intent.putExtra("title1", title);
        Log.d("SearchActivity", "path=" + downloadPath);
        startActivity(intent);
    }

    /**
     * 检查当前音频是否下载过
     */
    private boolean checkDownloaded(String audioId) {
        // A null or empty stored path both count as not downloaded.
        downloadPath = downloadRecordStore.getDownloadPath(audioId);
        Log.d("SearchActivity", "checkDownload: path=" + downloadPath);
        if (!TextUtils.isEmpty(downloadPath)) {
            return true;
        }
        return false;
    }

    @Override
    protected void handleClick(View v) {
        switch (v.getId()) {
            case R.id.ibu_back:
                finish();
                break;
            case R.id.search:
                // The input is trimmed, so whitespace-only input counts as empty and shows the
                // toast instead of sending a request.
                String s = searchInput.getText().toString().trim();
                if (s.isEmpty()) {
                    Toast.makeText(this, "请输入故事名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                searchAudio(s);
                break;
        }
    }

    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items come from the current dataList field, not from a list captured when
            // the adapter was created.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: the storylist layout is inflated only when no recycled view is
            // offered, and its child views are cached in the tag.
            SearchViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(SearchActivity.this, R.layout.storylist, null);
                holder = new SearchViewHolder();
                holder.storyImage = (ImageView) convertView.findViewById(R.id.story_name);
                holder.progressBar = (CircularProgressBar) convertView.findViewById(R.id.radius_bar);
                convertView.setTag(holder);
            } else {
                holder = (SearchViewHolder) convertView.getTag();
            }
            // The cover is loaded again on every bind, with the book drawable as both placeholder
            // and error image.
            String iconUrl = dataList.get(position).getImgUrl();
            ImageLoader.load(SearchActivity.this, iconUrl, R.drawable.book, R.drawable.book, holder.storyImage, 1);
            return convertView;
        }

        class SearchViewHolder {
            ImageView storyImage;
            CircularProgressBar progressBar;
        }
    }

}
