/*
 * Screen for writing one diary entry for the date passed in the launching intent's "date" extra.
 * The date titles the toolbar and is saved with the entry. The submit button checks the title and
 * content fields, inserts a Diary through DiaryRepository and closes the screen, while the see-all
 * button opens ListActivity on top.
 */
package com.bririlix.pasar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlix.pasar.R;
import com.bririlix.pasar.db.Diary;
import com.bririlix.pasar.db.DiaryRepository;
import com.wdjk.jrweidlib.utils.ToastUtil;

public class WriteActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView seeAllView;
    private TextView submitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        toolbar = findViewById(R.id.toolbar);
        // getStringExtra returns null when the extra is absent, and the same extra is read again
        // at submit time, so the title and the saved entry carry the same value.
        toolbar.setTitle(getIntent().getStringExtra("date"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleEdit = findViewById(R.id.et_title);
        contentEdit = findViewById(R.id.et_content);
        seeAllView = findViewById(R.id.tv_see_all);
        submitView = findViewById(R.id.tv_submit);

        seeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WriteActivity.this, ListActivity.class));
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before content, so with both blank only the title prompt shows,
                // and trim makes whitespace-only input count as empty.
                if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                    ToastUtil.show(WriteActivity.this, R.string.please_input_title);
                    return;
                }
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtil.show(WriteActivity.this, R.string.please_input_content);
                    return;
                }

                // The stored time is in seconds: System.currentTimeMillis() is divided by 1000
                // with integer division, e.g. 1234567 ms becomes 1234.
                Diary diary = new Diary(null, titleEdit.getText().toString().trim(), contentEdit.getText().toString().trim(), getIntent().getStringExtra("date"), System.currentTimeMillis()/1000);
                DiaryRepository.insert(diary);
                // Closing right after the insert returns to the previous screen; no result is
                // passed back.
                finish();
            }
        });
    }
}
