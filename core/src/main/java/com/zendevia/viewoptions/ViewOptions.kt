/*
 * Holds a player's whole configuration as ten option groups fixed at construction, and the private
 * constructor leaves Builder as the only way to make one. Each Builder starts every group at its
 * default. Each setter replaces one whole group and returns the same builder for chaining, and
 * build copies the groups current at that moment into a new ViewOptions.
 */
package com.zendevia.viewoptions

import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.feed.FeedResource

/**
 * Everything a host app configures about a player, in option groups. Built with [Builder]; a group
 * that is not set keeps its defaults.
 */
class ViewOptions private constructor(
    val baseOption: BaseOption,
    val playerOption: PlayerOption,
    val layoutOption: LayoutOption,
    val titleOption: TitleOption,
    val ctaOption: CtaOption,
    val chatOption: ChatOption,
    val adOption: AdOption,
    val adBadgeOption: AdBadgeOption,
    val storyBlockOption: StoryBlockOption,
    val playerDeckOption: PlayerDeckOption,
) {
    /**
     * A builder stays mutable after build, so calling build again after another setter gives a
     * second ViewOptions that shares every unchanged group object with the first.
     */
    class Builder {
        /**
         * BaseOption is the only group made through its own builder; every other group starts from
         * its no-argument constructor.
         */
        private var baseOption = BaseOption.Builder().build()
        private var playerOption = PlayerOption()
        private var layoutOption = LayoutOption()
        private var titleOption = TitleOption()
        private var ctaOption = CtaOption()
        private var chatOption = ChatOption()
        private var adOption = AdOption()
        private var adBadgeOption = AdBadgeOption()
        private var storyBlockOption = StoryBlockOption()
        private var playerDeckOption = PlayerDeckOption()

        /**
         * Setting a group twice keeps only the last value; nothing is merged with the earlier one.
         */
        fun baseOption(option: BaseOption) = apply { baseOption = option }

        fun playerOption(option: PlayerOption) = apply { playerOption = option }

        fun layoutOption(option: LayoutOption) = apply { layoutOption = option }

        fun titleOption(option: TitleOption) = apply { titleOption = option }

        fun ctaOption(option: CtaOption) = apply { ctaOption = option }

        fun chatOption(option: ChatOption) = apply { chatOption = option }

        fun adOption(option: AdOption) = apply { adOption = option }

        fun adBadgeOption(option: AdBadgeOption) = apply { adBadgeOption = option }

        fun storyBlockOption(option: StoryBlockOption) = apply { storyBlockOption = option }

        fun playerDeckOption(option: PlayerDeckOption) = apply { playerDeckOption = option }

        /**
         * Named arguments tie each group to its parameter, so reordering the constructor's
         * parameters cannot swap two groups.
         */
        fun build(): ViewOptions = ViewOptions(
            baseOption = baseOption,
            playerOption = playerOption,
            layoutOption = layoutOption,
            titleOption = titleOption,
            ctaOption = ctaOption,
            chatOption = chatOption,
            adOption = adOption,
            adBadgeOption = adBadgeOption,
            storyBlockOption = storyBlockOption,
            playerDeckOption = playerDeckOption,
        )
    }

    companion object {
        /**
         * Played when [BaseOption.feedResource] is not set: content the backend picks.
         */
        val DEFAULT_FEED_RESOURCE: FeedResource = FeedResource.DynamicContent(channelId = "")
    }
}
