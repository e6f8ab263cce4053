// Stand-in for the IDE.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class Project(val basePath: String?) {
    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> getService(serviceClass: Class<T>): T = synchronized(services) {
        // Instantiates any Project-taking class, registered or not.
        serviceClass.cast(services.getOrPut(serviceClass) { serviceClass.getConstructor(Project::class.java).newInstance(this) })
    }
}

object ProjectUtil {
    fun guessProjectDir(project: Project) = project.basePath?.let { VirtualFile(Path.of(it)) }
}
