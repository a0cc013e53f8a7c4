package de.zalrarix.core.pdf.pdfium.win_x64;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.ValueLayout;
import java.util.Arrays;

/**
 * Base of {@link Pdfium}: the C type layouts of this platform (a C long has 32 bits, as on Windows x64) and the
 * tracing of downcalls, switched on by the system property pdfium.traceDowncalls.
 */
public class Pdfium$shared {

    Pdfium$shared() {
    }

    public static final ValueLayout.OfInt C_INT = ValueLayout.JAVA_INT;
    public static final ValueLayout.OfInt C_LONG = ValueLayout.JAVA_INT;
    public static final ValueLayout.OfDouble C_DOUBLE = ValueLayout.JAVA_DOUBLE;
    public static final AddressLayout C_POINTER = ValueLayout.ADDRESS;

    static final boolean TRACE_DOWNCALLS = Boolean.getBoolean("pdfium.traceDowncalls");

    static void traceDowncall(String name, Object... args) {
        System.out.println(name + Arrays.toString(args));
    }
}
