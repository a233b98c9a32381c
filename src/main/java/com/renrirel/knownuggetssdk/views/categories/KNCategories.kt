/*
 * Shows a list of categories inline and can also open a searchable bottom sheet of the same
 * entries. bindData stores the ordered list in categoriesList and copies the same objects into the
 * inline CategoriesAdapter. It then picks whether the title or the inline container is visible. A
 * pick from the inline list or from the sheet both go through onFilterSelected. That method
 * notifies categorySelectListener, moves the isSelected flag by name and, for sheet picks only,
 * scrolls the inline list. Taps on the title and on inline items also send analytics events.
 */
package com.renrirel.knownuggetssdk.views.categories

import app.databinding.KnCategoriesViewBinding

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrirel.knownuggetssdk.Analytics
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.views.categories.adapter.CategoriesAdapter
import com.renrirel.knownuggetssdk.views.categories.adapter.RadioAdapter
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData

class KNCategories : ConstraintLayout {

    var categorySelectListener: CategorySelectListener? = null
    /**
     * Checked only inside bindData, so changing it takes effect at the next bindData call.
     */
    var ignoreAll = false
    private lateinit var adapter: CategoriesAdapter
    private lateinit var binding: KnCategoriesViewBinding
    /**
     * Null until bindData runs; the adapter holds the same entry objects, so isSelected changes
     * made here show up inline after notifyDataSetChanged.
     */
    private var categoriesList: List<CategoriesData>? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val layoutInflater = LayoutInflater.from(context)
        binding = KnCategoriesViewBinding.inflate(layoutInflater, this, true)
        adapter = CategoriesAdapter()
        binding.list.adapter = adapter
        // Must run after the adapter is created, because it assigns the adapter's item listener.
        setListeners()
    }

    private fun setListeners() {
        // Inline taps log a select-content event and then pass false, so the inline list is not
        // scrolled.
        adapter.itemClickedListener = object : CategoriesAdapter.ItemClickedListener {
            override fun onItemSelected(categoriesData: CategoriesData) {
                val bundle = Bundle()
                bundle.putString("id", categoriesData.id)
                bundle.putString("name", categoriesData.name)
                bundle.putString("category", "v2_sh_category_type")
                Analytics.selectContentAnalytics(context, bundle)

                onFilterSelected(categoriesData, false)
            }
        }

        // Only the title logs the "all" event; a tap on the container opens the same sheet without
        // logging.
        binding.title.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("category", "v2_sh_category_all")
            Analytics.selectContentAnalytics(context, bundle)
            showBottomSheetTags()
        }

        binding.container.setOnClickListener {
            showBottomSheetTags()
        }
    }

    /**
     * Builds a new dialog and adapter on every call; the view's context must be an Activity for
     * the layoutInflater cast.
     */
    private fun showBottomSheetTags() {
        val dialog = BottomSheetDialog(context, AppResources.style.BottomSheetDialogTheme)
        val dialogView =
            (context as Activity).layoutInflater.inflate(
                AppResources.layout.view_bottom_sheet_category_dialog,
                null
            )

        val rvList = dialogView.findViewById<View>(AppResources.id.rv_list) as RecyclerView
        val ivCloseCorner = dialogView.findViewById<View>(AppResources.id.iv_close_corner) as ImageView

        val etSearch = dialogView.findViewById<View>(AppResources.id.etSearch) as EditText
        val ivClear = dialogView.findViewById<View>(AppResources.id.ivClear) as ImageView

        val adapter = RadioAdapter()
        // If bindData has not run yet, the sheet opens with an empty list.
        categoriesList?.let { adapter.setList(it) }
        adapter.radioSelectedListener = object : RadioAdapter.RadioSelectedListener {
            override fun onRadioButtonSelected(categoriesData: CategoriesData) {
                // Passing true makes the inline list scroll to the chosen entry before the sheet
                // closes.
                onFilterSelected(categoriesData, true)
                dialog.dismiss()
            }
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs the RadioAdapter filter on every keystroke.
                adapter.filter.filter(s)
            }
        })
        ivClear.setOnClickListener {
            // Empties the search box and reruns the filter with an empty query.
            etSearch.setText("")
            adapter.filter.filter("")
        }

        rvList.adapter = adapter
        ivCloseCorner.setOnClickListener { dialog.dismiss() }

        dialog.setContentView(dialogView)
        dialog.show()
    }

    fun bindData(categoriesList: List<CategoriesData>, skipSort: Boolean = false) {
        adapter.categoriesList.clear()
        // Example: ["All","Zoo","Bee"] becomes ["All","Bee","Zoo"].
        if (!skipSort) {
            // The first entry stays in front, the rest is sorted
            this.categoriesList = categoriesList.take(1) + categoriesList.drop(1)
                .sortedBy { it.name }
        } else {
            this.categoriesList = categoriesList
        }

        this.categoriesList?.let { adapter.categoriesList.addAll(it) }
        // With more than 3 entries and ignoreAll false, the title (which opens the bottom sheet)
        // is shown and the inline container hidden. Otherwise the title is hidden and the
        // container shown again.
        if (categoriesList.size > 3 && !ignoreAll) {
            // The condition reads the parameter, which has the same size as the stored list; for
            // example, 4 entries with ignoreAll false show the title, while 3 entries show the
            // container.
            binding.title.visibility = VISIBLE
            binding.container.visibility = GONE
        } else {
            binding.title.visibility = GONE
            binding.container.visibility = VISIBLE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The listener hears about the pick before the selection flags are updated, and matching is by
     * name, so the first entry with that name wins.
     */
    fun onFilterSelected(categoriesData: CategoriesData, fromBottomSheet: Boolean) {
        categorySelectListener?.onCategorySelected(categoriesData)
        setSelectCategory(categoriesData)
        val index = categoriesList?.indexOfFirst { it.name == categoriesData.name }
        if (fromBottomSheet) {
            index?.let {
                // indexOfFirst gives -1 when no name matches; in that case there is no scroll.
                if (it != -1) {
                    binding.list.scrollToPosition(it)
                }
            }
        }
    }

    /**
     * Clears every flag and then sets the first name match; if nothing matches, no entry stays
     * selected.
     */
    fun setSelectCategory(selectedCategory: CategoriesData) {
        categoriesList?.forEach {
            it.isSelected = false
        }
        categoriesList?.find { it.name == selectedCategory.name }?.let {
            it.isSelected = true
        }
        adapter.notifyDataSetChanged()
    }

    interface CategorySelectListener {
        fun onCategorySelected(category: CategoriesData)
    }
}
