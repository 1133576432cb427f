/*
 * Keeps string preferences as one JSON object in a single file. put reads and parses the whole
 * file, sets the key, and rewrites the file, so every call costs a full read and write. Any
 * failure is printed and the change is dropped.
 */
package com.monet.bidder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

class MonetFilePreferences implements MonetPreferences {
    private final File file;

    MonetFilePreferences(File file) {
        this.file = file;
    }

    /**
     * A missing file or empty content yields an empty object. Lines are joined without separators,
     * which suits the single-line text JSONObject.toString writes.
     */
    private JSONObject readPreferences() throws IOException, JSONException {
        if (!file.exists()) {
            return new JSONObject();
        }
        String line;
        final InputStream inputStream = new FileInputStream(file.getAbsolutePath());
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            line = bufferedReader.readLine();
            StringBuilder builder = new StringBuilder();
            while (line != null) {
                builder.append(line);
                line = bufferedReader.readLine();
            }
            String myContent = builder.toString();

            JSONObject preferences = myContent.isEmpty() ? new JSONObject() : new JSONObject(builder
                    .toString());
            return preferences;
        } finally {
            inputStream.close();
            bufferedReader.close();
        }
    }

    private void writePreferences(String contents) throws IOException {
        // false truncates, so the file holds only the newly serialized object.
        FileOutputStream fileOutputStream = new FileOutputStream(file.getAbsolutePath(), false);
        try {
            // getBytes uses the platform default charset.
            fileOutputStream.write(contents.getBytes());
        } finally {
            fileOutputStream.close();
        }
    }

    @Override
    public void put(String key, String value) {
        try {
            // If the existing content fails to parse, the exception stops the put before any
            // write, leaving the file unchanged.
            JSONObject current = readPreferences();
            current.put(key, value);
            writePreferences(current.toString());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
