// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.external.system.project.command

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.compdb.model.CPPCommandObject
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.external.system.model.ExternalResolveConfiguration
import java.io.File
import kotlin.coroutines.CoroutineContext

class CPPCompilationCommandConverter(private val cppEnvironment: CPPEnvironment, project: Project, context: CoroutineContext) {
    class UnresolvedCompilerException(compiler: String) : Exception("Compiler not found: $compiler")

    fun convert(commandObject: CPPCommandObject): ExternalResolveConfiguration {
        val compiler = File(commandObject.compiler)
        val found = if (compiler.isAbsolute) compiler.exists()
                    else System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, compiler.path).exists() }
        if (!found) throw UnresolvedCompilerException(compiler.path)
        val toolchainName = cppEnvironment.toolchainName
        return ExternalResolveConfiguration("$toolchainName|${commandObject.file}", toolchainName, listOf(commandObject.file))
    }
}
