// Stand-in for the IDE: compile_commands.json parsed with Gson.
package com.jetbrains.cidr.cpp.compdb.model

import com.google.gson.Gson
import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.File
import java.nio.file.Files

class CompDBModel(val commandObjects: List<CompDBModelCommandObject>) {
    companion object {
        fun createFromJson(databaseFile: VirtualFile, cppEnvironment: CPPEnvironment, parentDisposable: Disposable): List<CompDBModelResult> {
            val path = databaseFile.toNioPath()
            val entries = Files.newBufferedReader(path).use { Gson().fromJson(it, Array<CompDBModelCommandObject>::class.java) }
            val directory = path.toAbsolutePath().parent
            return listOf(CompDBModelResult.Success(CompDBModel(entries.map { it.copy(directory = "${directory.resolve(it.directory)}") })))
        }
    }
}

sealed interface CompDBModelResult {
    data class Success(val model: CompDBModel) : CompDBModelResult
}

data class CompDBModelCommandObject(val directory: String, val file: String, val command: String?, val arguments: List<String>?) {
    fun toCPPCommandObject(): CPPCommandObject {
        // Splits command on whitespace only, so quoted arguments the compilation database format
        // allows come apart here.
        val words = arguments ?: command.orEmpty().trim().split(Regex("\\s+"))
        return CPPCommandObject(File(directory).resolve(file).normalize(), words[0], words.drop(1))
    }
}

class CPPCommandObject(val file: File, val compiler: String, val arguments: List<String>)
