// Stand-in for the IDE.
package com.intellij.openapi.vfs

import java.io.File
import java.nio.file.Path

data class VirtualFile(private val path: Path) {
    fun toNioPath() = path
}

object VfsUtil {
    /**
     * No-op here; IntelliJ refreshes them.
     */
    fun markDirtyAndRefresh(async: Boolean, recursive: Boolean, reloadChildren: Boolean, vararg files: VirtualFile) {}

    fun fileToUrl(file: File) = "file://" + file.absolutePath
}
