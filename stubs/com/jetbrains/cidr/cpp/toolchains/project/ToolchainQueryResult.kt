// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.toolchains.project

data class ToolchainQueryResult(val toolchainName: String?)
