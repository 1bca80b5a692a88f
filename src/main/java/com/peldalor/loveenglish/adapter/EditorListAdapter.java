/*
 * Backs the article ListView with one item_editor row per EditorList entry, showing only its short
 * title. getItem returns the whole entry, so a click handler can read its content address. As with
 * the book list, setData only replaces the reference and does not notify the list.
 */
package com.peldalor.loveenglish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.bean.EditorList;

import java.util.List;

/**
 * 小编推荐文章列表：文章标题
 */
public class EditorListAdapter extends BaseAdapter {
    private final Context context;
    private List<EditorList.DataEntity> articles;

    public EditorListAdapter(Context context, List<EditorList.DataEntity> articles) {
        this.context = context;
        this.articles = articles;
    }

    public void setData(List<EditorList.DataEntity> articles) {
        this.articles = articles;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old title until the setText below overwrites it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_editor, null);
        }
        ((TextView) convertView.findViewById(R.id.editor_title)).setText(articles.get(position).getTitleAbbr());
        return convertView;
    }
}
