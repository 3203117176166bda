package com.zendevia.player.common.widget

import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

/**
 * ViewPager2의 크기 변경을 감지해 Fragment들에 알리는 헬퍼 클래스.
 *
 * - 너비/높이가 실제로 변경됐을 때만 Fragment에 알림
 * - ViewPager2 레이아웃 변경 이벤트를 감지
 */
internal class OrientationAwareViewPager2Helper {

    private var lastWidth = 0
    private var lastHeight = 0
    private var viewPager: ViewPager2? = null
    private val handler = Handler(Looper.getMainLooper())
    private var pendingNotificationRunnable: Runnable? = null
    private val debounceDelayMs = 100L // 100ms

    // GlobalLayoutListener 참조 저장 - 정리 시 필요
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * ViewPager2 크기 변경 시 현재 aspect ratio 계산 및 알림
     */
    private fun notifyFragmentsOfDimensionChange(width: Int, height: Int) {
        val viewPager = viewPager ?: return
        if (width <= 0 || height <= 0) return

        val aspectRatio = width.toFloat() / height.toFloat()

        // Exceptions from the adapter or any fragment callback are dropped, and a throw stops the
        // remaining fragments from being notified.
        try {
            // ViewPager2의 adapter가 OrientationAwareFragmentStateAdapter인 경우
            val adapter = viewPager.adapter
            if (adapter is OrientationAwareFragmentStateAdapter) {
                adapter.notifyFragmentsOfDimensionChange(width, height)
            } else {
                // fallback: 현재 Fragment들 순회
                notifyFragmentsDirectly(aspectRatio)
            }
        } catch (e: Exception) {
            // 예외는 무시
        }
    }

    /**
     * 직접 FragmentManager를 통해 Fragment들에게 알림
     */
    private fun notifyFragmentsDirectly(aspectRatio: Float) {
        val viewPager = viewPager ?: return
        val context = viewPager.context
        if (context is FragmentActivity) {
            val fm = context.supportFragmentManager
            // Only fragments added directly to the activity's manager are reached, and no width or
            // height is passed to them.
            fm.fragments.forEach { fragment ->
                if (fragment is BaseOrientSensitiveFragment) {
                    fragment.onViewPagerAspectRatioChanged(aspectRatio)
                }
            }
        }
    }

    /**
     * ViewPager2 붙이기
     */
    fun attachTo(viewPager: ViewPager2) {
        this.viewPager = viewPager

        // ViewPager2 레이아웃 변경 감지
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val vp = this.viewPager ?: return@OnGlobalLayoutListener
            val width = vp.width
            val height = vp.height

            // 너비 또는 높이가 변경되었을 때만 처리
            if (width > 0 && height > 0 &&
                (width != lastWidth || height != lastHeight)
            ) {
                // 이전 pending 작업 취소
                pendingNotificationRunnable?.let {
                    // Each new layout change restarts the delay, so a burst of changes yields one
                    // notification 100 ms after the last one.
                    handler.removeCallbacks(it)
                }

                // 새로운 작업 예약
                pendingNotificationRunnable = Runnable {
                    // Sizes are read again here rather than captured, so the settled size is
                    // reported; after detach the null view pager makes this a no-op.
                    val currentVp = this.viewPager ?: return@Runnable
                    val currentWidth = currentVp.width
                    val currentHeight = currentVp.height

                    // 디바운스 후에도 크기가 마지막 알림과 다른지 확인
                    if (currentWidth > 0 && currentHeight > 0 &&
                        (currentWidth != lastWidth || currentHeight != lastHeight)
                    ) {

                        // Recorded only when a notification actually runs, so a size that changes
                        // and returns within the delay produces no notification.
                        lastWidth = currentWidth
                        lastHeight = currentHeight
                        notifyFragmentsOfDimensionChange(currentWidth, currentHeight)
                    }
                }

                // 디바운스 시간 후에 작업 실행
                handler.postDelayed(pendingNotificationRunnable!!, debounceDelayMs)
            }
        }

        viewPager.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * 수동으로 현재 크기를 트리거
     */
    fun notifyFragmentsOfCurrentDimensions() {
        val viewPager = viewPager ?: return
        val width = viewPager.width
        val height = viewPager.height
        if (width > 0 && height > 0) {
            // Bypasses the debounce and leaves lastWidth and lastHeight unchanged, so a later
            // layout at the same size can notify again.
            notifyFragmentsOfDimensionChange(width, height)
        }
    }

    /**
     * detach
     */
    fun detach() {
        // 모든 pending 작업 취소
        pendingNotificationRunnable?.let {
            handler.removeCallbacks(it)
        }
        pendingNotificationRunnable = null

        // GlobalLayoutListener 제거
        globalLayoutListener?.let { listener ->
            viewPager?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
        globalLayoutListener = null

        // Cleared last because the listener removal above reads it.
        viewPager = null
    }
}
