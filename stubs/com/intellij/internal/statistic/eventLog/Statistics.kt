// Stand-in for the IDE.
package com.intellij.internal.statistic.eventLog

import com.intellij.openapi.diagnostic.Logger

class EventLogGroup(private val id: String, version: Int) {
    fun registerEvent(eventId: String, field: IntEventField) = EventId1("$id/$eventId: ${field.name}=")
}

class IntEventField(val name: String)

object EventFields {
    fun Int(name: String) = IntEventField(name)
}

class EventId1(private val prefix: String) {
    /**
     * Only logs an info line, no statistics event.
     */
    fun log(value: Int) = Logger.getInstance(EventId1::class.java).info("$prefix$value")
}
