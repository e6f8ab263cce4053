// Stand-in for the IDE.
package com.jetbrains.cidr.cpp.toolchains

class CPPEnvironment(val toolchainName: String?)
