/*
 * Keeps chat messages in a sorted map keyed by timeline unit, where each unit is a 200 ms bucket
 * of elapsedTime. Each bucket's list is ordered by time. addMessages merges public and private
 * batches in time order and files them into buckets. The get methods read without removing
 * anything, while the poll and clear methods delete the buckets they cover. The second-based
 * getMessagesBetween filters messages to exact times, but the unit-based methods return whole
 * buckets.
 */
package com.zendevia.player.pager.livestreamplayer.internal.restream

import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import java.util.TreeMap

internal class MessageTimeline {

    /**
     * Keys come from elapsedTimeTimelineUnit, and addMessages keeps each list sorted by
     * elapsedTime.
     */
    private val timeline = TreeMap<Long, MutableList<ChatMessage>>()

    private fun mergeMessages(
        publicMessages: List<ChatMessage>,
        privateMessages: List<ChatMessage>
    ): List<ChatMessage> {
        // A two-way merge that expects both inputs to be sorted by elapsedTime already. If one
        // input is empty, the other is returned as is, without a copy.
        if (privateMessages.isEmpty()) {
            return publicMessages
        }
        if (publicMessages.isEmpty()) {
            return privateMessages
        }
        val result = ArrayList<ChatMessage>()
        var i = 0
        var j = 0

        while (i < publicMessages.size && j < privateMessages.size) {
            // Using <= puts the public message first when times are equal: public 1.0 and private
            // 1.0 come out public, then private.
            if (publicMessages[i].elapsedTime <= privateMessages[j].elapsedTime) {
                result.add(publicMessages[i++])
            } else {
                result.add(privateMessages[j++])
            }
        }

        // Once one list runs out, the rest of the other is already ordered and is appended whole.
        if (i < publicMessages.size) result.addAll(publicMessages.subList(i, publicMessages.size))
        if (j < privateMessages.size) result.addAll(privateMessages.subList(j, privateMessages.size))

        return result
    }

    fun isEmpty(): Boolean {
        return timeline.isEmpty()
    }

    /**
     * Counts messages across all buckets, unlike countTimelineUnitFrom, which counts buckets.
     */
    fun countMessages(): Long {
        return timeline.values.sumOf { it.size.toLong() }
    }

    /**
     * Returns chat messages that appear in a specific time range
     * Message needs.elapsedTime >= fromSecond && message.elapsedTime < toSecondExclusive to be included
     * @param fromSecond starting time.
     * @param toSecondExclusive until time <br/>
     */
    fun getMessagesBetween(fromSecond: Double, toSecondExclusive: Double): List<ChatMessage> {
        if (fromSecond >= toSecondExclusive) return emptyList()

        // The end unit is included because, for example, 1.3 s falls in unit 6, and messages
        // earlier in that unit are still needed. Exact bounds are applied to message times below.
        val fromUnit = fromSecond.inWholeTimelineUnit
        val toUnit = toSecondExclusive.inWholeTimelineUnit
        val subMap = timeline.subMap(fromUnit, true, toUnit, true)
        val result = mutableListOf<ChatMessage>()
        for ((_, value) in subMap) {
            result.addAll(value)
        }

        if (result.isEmpty()) return emptyList()

        // The collected list is ordered by time, so the first and last matches mark one contiguous
        // run. For times 1.0, 1.2 and 1.3 with the range 1.1 to 1.3, fromIndex is 1 and the last
        // index is 1, giving only 1.2.
        val fromIndex = result.indexOfFirst { it.elapsedTime >= fromSecond }
        if (fromIndex == -1) return emptyList()

        var toIndexExclusive = result.indexOfLast { it.elapsedTime < toSecondExclusive }
        if (toIndexExclusive == -1) return emptyList()

        // Turns the last included index into an exclusive end for subList.
        toIndexExclusive += 1

        // This can be false. With times 1.0 and 1.3 and the range 1.1 to 1.3, fromIndex is 1 and
        // the end is 1, so the result is empty.
        if (fromIndex < toIndexExclusive) {
            return result.subList(fromIndex, toIndexExclusive).toList() // sublist returns a view of the array, therefor if we don't make it a standalone object, we compromise thread safety when iterating the list
        }
        return emptyList()
    }

