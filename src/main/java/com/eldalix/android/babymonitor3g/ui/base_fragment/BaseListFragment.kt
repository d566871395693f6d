/*
 * Template for list screens using the shared base_list_fragment layout: onViewCreated attaches the
 * shared adapter to the RecyclerView, lets the subclass set up the toolbar, then fills the
 * empty-state panel and add button from the definition createSetupDefinition returns. On every
 * resume updateEmptyState reads getItems again and either shows only the empty panel, or shows the
 * list and add button and loads the items into the adapter. Since onViewCreated precedes onResume,
 * the views exist when updateEmptyState first runs.
 */
package com.eldalix.android.babymonitor3g.ui.base_fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.itemanimators.SlideDownAlphaAnimator
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

abstract class BaseListFragment : BaseFragment(R.layout.base_list_fragment) {

    /**
     * One adapter per fragment instance, reattached to each new RecyclerView in onViewCreated and
     * filled by updateEmptyState.
     */
    val adapter = FastItemAdapter<AbstractItem<*>>()

    abstract fun getItems(): ArrayList<AbstractItem<*>>

    override fun isPortraitOnly(): Boolean {
        // Phones get a portrait lock only while hosted by MainActivity; tablets and other host
        // activities leave rotation free.
        return !AndroidUtils.isTablet() && activity is MainActivity
    }

    /**
     * Called once per onViewCreated, after the adapter is attached, so the subclass receives the
     * same adapter the list shows.
     */
    abstract fun createSetupDefinition(adapter: FastItemAdapter<AbstractItem<*>>): InitialSetupDefinition

    /**
     * Null makes onViewCreated fall back to a vertical LinearLayoutManager.
     */
    open fun getLayoutManager(): RecyclerView.LayoutManager? {
        return null
    }

    /**
     * Null means no decoration is added.
     */
    open fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    abstract fun setupToolbar(toolbar: Toolbar)

    data class Button(val title: String, val onClickListener: View.OnClickListener?)

    /**
     * A null imgResource hides the empty image; a null emptyButton hides the empty-state button.
     */
    data class EmptyViewSetup(val title: String,
                              val subtitle: String,
                              @DrawableRes val imgResource: Int?,
                              val emptyButton: Button?)

    /**
     * A null addNewButton hides the floating add button during setup.
     */
    data class InitialSetupDefinition(
        val emptyView: EmptyViewSetup,
        val addNewButton: Button?
    )

    /**
     * Uses requireView, so it throws IllegalStateException before onViewCreated or after the view
     * is destroyed. Example: two items give a visible list and add button, a hidden empty panel
     * and an adapter holding those two; zero items show only the empty panel.
     */
    fun updateEmptyState() {
        val list = getItems()
        if (list.isEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).run {
                visibility = View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
                visibility = View.GONE
            }
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.btnAdd).run {
                visibility = View.GONE
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
                visibility = View.VISIBLE
            }
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.btnAdd).run {
                visibility = View.VISIBLE
            }
            requireView().findViewById<ConstraintLayout>(R.id.emptyView).run {
                visibility = View.GONE
            }

            adapter.set(list)
        }
    }

    override fun onResume() {
        super.onResume()

        // getItems is re-read each time the screen returns to the foreground.
        updateEmptyState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(requireView().findViewById<View>(R.id.toolbar) as Toolbar)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = this@BaseListFragment.adapter
            layoutManager = this@BaseListFragment.getLayoutManager() ?: LinearLayoutManager(activity)
            getItemDecoration()?.run {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(this)
            }
            // Items slide and fade in or out over 500 ms each.
            itemAnimator = SlideDownAlphaAnimator().apply {
                addDuration = 500
                removeDuration = 500
            }
        }

        val result = createSetupDefinition(adapter)

        requireView().findViewById<android.widget.Button>(R.id.emptyButton).run {
            // With a button its listener and title are applied and visibility stays as the layout
            // sets it; without one the button is hidden.
            result.emptyView.emptyButton?.run {
                setOnClickListener(this.onClickListener)
                text = this.title
            } ?: run {
                visibility = View.GONE
            }

        }
        requireView().findViewById<TextView>(R.id.emptyTitle).run {
            text = result.emptyView.title
        }
        requireView().findViewById<TextView>(R.id.emptySubtitle).run {
            text = result.emptyView.subtitle
        }
        requireView().findViewById<ImageView>(R.id.emptyImage).run {
            // The image is shown only when a drawable resource is supplied.
            result.emptyView.imgResource?.run {
                visibility = View.VISIBLE
                setImageResource(this)
            } ?:run {
                visibility = View.GONE
            }
        }

        result.addNewButton?.run {
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.btnAdd).setOnClickListener(
                this.onClickListener
            )
        } ?: run {
            requireView().findViewById<ExtendedFloatingActionButton>(R.id.btnAdd).run {
                visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }
}
