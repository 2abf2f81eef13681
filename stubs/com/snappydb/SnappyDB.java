/*
 * Stand-in for SnappyDB's entry point (the served AAR's leveldb library has no JVM build): the
 * Builder opens a file-backed DB in <directory>/<name>.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class SnappyDB {

    public static class Builder {

        private final Context context;
        private String name = "snappydb";
        private String directory;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        public DB build() throws SnappydbException {
            File dir = directory != null ? new File(directory) : context.getFilesDir();
            return new DB(new File(dir, name));
        }
    }
}
