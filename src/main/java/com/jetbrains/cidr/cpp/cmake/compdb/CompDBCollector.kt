/*
 * Reports usage statistics: one event in group cmake.compdb, version 1, whose count field carries
 * the number of resolves added.
 */
package com.jetbrains.cidr.cpp.cmake.compdb

import com.intellij.internal.statistic.eventLog.EventFields
import com.intellij.internal.statistic.eventLog.EventLogGroup

object CompDBCollector {
    private val GROUP = EventLogGroup("cmake.compdb", 1)
    private val ADDED_RESOLVES = GROUP.registerEvent("resolves.added", EventFields.Int("count"))

    fun logAddedResolves(count: Int) = ADDED_RESOLVES.log(count)
}
