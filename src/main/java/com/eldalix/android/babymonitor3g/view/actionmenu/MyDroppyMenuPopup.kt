/*
 * Builds and shows a drop-down action menu anchored to a view, on top of the Droppy popup library.
 * MyBuilder collects plain, icon, image and switch rows into a MenuItemsGroup, plus a
 * MenuButtonsGroup. Its build() attaches one listener that passes each tap on to optional lambdas
 * and an AllItemActionListener. show() puts the popup into a full-screen container added to the
 * activity window, positions it with adjustDropDownPosition, runs MyScaleAnimation and registers
 * the popup on the event bus. dismiss() only proceeds while the popup is registered, so a
 * DismissMenuEvent closes a shown menu once, and render() restyles the popup and its items
 * whenever the display mode changes.
 */
package com.eldalix.android.babymonitor3g.view.actionmenu

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.shehabic.droppy.DroppyClickCallbackInterface
import com.shehabic.droppy.DroppyMenuItemInterface
import com.shehabic.droppy.DroppyMenuPopup
import com.shehabic.droppy.animations.DroppyAnimation
import com.shehabic.droppy.views.DroppyMenuPopupView
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.helpers.FileManagerImageResource
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.view.DisplayModeView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The click and dismiss callbacks taken by this constructor are not passed to the superclass,
 * which gets null for both; taps reach callers through the listener that MyBuilder.build()
 * installs.
 */
