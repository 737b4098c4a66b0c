/*
 * Packs chosen files from a directory tree into a zip and unpacks such a zip back into a
 * directory. collectFiles walks the tree and maps slash-separated relative paths to the files
 * whose names are in a sorted list; zipFiles writes that map as zip entries named by its keys;
 * extractZip recreates each entry under a target directory and skips any entry whose canonical
 * path falls outside it.
 */
package com.fendedex.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileZipUtils {
	private static final Logger log = LoggerFactory
			.getLogger(FileZipUtils.class);
	protected static void extractZip(File dir, InputStream in) {

		OutputStream out = null;
		final ZipInputStream input = new ZipInputStream(in);
		ZipEntry zipEntry;
		try {
			// A failure inside one entry is logged and the loop moves on; an IOException from
			// reading the next entry or from closing an output ends the whole extraction.
			while ((zipEntry = input.getNextEntry()) != null) {
				out = null;
				try {
					File file = new File(dir, zipEntry.getName());
					if (!isInsideDir(dir, file)) {
						log.warn("file restore fail:{} {}", dir,
								zipEntry.getName());
						continue;
					}
					// A folder entry only makes the folder.
					if (zipEntry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					if (file.exists()) {
						// An existing file is replaced, not appended to.
						file.delete();
					}
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
					out = new FileOutputStream(file);
					final byte[] buff = new byte[1024];
					int byteCount;
					while ((byteCount = input.read(buff)) > 0) {
						out.write(buff, 0, byteCount);
					}
					log.debug("write file:{} {}", dir, zipEntry.getName());
				} catch (Exception e) {
					log.warn("file restore fail:{} {}", dir,
							zipEntry.getName());
					log.warn("Exception", e);
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}
		} catch (IOException e) {
			log.warn("Exception", e);
		}

	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = (dir == null ? new File("") : dir).getCanonicalPath();
		// The trailing separator keeps a sibling such as /data/app2 from matching a base of
		// /data/app; a null dir is checked against the working directory.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	protected static void collectFiles(String parent, File path,
			Map<String, File> fileMap, String[] fileNames) {
		log.debug("file match:{}", path.getName());
		if (path.isDirectory()) {
			String currentParent;
			// Trace from collectFiles(null, /a, ...): /a gives parent "", /a/b gives "b", so
			// /a/b/c.txt is keyed "b/c.txt" and /a/d.txt is keyed "d.txt"; the root directory's
			// own name is not in any key.
			if (parent == null) {
				currentParent = "";
			} else if (parent.equals("")) {
				currentParent = path.getName();
			} else {
				currentParent = parent + "/" + path.getName();
			}
			for (File file : path.listFiles()) {
				collectFiles(currentParent, file, fileMap, fileNames);
			}
		} else {
			// An exact name match, not a pattern. binarySearch only works if fileNames is sorted
			// ascending.
			if (Arrays.binarySearch(fileNames, path.getName()) >= 0) {
				String key;
				if (parent == null || parent.equals("")) {
					key = path.getName();
				} else {
					key = parent + "/" + path.getName();
				}
				fileMap.put(key, path);
			} else {
				log.info("not save file:{}", path.getPath());
			}
		}
	}

	protected static void zipFiles(Map<String, File> readyZipFiles,
			OutputStream out) throws IOException {
		ZipOutputStream zipOutputStream = new ZipOutputStream(out);
		final byte[] buff = new byte[1024];
		int count;
		for (Map.Entry<String, File> entry : readyZipFiles.entrySet()) {
			zipOutputStream.putNextEntry(new ZipEntry(entry.getKey()));
			try (InputStream inputStream = new FileInputStream(entry.getValue())) {
				while ((count = inputStream.read(buff)) >= 0) {
					zipOutputStream.write(buff, 0, count);
				}
			}
			zipOutputStream.closeEntry();
		}
		// Closing the zip stream also closes the caller's stream, so out cannot be written to
		// afterwards.
		zipOutputStream.close();
	}
}
