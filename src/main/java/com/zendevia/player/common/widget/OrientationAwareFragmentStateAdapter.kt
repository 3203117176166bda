package com.zendevia.player.common.widget

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2에서 사용되는 orientation 인식 FragmentStateAdapter
 * ViewPager2의 크기 변경 시 알림을 받는 메커니즘 제공
 */
internal abstract class OrientationAwareFragmentStateAdapter(
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Null until the first notification; notifyFragmentOfCurrentState replays nothing before then.
     */
    private var currentAspectRatio: Float? = null
    private var currentWidth: Int = 0
    private var currentHeight: Int = 0

    /**
     * ViewPager2 크기 변경 시 모든 Fragment에 알림
     * @param width ViewPager2의 너비
     * @param height ViewPager2의 높이
     */
    fun notifyFragmentsOfDimensionChange(width: Int, height: Int) {
        // Zero or negative sizes, as before layout, are ignored, which avoids a division by zero
        // and keeps the previously stored state.
        if (width > 0 && height > 0) {
            // For example, 1080 x 1920 gives 0.5625.
            val aspectRatio = width.toFloat() / height.toFloat()
            notifyFragmentsOfAspectRatioChange(aspectRatio, width, height)
        }
    }

    /**
     * ViewPager2의 aspect ratio 변경 시 모든 Fragment에 알림
     * @param aspectRatio 새로운 aspect ratio (width / height)
     * @param width ViewPager2의 너비 (선택적)
     * @param height ViewPager2의 높이 (선택적)
     */
    fun notifyFragmentsOfAspectRatioChange(aspectRatio: Float, width: Int = 0, height: Int = 0) {
        // Stored before the fan-out so a fragment attached later can receive the same state; width
        // and height stay 0 when only a ratio is given.
        currentAspectRatio = aspectRatio
        currentWidth = width
        currentHeight = height

        // FragmentManager의 fragments를 순회하면서 BaseOrientSensitiveFragment 찾기
        fragmentManager.fragments.forEach { fragment ->
            if (fragment is BaseOrientSensitiveFragment) {
                fragment.onViewPagerAspectRatioChanged(aspectRatio, width, height)
            }
        }
    }

    /**
     * 현재 ViewPager2의 크기 상태를 특정 Fragment에 전달
     * (저장된 aspect ratio가 없으면 아무것도 하지 않음)
     */
    fun notifyFragmentOfCurrentState(fragment: androidx.fragment.app.Fragment) {
        val currentRatio = currentAspectRatio ?: return
        if (fragment is BaseOrientSensitiveFragment) {
            fragment.onViewPagerAspectRatioChanged(currentRatio, currentWidth, currentHeight)
        }
    }
}
