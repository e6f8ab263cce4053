// Stand-in for the IDE.
package com.jetbrains.cidr.external.system.workspace

object ExternalWorkspace {
    fun configurationId(id: String, key: String?) = if (key == null) id else "$key:$id"
}
