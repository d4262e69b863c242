package com.zalratec.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads a CSV file from the app's assets, one line a record.
 */
public class CSVFileUtil {

    private BufferedReader mReader;

    public CSVFileUtil(Context context, String assetName) throws IOException {
        mReader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
    }

    /**
     * Returns the next line, or null at the end.
     */
    public String readLine() throws IOException {
        return mReader.readLine();
    }

    /**
     * Splits one record into its fields: a quoted field may hold commas, and "" inside it stands
     * for one quote. For example a,"b,""c""" gives a and b,"c".
     */
    public ArrayList<String> fromCSVLinetoArray(String line) {
        ArrayList<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    public void close() throws IOException {
        mReader.close();
    }
}
