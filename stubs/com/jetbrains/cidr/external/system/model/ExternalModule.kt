// Stand-in for the IDE.
package com.jetbrains.cidr.external.system.model

import java.io.File

class ExternalResolveConfiguration(val id: String, val toolchainName: String?, val files: List<File>)

class ExternalModule(val resolveConfigurations: List<ExternalResolveConfiguration>)
