/*
 * Lists every stored diary in a divided vertical RecyclerView, one row per Diary with its title,
 * date and content. The toolbar's navigation button closes the screen.
 */
package com.bririlix.pasar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bririlix.pasar.R;
import com.bririlix.pasar.db.Diary;
import com.bririlix.pasar.db.DiaryRepository;
import com.wdjk.jrweidlib.adapter.CommonAdapter;
import com.wdjk.jrweidlib.adapter.base.ViewHolder;

public class ListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//返回到上一个页面

            }
        });
        // Prints the number of stored diaries to standard output. This queries the repository
        // separately from the adapter below.
        System.out.print("size-->" + DiaryRepository.getAll().size());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter receives the list once at creation, so diaries added later appear only when
        // the screen is rebuilt.
        recyclerView.setAdapter(new CommonAdapter<Diary>(this, R.layout.layout_list_diary, DiaryRepository.getAll()) {
            @Override
            protected void convert(ViewHolder holder, Diary diary, int position) {
                // Fills each row from its Diary on bind, so recycled rows are overwritten field by
                // field.
                holder.setText(R.id.tv_title, diary.getTitle());
                holder.setText(R.id.tv_date, diary.getDate());
                holder.setText(R.id.tv_content, diary.getContent());
            }
        });
    }
}
