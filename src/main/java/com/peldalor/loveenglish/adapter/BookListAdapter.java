/*
 * Backs a ListView of books, where each row shows the name and cover of one BookList entry and the
 * row id is simply its position. setData only swaps the list reference and does not notify, so the
 * caller has to call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.peldalor.loveenglish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.bean.BookList;
import com.peldalor.loveenglish.image.ImageLoader;

import java.util.List;

/**
 * 首页图书列表：封面和书名
 */
public class BookListAdapter extends BaseAdapter {
    private final Context context;
    private List<BookList.DataEntity> books;

    public BookListAdapter(Context context, List<BookList.DataEntity> books) {
        this.context = context;
        this.books = books;
    }

    public void setData(List<BookList.DataEntity> books) {
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a reused item_book view still holds the previous book. For that
        // reason both the name and the cover are set again on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_book, null);
        }
        BookList.DataEntity book = books.get(position);
        ((TextView) convertView.findViewById(R.id.book_name)).setText(book.getName());
        ImageView cover = (ImageView) convertView.findViewById(R.id.book_cover);
        // Type 1 shows the cover as it is, not as the circular type 0.
        ImageLoader.load(context, book.getImgUrl(), R.drawable.book, R.drawable.book, cover, 1);
        return convertView;
    }
}
