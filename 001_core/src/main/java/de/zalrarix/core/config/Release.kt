package de.zalrarix.core.config

data class Release(
    val appname: String, val vendor: String, val copyright: String, val version: String,
    val build: String, val osFamily: String, val archFamily: String
) {
    /**
     * Evaluated once per instance, giving e.g. "App 1.2.0-45-linux-x64 (Vendor)".
     */
    val userAgent = "$appname $version-$build-$osFamily-$archFamily ($vendor)"
}
