package com.zalratec.book.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.lorrivo.comic.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The reader: shows the text of the book file given as "path" (UTF-8), scrollable.
 */
public class ReadActivity extends Activity {

    private static final String TAG = "ReadActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        TextView content = (TextView) findViewById(R.id.content);
        String path = getIntent().getStringExtra("path");
        try {
            content.setText(readText(path));
        } catch (IOException e) {
            Log.e(TAG, "can't read " + path, e);
        }
    }

    private static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[2048];
            int hasRead;
            while ((hasRead = in.read(buff)) != -1) {
                out.write(buff, 0, hasRead);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