class MyDroppyMenuPopup constructor(
    mContext: Context?,
    parentMenuItem: View?,
    menuItems: MutableList<DroppyMenuItemInterface>?,
    droppyClickCallbackInterface: DroppyClickCallbackInterface?,
    addTriggerOnAnchorClick: Boolean,
    popupMenuLayoutResourceId: Int,
    onDismissCallback: DroppyMenuPopup.OnDismissCallback?
) : DroppyMenuPopup(
    mContext,
    parentMenuItem,
    menuItems,
    null,
    addTriggerOnAnchorClick,
    popupMenuLayoutResourceId,
    null
),
    DisplayModeView {

    /**
     * For switch rows the position argument is the row's itemId, as SwitchMenuItem passes it, not
     * its index in the list.
     */
    interface AllItemActionListener {
        fun onBasicItemAction(position: Int, item: BasicMenuItem)
        fun onSwitchItemAction(position: Int, isChecked: Boolean, item: SwitchMenuItem)
        fun onFabItemAction(position: Int, item: FabWithSubtitle)
    }

    /**
     * xOffset and yOffset are copied into the popup once in build(), while the listener fields are
     * read on every tap, so listeners may still be set after build().
     */
    class MyBuilder(ctx: Activity, parentMenuItem: View) {
        var xOffset = 0
        var yOffset = 0
        var listener: AllItemActionListener? = null
        var basicItemListener: ((Int, BasicMenuItem) -> Unit)? = null
        var switchItemListener: ((Int, Boolean, SwitchMenuItem) -> Unit)? = null
        var fabItemListener: ((Int, FabWithSubtitle) -> Unit)? = null
        var activity: Activity = ctx
        var parentMenuItem: View = parentMenuItem
        /**
         * Handed to the popup constructor in build(), and only the non-empty groups are appended
         * to it after that.
         */
        var menuItems: MutableList<DroppyMenuItemInterface> = mutableListOf()

        val itemsGroup = MenuItemsGroup(activity)
        val buttonsGroup = MenuButtonsGroup(activity)


        /**
         * Title-only row: the icon view is set to GONE so it takes no space in the row.
         */
        fun addItem(
            @IdRes id: Int,
            title: String
        ): MyBuilder {
            itemsGroup.createItem(id, title).apply {
                findViewById<AppCompatImageView>(R.id.imIcon).visibility = android.view.View.GONE
                itemsGroup.items.add(this)
            }
            return this
        }

        /**
         * Rows already added get the width directly, and the value is also stored on itemsGroup.
         */
        fun setMinimumItemWidth(minWidth: Int): MyBuilder {
            if (itemsGroup.items.size > 0) {
                itemsGroup.items.forEach {
                    (it as? android.view.View)?.let { view ->
                        view.minimumWidth = minWidth
                    }
                }
            }
            itemsGroup.minWidth = minWidth
            return this
        }

        fun addItemWithIcon(
            @IdRes id: Int,
            title: String,
            @DrawableRes iconResId: Int
        ): MyBuilder {
            itemsGroup.createItem(id, title).apply {
                setIcon(iconResId)
                itemsGroup.items.add(this)
            }
            return this
        }

        /**
         * The switch row is built directly rather than through createItem, so build() gives it the
         * action listener itself. setChecked runs here before any listener is attached, so the
         * starting state sends no action.
         */
        fun addSwitchItemIcon(id: Int, title: String, @DrawableRes iconResId: Int, checked: Boolean): MyBuilder {
            SwitchMenuItem(activity).apply {
                itemId = id
                setTitle(title)
                setIcon(iconResId)
                setChecked(checked)
                itemsGroup.items.add(this)
            }
            return this
        }

        fun addItemWithImage(
            id: Int,
            title: String,
            fileManagerImageResource: FileManagerImageResource
        ): MyBuilder {
            itemsGroup.createItem(id, title).apply {
                setFileManagerImageResource(fileManagerImageResource)
                itemsGroup.items.add(this)
            }
            return this
        }

        /**
         * Only each item's id and title are kept, added as title-only rows through addItem in menu
         * order. The Menu comes from the platform's internal MenuBuilder by reflection, and if
         * that lookup or constructor throws, from a throwaway PopupMenu anchored to
         * parentMenuItem.
         */
        fun addMenuResource(@MenuRes menuResId: Int): MyBuilder {
            var menu: Menu? = null
            try {
                val menuBuilder = Class.forName("com.android.internal.view.menu.MenuBuilder")
                val constructor = menuBuilder.getDeclaredConstructor(Context::class.java)
                menu = constructor.newInstance(activity) as Menu
            } catch (e: Exception) {
                menu = android.widget.PopupMenu(activity, parentMenuItem).menu
            }
            MenuInflater(activity).inflate(menuResId, menu)
            menu!!.apply {
                (0 until size()).forEach { index ->
                    getItem(index).apply {
                        addItem(itemId, title.toString())
                    }
                }
            }
            return this
        }

        /**
         * Order matters: the popup is created first, then the shared listener is attached to both
         * groups and to each switch row, and last the non-empty groups are appended, items before
         * buttons.
         */
        fun build(): MyDroppyMenuPopup {
            val droppyMenuPopup = MyDroppyMenuPopup(
                activity,
                parentMenuItem,
                menuItems,
                null,
                false,
                -1,
                null
            ).apply {
                // offsetX and offsetY are later passed to adjustDropDownPosition in show().
                offsetX = xOffset
                offsetY = yOffset
                popupAnimation = MyScaleAnimation().apply {

                }
            }

            // Sends each action to the matching lambda first, then to listener, and either may be
            // null.
            val actionListener = object : AllItemActionListener {
                override fun onBasicItemAction(position: Int, item: BasicMenuItem) {
                    basicItemListener?.invoke(position, item)
                    listener?.onBasicItemAction(position, item)
                }

                override fun onSwitchItemAction(position: Int, isChecked: Boolean, item: SwitchMenuItem) {
                    switchItemListener?.invoke(position, isChecked, item)
                    listener?.onSwitchItemAction(position, isChecked, item)
                }

                override fun onFabItemAction(position: Int, item: FabWithSubtitle) {
                    fabItemListener?.invoke(position, item)
                    listener?.onFabItemAction(position, item)
                }

            }

            buttonsGroup.actionListener = actionListener
            itemsGroup.actionListener = actionListener
            itemsGroup.items.forEach {
                if (it is SwitchMenuItem) {
                    it.setActionListener(actionListener)
                }
            }

            if (itemsGroup.items.size > 0) {
                menuItems.add(itemsGroup)
            }

            if (buttonsGroup.buttons.size > 0) {
                menuItems.add(buttonsGroup)
            }

            return droppyMenuPopup;
        }
    }

    /**
     * Grows the popup from scale 0 to 1 on show and shrinks it back on hide, 200 ms each, with the
     * pivot near the popup corner closest to the anchor.
     */
    class MyScaleAnimation : DroppyAnimation {

        override fun animateShow(view: DroppyMenuPopupView, anchor: View) {
            val anchorPivot = calculateAnchorPivot(view, anchor)

            val beginAnimation =
                ScaleAnimation(
                    0f,
                    1f,
                    0f,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    anchorPivot[0],
                    Animation.RELATIVE_TO_SELF,
                    anchorPivot[1]
                ).apply {
                    duration = 200L
                    fillAfter = true
                    interpolator = FastOutSlowInInterpolator()
                }
            view.startAnimation(beginAnimation)

        }

        /**
         * Pivot values are fractions of the popup's own size (RELATIVE_TO_SELF), so 0.05 lies just
         * inside the left or top edge. Example: an anchor at screen x 900 and a popup measured 300
         * wide give 900 > 300, so pivotX is 0.95, while an anchor at x 100 keeps 0.05. The
         * vertical pivot is always 0.05.
         */
        fun calculateAnchorPivot(
            view: DroppyMenuPopupView,
            anchor: View
        ): FloatArray {

            val anchorLoc = intArrayOf(0, 0)
            anchor.getLocationOnScreen(anchorLoc)

            // pivot at the right edge when the anchor lies further right than the popup is wide
            var pivotX = 0.05f
            if (anchorLoc[0] > view.measuredWidth) {
                pivotX = 0.95f
            }

            return floatArrayOf(pivotX, 0.05f)
        }

        override fun animateHide(
            popup: DroppyMenuPopup,
            view: DroppyMenuPopupView,
            anchor: View,
            itemSelected: Boolean
        ) {
            val anchorPivot = calculateAnchorPivot(view, anchor)

            val closeAnimation =
                ScaleAnimation(
                    1f,
                    0f,
                    1f,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    anchorPivot[0],
                    Animation.RELATIVE_TO_SELF,
                    anchorPivot[1]
                ).apply {
                    duration = 200L
                    // fillAfter holds the popup at scale 0 after the shrink, so it does not jump
                    // back to full size before it is removed.
                    fillAfter = true
                    interpolator = FastOutSlowInInterpolator()
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {

                        }

                        override fun onAnimationEnd(animation: Animation) {
                            // Hands control back to the popup once the shrink has ended, passing
                            // on whether an item was chosen.
                            popup.hideAnimationCompleted(itemSelected)
                        }

                        override fun onAnimationRepeat(animation: Animation) {

                        }
                    })
                }
            view.startAnimation(closeAnimation)
        }

    }

    /**
     * Holds the popup view, and show() gives it WRAP_CONTENT params with the margins from
     * adjustDropDownPosition.
     */
    class PopupViewContainer(context: Context) : FrameLayout(context)

    //EVENT BUS
    class DismissMenuEvent(val itemSelected: Boolean)

    /**
     * Any code that posts a DismissMenuEvent on the bus closes the menu that is showing, and
     * delivery is on the main thread because dismissal changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismissMenu(dismissMenuEvent: DismissMenuEvent) {
        dismiss(dismissMenuEvent.itemSelected)
    }

    @JvmField
    var displayMode = PSDisplayMode.NORMAL

    /**
     * Stores the mode and restyles at once, so the popup and its rows can change mode while shown.
     */
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        this.displayMode = displayMode
        render()
    }

    /**
     * Places the popup using screen coordinates. The margins are relative to the full-screen
     * container built in show(), and both margins are clamped to at least 0.
     */
    override fun adjustDropDownPosition(params: FrameLayout.LayoutParams?, xOffset: Int, yOffset: Int) {
        val anchorCoordinates = anchorCoordinates
        val left = anchorCoordinates.x + xOffset
        val top = anchorCoordinates.y + yOffset
        // If the right edge would pass the screen width, left becomes screen width minus
        // mPopupWidth minus xOffset. Example: screen 1080 wide, anchor x 900, xOffset 0, popup 300
        // wide with mPopupWidth also 300: 1080 - 1200 = -120 < 0, so left = 780. The top is pulled
        // up the same way against the screen height.
        val screenSize = screenSize

        // keep the popup inside the screen
        val adjustedLeft =
            if (screenSize.x - (mPopupView.measuredWidth + left) < 0) screenSize.x - (mPopupWidth + xOffset) else left
        val adjustedTop =
            if (screenSize.y - (mPopupView.measuredHeight + top) < 0) screenSize.y - (mPopupHeight + yOffset) else top
        // A popup larger than the screen would give a negative margin, so both margins are clamped
        // to 0.
        params!!.leftMargin = Math.max(0, adjustedLeft)
        params.topMargin = Math.max(0, adjustedTop)
        params.gravity = Gravity.TOP or Gravity.LEFT

        val anchorY = anchorCoordinates.y
        val spaceBelow = screenSize.y - anchorY - offsetY
        // Example: screen height 1920, anchor y 1500 and offsetY 0 give spaceBelow 420, so the popup
        // goes above.
        val showAbove = anchorY > spaceBelow
        // Height is only capped when the popup does not fit on its side: above needs anchor y of
        // at least mPopupHeight, and below needs spaceBelow of at least mPopupHeight.
        val tooTallAbove = showAbove && anchorCoordinates.y < mPopupHeight
        val tooTallBelow = !showAbove && mPopupHeight > spaceBelow

        // limit the popup height to the space on the chosen side of the anchor
        if (tooTallAbove || tooTallBelow) {
            // Above, the popup runs from the screen top down to the anchor. Below, it starts at
            // the anchor and ends offsetY short of the screen bottom, since anchorY + spaceBelow =
            // screen height - offsetY.
            if (showAbove) {
                params.height = anchorY
                params.topMargin = 0
            } else {
                params.height = spaceBelow
                params.topMargin = anchorCoordinates.y
            }
        }
    }

    override fun show() {
        //generate the main FrameLayout holder.
        addModal()
        render()
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        val holderParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // Full-screen container that does not clip, so the margins in holderParams count from the
        // window's top-left and the scale animation may draw outside the holder.
        val containerView = FrameLayout(mContext).apply {
            this.layoutParams = layoutParams
            clipChildren = false
        }

        adjustDropDownPosition(holderParams, offsetX, offsetY)

        mContentView = PopupViewContainer(mContext).apply {
            this.layoutParams = holderParams
        }

        // A view can have only one parent, so the popup view leaves any earlier holder before it
        // is added here. This override also unregisters from the bus, which is why registration
        // waits until the end of show().
        detachPopupView()

        (mContentView as ViewGroup).addView(mPopupView)
        (mContentView as PopupViewContainer).clipChildren = false
        mContentView.isFocusable = true
        mContentView.tag = "DROPPY_POPUP_HOLDER"
        mContentView.isClickable = true

        containerView.apply { addView(mContentView) }
        val activity = getActivity(mContext)
        // addContentView lays the container over the activity's existing content rather than
        // replacing it.
        activity.window.addContentView(containerView, layoutParams)

        //focus the menu.
        mContentView.requestFocus();

        // popupAnimation is null unless set. MyBuilder sets it to a MyScaleAnimation, whose
        // animateShow starts the grow animation.
        popupAnimation?.animateShow(mPopupView, anchor)
        // Registering last means dismiss() does nothing until show() has finished, and from here
        // on a DismissMenuEvent reaches onDismissMenu.
        BusProvider.bus.register(this)
    }


    /** Once per show(): a dismissed popup leaves the bus, so a later menu's item tap or an onStop does not dismiss it again. */
    override fun dismiss(itemSelected: Boolean) {
        if (!BusProvider.bus.isRegistered(this)) return
        BusProvider.bus.unregister(this)
        super.dismiss(itemSelected)
    }

    /**
     * Unregistering here as well means a popup whose view has been detached no longer reacts to
     * DismissMenuEvent.
     */
    override fun detachPopupView() {
        super.detachPopupView()
        BusProvider.bus.unregister(this)
    }

    /**
     * Rows are restyled first, then the popup view if it exists yet. VIDEO gets the video
     * background and no shadow, any other mode gets the plain background and 16 dp elevation, and
     * super.render() runs last.
     */
    override fun render() {
        for (droppyMenuItemInterface: DroppyMenuItemInterface in menuItems) {
            if (droppyMenuItemInterface is DisplayModeView) {
                droppyMenuItemInterface.setDisplayMode(displayMode)
            }
        }

        val displayModePSFragment = mPopupView
        displayModePSFragment?.let { view ->
            when (displayMode) {
                PSDisplayMode.VIDEO -> {
                    view.background = view.context.getDrawable(R.drawable.menu_background_rounded_video)
                }
                else -> {
                    view.background = view.context.getDrawable(R.drawable.menu_background_rounded)
                }
            }

            // clear the popup view's paddings
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, 0)
            view.setPadding(view.paddingLeft, 0, view.paddingRight, view.paddingBottom)
            view.setPadding(0, view.paddingTop, view.paddingRight, view.paddingBottom)
            view.setPadding(view.paddingLeft, view.paddingTop, 0, view.paddingBottom)
            view.elevation = if (displayMode == PSDisplayMode.VIDEO) 0f else AndroidUtils.dpToPx(16f).toFloat()
        }

        super.render()
    }

    companion object
}
