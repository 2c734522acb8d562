/*
 * Depth-first walk that keeps every regular file it finds in one list, reused across walks.
 * listAllFileRecursively copies that list into a new array, which is empty before the first walk.
 */
package com.ralvavan.framework.utils.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the files found below a folder by {@link #walk()}.
 */
public class FileWalker {

    private final File _root;
    private final List<File> _files = new ArrayList<File>();

    public FileWalker(File root) {
        _root = root;
    }

    /**
     * Walks the folder again, forgetting what was found before.
     */
    public void walk() {
        _files.clear();
        walk(_root);
    }

    private void walk(File file) {
        // A root that is a plain file yields only that file, and a missing root yields nothing; a
        // folder that cannot be listed adds nothing.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    walk(child);
                }
            }
        } else if (file.exists()) {
            _files.add(file);
        }
    }

    /**
     * The files, not the folders, found by the last walk.
     */
    public File[] listAllFileRecursively() {
        return _files.toArray(new File[_files.size()]);
    }
}
