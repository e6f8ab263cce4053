/*
 * Command-line run of the compilation-database provider: args[0] is the project base path, args[1]
 * the toolchain name and every later argument a database file. It loads the databases, prints each
 * added configuration's id with its toolchain, then clears them and prints how many remain.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import kotlinx.coroutines.runBlocking
import java.nio.file.Path

fun main(args: Array<String>) = runBlocking {
    val project = Project(args[0])
    val provider = CompDBAdditionalContextProvider.getInstanceAsync(project)
    provider.addContextFromDatabases(args.drop(2).map { VirtualFile(Path.of(it)) }, CPPEnvironment(args[1]))
    val workspace = OCWorkspace.getInstance(project)
    for (configuration in workspace.getConfigurations(CompDBAdditionalContextProvider.CLIENT_KEY)) {
        println("${configuration.uniqueId}: ${provider.getToolchainFor(configuration)}")
    }
    provider.cleanContexts()
    println("${workspace.getConfigurations(CompDBAdditionalContextProvider.CLIENT_KEY).size} configurations after cleanContexts")
}
