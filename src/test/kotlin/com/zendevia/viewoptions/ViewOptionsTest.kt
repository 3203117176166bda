/*
 * Checks ViewOptions under Robolectric. The builder must keep each option group it is handed as
 * the same instance, an unset base option must have no feed resource, and viewOptionsScopedModule
 * must expose values of the scope's ViewOptions under named keys. The first test builds a parent,
 * then a child that copies every group of the parent except the base option, which it rebuilds
 * with a new feed resource and the parent's progress bar color.
 */
package com.zendevia.viewoptions

import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.scope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: the default ad badge option holds an android.graphics.Typeface.
@RunWith(RobolectricTestRunner::class)
class ViewOptionsTest {

    @Test
    fun builderKeepsTheGroupsItIsGiven() {
        // The parent sets only some groups. Its layout, title, chat, ad and player deck options
        // come from the builder itself, and the child still takes them over by reference.
        val parent = ViewOptions.Builder()
            .baseOption(BaseOption.Builder().feedResource(FeedResource.Channel("c")).progressBarColor(7).build())
            .playerOption(PlayerOption(showShareButton = false))
            .ctaOption(CtaOption(handleClickInSdk = false))
            .adBadgeOption(AdBadgeOption(adBadgeIsHidden = true))
            .storyBlockOption(StoryBlockOption(enableAutoPlay = false))
            .build()

        val child = ViewOptions.Builder()
            .baseOption(
                BaseOption.Builder()
                    .feedResource(FeedResource.Playlist("c", "p"))
                    .progressBarColor(parent.baseOption.progressBarColor)
                    .build()
            )
            .playerOption(parent.playerOption)
            .layoutOption(parent.layoutOption)
            .titleOption(parent.titleOption)
            .ctaOption(parent.ctaOption)
            .chatOption(parent.chatOption)
            .adOption(parent.adOption)
            .adBadgeOption(parent.adBadgeOption)
            .storyBlockOption(parent.storyBlockOption)
            .playerDeckOption(parent.playerDeckOption)
            .build()

        assertEquals(FeedResource.Playlist("c", "p"), child.baseOption.feedResource)
        // The color 7 reaches the child only through the parent's base option, so this also checks
        // that the parent's builder kept it.
        assertEquals(7, child.baseOption.progressBarColor)
        // The check uses assertSame rather than assertEquals, so the builder has to hand on the
        // very instances it was given, not copies.
        assertSame(parent.playerOption, child.playerOption)
        assertSame(parent.layoutOption, child.layoutOption)
        assertSame(parent.titleOption, child.titleOption)
        assertSame(parent.ctaOption, child.ctaOption)
        assertSame(parent.chatOption, child.chatOption)
        assertSame(parent.adOption, child.adOption)
        assertSame(parent.adBadgeOption, child.adBadgeOption)
        assertSame(parent.storyBlockOption, child.storyBlockOption)
        assertSame(parent.playerDeckOption, child.playerDeckOption)
    }

    @Test
    fun unsetBaseOptionHasNoFeedResource() {
        assertNull(ViewOptions.Builder().build().baseOption.feedResource)
    }

    @Test
    fun scopedModuleBindsTheValuesOfTheScopedViewOptions() {
        val viewOptions = ViewOptions.Builder()
            .playerOption(PlayerOption(showMoreButton = false, livestreamPlayerVersion = LivestreamPlayerVersion.V1))
            .build()
        // The scope binds the ViewOptions before installing the scoped module, and the values read
        // below are expected to come from that ViewOptions.
        val scope = scope {
            module { singleProvide<ViewOptions> { viewOptions } }
            module(viewOptionsScopedModule)
        }

        // Boolean::class.javaObjectType is java.lang.Boolean, the boxed class, not the primitive
        // boolean class, and the key is built with that class.
        val showMore: Boolean? =
            scope.provideOrNull(createKey("PLAYER_SHOW_MORE_BUTTON", Boolean::class.javaObjectType), ParametersHolder())
        // The livestream version is bound as a function, so its key uses Function0, and the value
        // is invoked to read V1.
        val version: (() -> LivestreamPlayerVersion)? =
            scope.provideOrNull(createKey("LIVESTREAM_PLAYER_VERSION_QUALIFIER", Function0::class.java), ParametersHolder())

        // showMoreButton was set to false in the player option, so the bound value is expected to
        // be false rather than null.
        assertEquals(false, showMore)
        assertEquals(LivestreamPlayerVersion.V1, version?.invoke())
    }
}
