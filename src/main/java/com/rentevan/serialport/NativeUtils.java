/*
 * Extracts a classpath-bundled native library into a fresh temporary directory and loads it into
 * the JVM.
 */
package com.rentevan.serialport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class NativeUtils {

	/**
	 * Copies the library at resourcePath out of the jar (or the classes folder) into libraryName in a
	 * new temporary folder named after arch, and loads it. Throws when the resource is missing.
	 */
	public static void ExtractLibraryFromLinuxJar(String resourcePath, String libraryName, String arch,
			boolean deleteOnExit, boolean verbose) throws IOException {
		// arch is only a prefix, so each call gets a new directory and the copy never meets an
		// existing file.
		File dir = Files.createTempDirectory(arch).toFile();
		File lib = new File(dir, libraryName);
		try (InputStream in = NativeUtils.class.getResourceAsStream(resourcePath)) {
			if (in == null) {
				throw new FileNotFoundException(resourcePath);
			}
			Files.copy(in, lib.toPath());
		}
		if (deleteOnExit) {
			// Exit deletion runs in reverse registration order, so the library goes first and
			// leaves the directory empty enough to be removed.
			dir.deleteOnExit();
			lib.deleteOnExit();
		}
		System.load(lib.getAbsolutePath());
		if (verbose) {
			System.out.println("Loaded " + lib);
		}
	}
}
