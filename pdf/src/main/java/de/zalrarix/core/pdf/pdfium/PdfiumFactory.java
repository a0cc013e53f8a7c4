/*
 * Picks the Pdfium implementation for the running JVM from the lowercased os.name and os.arch
 * properties. The static block rejects unknown platforms when the class initialises, and create()
 * then maps the detected flags to a concrete class or throws.
 */
package de.zalrarix.core.pdf.pdfium;

public class PdfiumFactory {

private static String os = System.getProperty("os.name").toLowerCase();
private static String arch = System.getProperty("os.arch").toLowerCase();

	/**
	 * Each flag needs a substring of the OS name and an exact architecture name; for example "Mac
	 * OS X" on "aarch64" lowercases to "mac os x" and sets only macos_arm64.
	 */
	private static boolean linux_arm64 = os.contains("linux") && arch.equals("aarch64");
	private static boolean linux_x64 = os.contains("linux") && (arch.equals("amd64") || arch.equals("x86_64")); 
	private static boolean macos_arm64 = os.contains("mac") && arch.equals("aarch64");
	private static boolean macos_x64 = os.contains("mac") && arch.equals("x86_64");
	private static boolean windows_arm64 = os.contains("win") && arch.equals("aarch64");
	private static boolean windows_x64 = os.contains("win") && (arch.equals("amd64") || arch.equals("x86_64"));
	
	static {
		// An exception thrown here escapes class initialisation, so the first use of the factory
		// fails with ExceptionInInitializerError instead of this exception directly.
		if (!linux_arm64 && !linux_x64 && !macos_arm64 && !macos_x64 && !windows_arm64 && !windows_x64) {
			throw new UnsupportedOperationException("Unsupported platform or architecture: os = " + os + " arch = " + arch);
		}
	}

	public static Pdfium create() {
		// These locals read the same properties again, hide the static fields, and only feed the
		// exception message below.
		String os = System.getProperty("os.name").toLowerCase();
		String arch = System.getProperty("os.arch").toLowerCase();

		if (macos_arm64) {
			return new Pdfium_macos_arm64();
		} else if (macos_x64) {
			return new Pdfium_macos_x64();
		} else if (windows_x64) {
			return new Pdfium_windows_x64();
		} else {
			throw new UnsupportedOperationException("Unsupported platform or architecture: os = " + os + " arch = " + arch);
		}
	}

}
