/*
 * Static helpers that turn a Uri into a File by its path and list a folder as sorted, non-hidden
 * subfolders followed by sorted, non-hidden files.
 */
package com.ipaulpro.afilechooser.util;

import android.net.Uri;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class FileUtils {

    /**
     * Compares lowercased names, so Beta sorts after alpha despite its capital letter.
     */
    private static Comparator<File> nameComparator = new Comparator<File>() {
        public final int compare(final File a, final File b) {
            final String aName = a.getName();
            final String bName = b.getName();
            return aName.toLowerCase().compareTo(bName.toLowerCase());
        }
    };
    /**
     * Both filters skip names that start with a dot; this one keeps regular files and the next
     * keeps folders.
     */
    private static FileFilter fileFilter = new FileFilter() {
        public final boolean accept(final File file) {
            final String fileName = file.getName();
            return file.isFile() && !fileName.startsWith(".");
        }
    };
    private static FileFilter directoryFilter = new FileFilter() {
        public final boolean accept(final File file) {
            final String fileName = file.getName();
            return file.isDirectory() && !fileName.startsWith(".");
        }
    };
    /**
     *
     * Convert Uri into File, if possible.
     *
     * @return file A local file object
     *
     */
    public static File getFile(Uri uri) {
        // Uses the Uri's path whatever its scheme; a null Uri or a null path gives null.
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                return new File(path);
            }
        }
        return null;
    }


    public static List<File> getFileList(final String path) {
		final List<File> fileList = new ArrayList<File>();
		final File dir = new File(path);

		/* Sort arrays */
		File[] subdirs = dir.listFiles(directoryFilter);
		// listFiles returns null when the path is not a readable folder, which leaves the list
		// empty.
		if (subdirs != null) {
			Arrays.sort(subdirs, nameComparator);
			for ( File f : subdirs ) {
				fileList.add(f);
			}
		}

		File[] files = dir.listFiles(fileFilter);
		if (files != null) {
			Arrays.sort(files, nameComparator);
			for ( File f : files ) {
				fileList.add(f);
			}
		}
		return fileList;
	}
}
