// Stand-in for the IDE.
package com.intellij.util.xmlb.annotations

annotation class XMap
