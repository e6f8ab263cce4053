// Stand-in for the IDE.
package com.jetbrains.cidr.external.system.model.impl

import com.jetbrains.cidr.external.system.model.ExternalModule
import com.jetbrains.cidr.external.system.model.ExternalResolveConfiguration

class ExternalModuleBuilder {
    private val resolveConfigurations = mutableListOf<ExternalResolveConfiguration>()

    fun withResolveConfigurations(configurations: Collection<ExternalResolveConfiguration>) {
        resolveConfigurations += configurations
    }

    fun invoke() = ExternalModule(resolveConfigurations)
}
