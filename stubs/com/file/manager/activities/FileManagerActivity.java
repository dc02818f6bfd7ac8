// Stand-in for the file-manager module's FileManagerActivity: browses a folder (tap a folder to enter it, a file to
// open it) or, when picking, returns the shown folder as the result extra EXTRA_PATH.
package com.file.manager.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.file.manager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileManagerActivity extends Activity {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_PICK_FOLDER = "pick_folder";

    private File current;
    private TextView pathView;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>();

    public static void start(Context context, String dirPath) {
        Intent intent = new Intent(context, FileManagerActivity.class);
        intent.putExtra(EXTRA_PATH, dirPath);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void a(Fragment fragment, String startDir, boolean pickFolder, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), FileManagerActivity.class);
        intent.putExtra(EXTRA_PATH, startDir);
        intent.putExtra(EXTRA_PICK_FOLDER, pickFolder);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        root.addView(pathView);
        if (getIntent().getBooleanExtra(EXTRA_PICK_FOLDER, false)) {
            Button choose = new Button(this);
            choose.setText(android.R.string.ok);
            choose.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, current.getAbsolutePath()));
                finish();
            });
            root.addView(choose);
        }
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        show(new File(path == null ? "/" : path));
    }

    private void open(File file) {
        if (file.isDirectory()) {
            show(file);
        } else {
            FileUtils.openFile(this, FileUtils.getMimeType(file), file);
        }
    }

    private void show(File dir) {
        dir.mkdirs();
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        adapter.clear();
        if (dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
            adapter.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                entries.add(file);
                adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
    }
}
