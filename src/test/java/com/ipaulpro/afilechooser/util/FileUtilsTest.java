/*
 * Checks FileUtils.getFileList on a temporary folder. Folders must come before files, each group
 * is sorted by name, and names starting with a dot are left out.
 */
package com.ipaulpro.afilechooser.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsFoldersThenFilesByNameLeavingHiddenOnesOut() throws Exception {
		for (String name : new String[] { "zoo", "Alpha", ".cache" })
			folder.newFolder(name);
		for (String name : new String[] { "b.mp3", "A.mp3", ".nomedia" })
			folder.newFile(name);
		List<String> names = new ArrayList<String>();
		for (File file : FileUtils.getFileList(folder.getRoot().getPath()))
			names.add(file.getName());
		// .cache and .nomedia are absent, and Alpha and zoo come before both files.
		assertEquals(List.of("Alpha", "zoo", "A.mp3", "b.mp3"), names);
	}
}