    fun peekFirstOrNull(): ChatMessage? {
        // Gives the earliest message, because the lowest key comes first and its list is sorted.
        return timeline.firstEntry()?.value?.firstOrNull()
    }

    /**
     * Remove the timeline unit, and return the associated messages.
     * @param timelineUnit timeline unit of the messages. Use TimelineUnits to create this value
     */
    fun pollMessagesAt(timelineUnit: Long): List<ChatMessage> {
        // Removes the whole bucket and returns the map's own list.
        return timeline.remove(timelineUnit) ?: emptyList()
    }

    /**
     * This function may not be thread safe
     * Retrieve all messages of a timeline unit without removing them
     * @param timelineUnit timeline unit of the messages. Use TimelineUnits to create this value
     */
    fun getMessagesAt(timelineUnit: Long): List<ChatMessage> {
        // Returns a copy, so later additions to the bucket do not show up in the caller's list.
        return timeline[timelineUnit]?.toList() ?: emptyList()
    }

    /**
     * Drains every bucket below timelineUnit, or up to and including it when inclusive is true.
     * Messages come back in time order.
     */
    fun pollMessagesBefore(timelineUnit: Long, inclusive: Boolean = false): List<ChatMessage> {
        val headMap = timeline.headMap(timelineUnit, inclusive)
        val result = mutableListOf<ChatMessage>()
        for ((_, value) in headMap) {
            result.addAll(value)
        }
        // headMap is a live view, so clearing it removes those buckets from the timeline after
        // their messages were copied out.
        headMap.clear()
        return result
    }

    fun getMessagesBefore(timelineUnit: Long, inclusive: Boolean = false): List<ChatMessage> {
        val headMap = timeline.headMap(timelineUnit, inclusive)
        return buildList {
            for ((_, list) in headMap) {
                addAll(list)
            }
        }
    }

    /**
     * The start unit is included and the end unit excluded. Whole buckets are removed without
     * checking exact times.
     */
    fun pollMessagesBetween(fromTimelineUnit: Long, toTimelineUnitExclusive: Long): List<ChatMessage> {
        if (fromTimelineUnit >= toTimelineUnitExclusive) return emptyList()
        val subMap = timeline.subMap(fromTimelineUnit, true, toTimelineUnitExclusive, false)
        val result = mutableListOf<ChatMessage>()
        for ((_, value) in subMap) {
            result.addAll(value)
        }
        subMap.clear()
        return result
    }

    fun getMessagesBetween(fromTimelineUnit: Long, toTimelineUnitExclusive: Long): List<ChatMessage> {
        if (fromTimelineUnit >= toTimelineUnitExclusive) return emptyList()

        val subMap = timeline.subMap(fromTimelineUnit, true, toTimelineUnitExclusive, false)
        return buildList {
            for ((_, value) in subMap) {
                addAll(value)
            }
        }
    }

    /**
     * Counts buckets, not messages. For buckets 3, 5 and 9 with a start of 5, the result is 2, or
     * 1 when inclusive is false.
     */
    fun countTimelineUnitFrom(fromTimelineUnit: Long, inclusive: Boolean = true): Int {
        val tailMap = timeline.tailMap(fromTimelineUnit, inclusive)
        return tailMap.size
    }

    fun clearBeforeTimelineUnit(timelineUnit: Long, inclusive: Boolean = false) {
        timeline.headMap(timelineUnit, inclusive).clear()
    }

    fun addMessages(publicMessages: List<ChatMessage>, privateMessages: List<ChatMessage>) {
        val allMessages = mergeMessages(publicMessages, privateMessages)
        // groupBy keeps the merged order, so each group is already sorted by time.
        val allMessageByUnit = allMessages
            .groupBy { it.elapsedTimeTimelineUnit }

        return allMessageByUnit.forEach { (unit, messages) ->
            val list = timeline.getOrPut(unit) { ArrayList(messages.size) }

            // If the group starts no earlier than the bucket's last message, it is simply
            // appended. Otherwise the bucket is re-sorted after appending, and the stable sort
            // keeps arrival order for equal times.
            if (list.isEmpty() || messages.first().elapsedTime >= list.last().elapsedTime) {
                list.addAll(messages)
            } else {
                list.addAll(messages)

                if (list.size > 1) {
                    list.sortBy { it.elapsedTime }
                }
            }
        }
    }
}
