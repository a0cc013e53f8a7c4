/*
 * Checks the fallback logger's output on stdout and the switch from the fallback factory to
 * kotlin-logging. Output is captured by swapping System.out for the length of a block. The second
 * test reads the global registered factory, so it expects no earlier code in the same run to have
 * registered one.
 */
package de.zalrarix.core.logging

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertSame
import kotlin.test.assertTrue

class LoggingTest {

    private fun captureStdout(block: () -> Unit): List<String> {
        val original = System.out
        val buffer = ByteArrayOutputStream()
        // Autoflush pushes each println into the buffer at once. The finally block restores the
        // real stream even if the block throws.
        System.setOut(PrintStream(buffer, true))
        try {
            block()
        } finally {
            System.setOut(original)
        }
        return buffer.toString().lines().filter { it.isNotEmpty() }
    }

    @Test
    fun fallbackWarnsOnceAndPrintsOnlyFromItsLevelUp() {
        val factory = FallbackLoggerFactory(LogLevel.Info)
        var debugBuilt = false
        val lines = captureStdout {
            val log = factory.createLogger("first")
            log.verbose { "v" }
            // Debug is below Info, so the message lambda must never run and debugBuilt stays
            // false.
            log.debug("other") { debugBuilt = true; "d" }
            log.info { "i" }
            factory.createLogger("second").warn(IllegalStateException("boom"), "tag") { "w" }
            log.error { "e" }
        }
        // Four lines: the one-time warning, then info, warn and error. Verbose and debug are
        // dropped.
        assertEquals(4, lines.size, lines.joinToString("\n"))
        // The warning appears once even though two loggers were created, because the first-call
        // flag lives on the factory.
        assertEquals(
            "WARNING: A real logging facade has not been configured. Using fallback with the log level set to Info.",
            lines[0]
        )
        assertTrue(lines[1].endsWith(" Info first - i"))
        // The tag given to the call replaces the logger's own, and the throwable follows the
        // message.
        assertTrue(lines[2].endsWith(" Warn tag - w java.lang.IllegalStateException: boom"))
        assertTrue(lines[3].endsWith(" Error first - e"))
        assertEquals(false, debugBuilt)
    }

    @Test
    fun loggersComeFromTheFallbackUntilDefaultLoggingIsConfigured() {
        assertIs<FallbackLoggerFactory>(registeredLoggerFactory)
        assertIs<FallbackLogger>(logging("tag"))

        configureDefaultLogging(LogLevel.Debug)
        val factory = registeredLoggerFactory
        assertIs<KotlinLoggerFactory>(factory)
        assertIs<KotlinLogger>(logging("tag"))
        // Configuring also sets the slf4j simple logger's default level, written in lower case.
        assertEquals("debug", System.getProperty("org.slf4j.simpleLogger.defaultLogLevel"))

        configureDefaultLogging()
        // A second call without arguments keeps the factory already registered.
        assertSame(factory, registeredLoggerFactory)
    }
}
