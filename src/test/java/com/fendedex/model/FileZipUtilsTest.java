/*
 * Plain JUnit tests of FileZipUtils. collectFiles picks files by exact name under a folder and
 * keys them by relative path, zipFiles writes them to a stream, and extractZip restores them under
 * another folder. The second test feeds extractZip a hand-built archive with a folder entry and an
 * entry whose name climbs out of the target.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileZipUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File file, String text) throws Exception {
		// The parent folders are made first because the test writes into sub/ before it exists.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void savedFilesZipAndRestoreUnderAnotherFolder() throws Exception {
		File root = tmp.newFolder("save");
		write(new File(root, "a.dat"), "A");
		write(new File(root, "sub/b.dat"), "B");
		write(new File(root, "sub/b.dat.bak"), "skip");
		write(new File(root, "c.txt"), "skip");

		Map<String, File> files = new TreeMap<>();
		// Only names exactly in the list are taken, so b.dat.bak and c.txt are left out. Keys are
		// paths relative to root with '/' separators, and the TreeMap sorts them for the string
		// check.
		FileZipUtils.collectFiles(null, root, files, new String[] { "a.dat", "b.dat" });
		assertEquals("[a.dat, sub/b.dat]", files.keySet().toString());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		FileZipUtils.zipFiles(files, zip);
		File target = tmp.newFolder("restore");
		FileZipUtils.extractZip(target, new ByteArrayInputStream(zip.toByteArray()));
		assertEquals("A", read(new File(target, "a.dat")));
		assertEquals("B", read(new File(target, "sub/b.dat")));
		assertFalse(new File(target, "c.txt").exists());
	}

	@Test
	public void extractMakesFolderEntriesAndSkipsEntriesLeadingOutside() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// Extracted as named, this entry would land in tmp's root beside the target folder.
			// The test checks that no such file appears.
			zip.putNextEntry(new ZipEntry("../evil.dat"));
			zip.write("x".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("ok.dat"));
			zip.write("ok".getBytes(StandardCharsets.UTF_8));
			// A folder entry with no data comes before the file inside it, and extraction must
			// still write sub/in.dat.
			zip.putNextEntry(new ZipEntry("sub/"));
			zip.putNextEntry(new ZipEntry("sub/in.dat"));
			zip.write("in".getBytes(StandardCharsets.UTF_8));
		}
		File target = tmp.newFolder("out");
		FileZipUtils.extractZip(target, new ByteArrayInputStream(bytes.toByteArray()));
		assertFalse(new File(tmp.getRoot(), "evil.dat").exists());
		assertTrue(new File(target, "ok.dat").exists());
		assertEquals("ok", read(new File(target, "ok.dat")));
		assertEquals("in", read(new File(target, "sub/in.dat")));
	}
}
