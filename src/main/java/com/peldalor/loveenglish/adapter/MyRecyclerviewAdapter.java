/*
 * Binds each StoryList entry to a storylist cell that shows only the entry's image, and reports
 * taps through an optional OnItemClickListener. The listener field is read when a tap happens, not
 * when the row is bound. Setting it after binding therefore still takes effect.
 */
package com.peldalor.loveenglish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.bean.StoryList;
import com.peldalor.loveenglish.image.ImageLoader;

import java.util.List;

/**
 * 播放页底部的一排故事，格子与故事列表相同（storylist）
 */
public class MyRecyclerviewAdapter extends RecyclerView.Adapter<MyRecyclerviewAdapter.StoryViewHolder> {
    private final List<StoryList.DataEntity> stories;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public MyRecyclerviewAdapter(List<StoryList.DataEntity> stories, Context context) {
        this.stories = stories;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoryViewHolder(View.inflate(context, R.layout.storylist, null));
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, int position) {
        ImageLoader.load(context, stories.get(position).getImgUrl(), R.drawable.book, R.drawable.book, holder.storyImage, 1);
        // A new click listener is attached on every bind. It captures the holder rather than
        // position, because getAdapterPosition gives the position at tap time even after items
        // have moved, while the bound position can be stale by then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    static class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView storyImage;

        StoryViewHolder(View itemView) {
            super(itemView);
            // The cell's image is looked up by the id story_name.
            storyImage = (ImageView) itemView.findViewById(R.id.story_name);
        }
    }

    /**
     * Receives the tapped row view and its adapter position at the time of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
